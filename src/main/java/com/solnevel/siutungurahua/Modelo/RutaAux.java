package com.solnevel.siutungurahua.Modelo;

import java.util.List;

/**
 * A city route with its sub-routes. Trayecto uses it for the boarding and alighting route.
 */
public class RutaAux {

    private int idRuta;
    private String codigo;
    private String ruta;
    private String color;
    private int sentido;
    private List<SubRuta> subRutas;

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

    public int getSentido() {
        return sentido;
    }

    public List<SubRuta> getSubRutas() {
        return subRutas;
    }
}
