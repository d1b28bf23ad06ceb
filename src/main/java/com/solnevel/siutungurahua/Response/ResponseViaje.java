package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.Direccion;

import java.util.List;

/**
 * Reply to SituApi.consultarViaje: the steps of a trip; e 1 means success.
 */
public class ResponseViaje {

    private int e;
    private List<Direccion> data;

    public int getE() {
        return e;
    }

    public List<Direccion> getData() {
        return data;
    }
}
