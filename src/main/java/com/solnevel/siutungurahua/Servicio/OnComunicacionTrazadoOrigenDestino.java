package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseTrazadoOrigenDestino;

/**
 * Receives the trace between two stops from PresenterTrazadoOrigenDestino; null when there is no usable reply.
 */
public interface OnComunicacionTrazadoOrigenDestino {
    void respuestaTrazadoOrigenDestino(ResponseTrazadoOrigenDestino responseTrazadoOrigenDestino);

    void errorTrazadoOrigenDestino();
}
