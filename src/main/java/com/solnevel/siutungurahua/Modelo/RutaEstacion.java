package com.solnevel.siutungurahua.Modelo;

import java.util.List;

/**
 * A route passing a stop with its approaching buses. tiempoFirstBus is filled by the app when it
 * sorts by time.
 */
public class RutaEstacion {

    private String ruta;
    private String color;
    private int sentido;
    private List<Bus> vehiculo;
    private int tiempoFirstBus;

    public String getRuta() {
        return ruta;
    }

    public String getColor() {
        return color;
    }

    public int getSentido() {
        return sentido;
    }

    public List<Bus> getVehiculo() {
        return vehiculo;
    }

    public void setVehiculo(List<Bus> vehiculo) {
        this.vehiculo = vehiculo;
    }

    public int getTiempoFirstBus() {
        return tiempoFirstBus;
    }

    public void setTiempoFirstBus(int tiempoFirstBus) {
        this.tiempoFirstBus = tiempoFirstBus;
    }
}
