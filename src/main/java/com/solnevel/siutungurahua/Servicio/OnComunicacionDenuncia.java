package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseDenuncia;

/**
 * Receives the reply to a complaint sent by PresenterDenuncia; null when there is no usable reply.
 */
public interface OnComunicacionDenuncia {
    void respuestaDenuncia(ResponseDenuncia responseDenuncia);
}
