/*
 * A read-only sub-route that Gson fills from the route list, where each RutaAux holds several of
 * these.
 */
package com.solnevel.siutungurahua.Modelo;

import java.util.List;

/**
 * A sub-route with its outbound and return colors, trace and stops.
 */
public class SubRuta {

    private int idRuta;
    private String codigo;
    private String ruta;
    private String color;
    /**
     * colorV sits beside color and is set only by the JSON.
     */
    private String colorV;
    private int sentido;
    /**
     * The points of both legs share this list and are told apart by each point's getRegreso value.
     */
    private List<PuntoRutaAux> trazado;
    /**
     * Both lists stay null when the reply lacks their key, so check before iterating.
     */
    private List<Estacion> paradas;

    public int getIdRuta() {
        return idRuta;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getRuta() {
        return ruta;
    }

    public String getColor() {
        return color;
    }

    public String getColorV() {
        return colorV;
    }

    public int getSentido() {
        return sentido;
    }

    public List<PuntoRutaAux> getTrazado() {
        return trazado;
    }

    public List<Estacion> getParadas() {
        return paradas;
    }
}
