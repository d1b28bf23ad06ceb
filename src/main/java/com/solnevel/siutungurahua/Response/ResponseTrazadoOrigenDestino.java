package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.TrayectoOrigenDestino;

import java.util.List;

/**
 * Reply to SituApi.trazadoOrigenDestino: the legs between two stops; e 1 means success.
 */
public class ResponseTrazadoOrigenDestino {

    private int e;
    private List<TrayectoOrigenDestino> data;

    public int getE() {
        return e;
    }

    public List<TrayectoOrigenDestino> getData() {
        return data;
    }
}
