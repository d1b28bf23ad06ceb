package com.solnevel.siutungurahua.Modelo;

/**
 * A vehicle as the server reports it: registration, position and, for a stop, its arrival time (s)
 * and distance (m).
 */
public class Bus {

    private int tiempo;
    private int distancia;
    private String registro;
    private double latitud;
    private double longitud;

    public int getTiempo() {
        return tiempo;
    }

    public int getDistancia() {
        return distancia;
    }

    public String getRegistro() {
        return registro;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }
}
