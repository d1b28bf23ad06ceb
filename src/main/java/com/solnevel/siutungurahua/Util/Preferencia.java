package com.solnevel.siutungurahua.Util;

import com.solnevel.siutungurahua.Modelo.RutaAux;

import java.util.List;

/**
 * Stored as JSON by Funciones: the route-list version in one file and the route list in another.
 * A new instance has version 0, which means nothing stored yet.
 */
public class Preferencia {

    private int version;
    private List<RutaAux> listaRuta;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<RutaAux> getListaRuta() {
        return listaRuta;
    }

    public void setListaRuta(List<RutaAux> listaRuta) {
        this.listaRuta = listaRuta;
    }
}
