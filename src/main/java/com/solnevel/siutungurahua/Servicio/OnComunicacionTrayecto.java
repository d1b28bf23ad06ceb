package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseTrayecto;

/**
 * Receives the trayectos found by PresenterTrayecto; null when there is no usable reply.
 */
public interface OnComunicacionTrayecto {
    void respuestaTrayecto(ResponseTrayecto responseTrayecto);
}
