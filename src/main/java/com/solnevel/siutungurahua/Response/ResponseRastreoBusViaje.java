package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.Bus;

/**
 * Reply to SituApi.rastreoBusParada: the next bus of a route at a stop; e 1 means success.
 */
public class ResponseRastreoBusViaje {

    private int e;
    private Bus data;

    public int getE() {
        return e;
    }

    public Bus getData() {
        return data;
    }
}
