package com.solnevel.siutungurahua.Modelo;

/**
 * A route point of a cooperative. No caller reads a member of it.
 */
public class PuntoRuta {
}
