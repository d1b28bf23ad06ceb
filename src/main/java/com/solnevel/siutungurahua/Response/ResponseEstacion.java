package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.Estacion;

import java.util.List;

/**
 * Reply with a list of stops; e 1 means success.
 */
public class ResponseEstacion {

    private int e;
    private List<Estacion> data;

    public int getE() {
        return e;
    }

    public void setE(int e) {
        this.e = e;
    }

    public List<Estacion> getData() {
        return data;
    }
}
