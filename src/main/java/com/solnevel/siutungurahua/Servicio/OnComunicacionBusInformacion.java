package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseBusInformacion;

/**
 * Receives the bus information reply of PresenterBusInformacion; null when there is no usable reply.
 */
public interface OnComunicacionBusInformacion {
    void respuestaBusInformacion(ResponseBusInformacion responseBusInformacion);
}
