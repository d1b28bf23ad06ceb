package com.solnevel.siutungurahua.Modelo;

/**
 * Version of one of the company's tables; id 1 is the route list.
 */
public class ValidacionListaRuta {

    private int id;
    private int version;

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }
}
