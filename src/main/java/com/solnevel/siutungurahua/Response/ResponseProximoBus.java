package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.RutaEstacion;

import java.util.List;

/**
 * Reply to SituApi.consultarProximoBus: the routes at a stop with their buses; e 1 means success.
 */
public class ResponseProximoBus {

    private int e;
    private List<RutaEstacion> data;

    public int getE() {
        return e;
    }

    public List<RutaEstacion> getData() {
        return data;
    }
}
