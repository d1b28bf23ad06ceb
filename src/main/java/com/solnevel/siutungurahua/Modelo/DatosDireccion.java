package com.solnevel.siutungurahua.Modelo;

/**
 * Reverse geocoder answer: the two streets of the nearest corner; either may be null.
 */
public class DatosDireccion {

    private String st1;
    private String st2;

    public String getSt1() {
        return st1;
    }

    public String getSt2() {
        return st2;
    }
}
