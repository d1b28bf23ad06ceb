package com.solnevel.siutungurahua.Modelo;

/**
 * Position and registration of a tracked bus of a route.
 */
public class RastreoBus {

    private double lat;
    private double lon;
    private String reg;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getReg() {
        return reg;
    }
}
