package com.solnevel.siutungurahua.Modelo;

/**
 * A point of a route trace; regreso 0 marks the outbound leg, any other value the return leg.
 */
public class PuntoRutaAux {

    private double lat;
    private double lon;
    private int regreso;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public int getRegreso() {
        return regreso;
    }
}
