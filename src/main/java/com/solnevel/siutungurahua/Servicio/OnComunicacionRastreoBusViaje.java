package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;

/**
 * Receives the tracked bus of a trip from PresenterRastreoBusViaje; null when there is no usable reply.
 */
public interface OnComunicacionRastreoBusViaje {
    void respuestaRastreoBusViaje(ResponseRastreoBusViaje responseRastreoBusViaje);
}
