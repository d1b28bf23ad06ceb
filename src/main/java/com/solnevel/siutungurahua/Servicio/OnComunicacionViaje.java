package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseViaje;

/**
 * Receives the steps of a trip from PresenterViaje; null when there is no usable reply.
 */
public interface OnComunicacionViaje {
    void respuetaViaje(ResponseViaje viaje);
}
