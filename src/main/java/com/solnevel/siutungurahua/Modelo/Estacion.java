/*
 * A read-only stop that only Gson fills, by matching these field names to the server's JSON keys.
 */
package com.solnevel.siutungurahua.Modelo;

/**
 * A bus stop.
 */
public class Estacion {

    /**
     * Defaults to 0 if the key is missing from the reply.
     */
    private int idEstacion;
    private String estacion;
    private double latitud;
    private double longitud;

    public int getIdEstacion() {
        return idEstacion;
    }

    public String getEstacion() {
        return estacion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
