package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseHorario;

/**
 * Receives the route schedules found by PresenterHorario; null when there is no usable reply.
 */
public interface OnComunicacionHorario {
    void respuetaHorario(ResponseHorario responseHorario);
}
