package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.Bus;

/**
 * Reply to SituApi.consultarBusInformacion; e 1 means the bus was found.
 */
public class ResponseBusInformacion {

    private int e;
    private String msj;
    private Bus data;

    public int getE() {
        return e;
    }

    public String getMsj() {
        return msj;
    }

    public Bus getData() {
        return data;
    }
}
