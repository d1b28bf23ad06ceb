package com.solnevel.siutungurahua.Response;

import com.solnevel.siutungurahua.Modelo.Trayecto;

import java.util.List;

/**
 * Reply to SituApi.consultarTrayectos; any e other than 1 comes with the message to show in msj.
 */
public class ResponseTrayecto {

    private int e;
    private String msj;
    private List<Trayecto> data;

    public int getE() {
        return e;
    }

    public String getMsj() {
        return msj;
    }

    public List<Trayecto> getData() {
        return data;
    }
}
