package com.solnevel.siutungurahua.Modelo;

/**
 * A trip option: boarding route and stop, alighting route and stop, travel time and time to the
 * next bus, both in seconds.
 */
public class Trayecto {

    private RutaAux ruta;
    private RutaAux rutaFin;
    private Estacion paradaIni;
    private Estacion paradaFin;
    private int tViaje;
    private int tProximoVehiculo;

    public RutaAux getRuta() {
        return ruta;
    }

    public RutaAux getRutaFin() {
        return rutaFin;
    }

    public Estacion getParadaIni() {
        return paradaIni;
    }

    public Estacion getParadaFin() {
        return paradaFin;
    }

    public int gettViaje() {
        return tViaje;
    }

    public int gettProximoVehiculo() {
        return tProximoVehiculo;
    }

    public void settProximoVehiculo(int tProximoVehiculo) {
        this.tProximoVehiculo = tProximoVehiculo;
    }
}
