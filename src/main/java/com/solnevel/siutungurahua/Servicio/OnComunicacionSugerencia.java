package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseSugerencia;

/**
 * Receives the reply to a suggestion sent by PresenterSugerencia; null when there is no usable reply.
 */
public interface OnComunicacionSugerencia {
    void respuestaSugerencia(ResponseSugerencia responseSugerencia);
}
