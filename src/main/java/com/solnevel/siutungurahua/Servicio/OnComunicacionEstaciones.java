package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseEstacion;

/**
 * Receives the nearby stops found by PresenterEstaciones; null when there is no usable reply.
 */
public interface OnComunicacionEstaciones {
    void respuestaEstaciones(ResponseEstacion responseEstacion);
}
