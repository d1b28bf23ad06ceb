package com.solnevel.siutungurahua.Response;

/**
 * Reply to SituApi.denunciarBus; e 1 means the complaint was registered.
 */
public class ResponseDenuncia {

    private int e;
    private String msj;

    public int getE() {
        return e;
    }

    public String getMsj() {
        return msj;
    }
}
