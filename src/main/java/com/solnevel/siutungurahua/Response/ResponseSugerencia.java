package com.solnevel.siutungurahua.Response;

/**
 * Reply to SituApi.enviarSugerencia; e 1 means the suggestion was registered.
 */
public class ResponseSugerencia {

    private int e;
    private String msj;

    public int getE() {
        return e;
    }

    public String getMsj() {
        return msj;
    }
}
