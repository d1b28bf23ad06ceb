package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.RutaAux;

import java.util.List;

/**
 * Reply to SituApi.consultarRutaCiudad: the city routes; en 1 means success.
 */
public class ResponseRuta {

    private int en;
    private List<RutaAux> data;

    public int getEn() {
        return en;
    }

    public List<RutaAux> getData() {
        return data;
    }
}
