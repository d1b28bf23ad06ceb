package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.RastreoBus;

import java.util.List;

/**
 * Reply to SituApi.rastreoBus: the buses of a route; e 1 means success.
 */
public class ResponseRastreoBus {

    private int e;
    private List<RastreoBus> data;

    public int getE() {
        return e;
    }

    public List<RastreoBus> getData() {
        return data;
    }
}
