package com.solnevel.siutungurahua.Response;

import java.util.List;

/**
 * Reply to SituApi.consultarHorariosRuta: the departure times of a route; e 1 means success.
 */
public class ResponseHorario {

    private int e;
    private List<String> data;

    public int getE() {
        return e;
    }

    public List<String> getData() {
        return data;
    }
}
