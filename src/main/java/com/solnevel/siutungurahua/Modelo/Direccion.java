package com.solnevel.siutungurahua.Modelo;

import java.util.List;

/**
 * One step of a trip. tt 2 is the bus step, which carries the route trace, its stops and the bus.
 * latFin and lonFin are where the step ends.
 */
public class Direccion {

    private double latFin;
    private double lonFin;
    private int tt;
    private List<PuntoRutaAux> trazadoRuta;
    private Bus vehiculo;
    private List<Estacion> paradas;

    public double getLatFin() {
        return latFin;
    }

    public double getLonFin() {
        return lonFin;
    }

    public int getTt() {
        return tt;
    }

    public List<PuntoRutaAux> getTrazadoRuta() {
        return trazadoRuta;
    }

    public Bus getVehiculo() {
        return vehiculo;
    }

    public List<Estacion> getParadas() {
        return paradas;
    }
}
