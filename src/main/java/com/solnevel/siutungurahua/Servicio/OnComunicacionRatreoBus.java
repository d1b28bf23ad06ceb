package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseRastreoBus;

/**
 * Receives the bus positions of a route from PresenterRastreoBus; null when there is no usable reply.
 */
public interface OnComunicacionRatreoBus {
    void respuestaRastreoBus(ResponseRastreoBus responseRastreoBus);
}
