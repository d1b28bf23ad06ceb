package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseProximoBus;

/**
 * Receives the next buses at a stop from PresenterProximoBus; null when there is no usable reply.
 */
public interface OnComunicacionProximoBus {
    void respuestaProximoBus(ResponseProximoBus responseProximoBus);
}
