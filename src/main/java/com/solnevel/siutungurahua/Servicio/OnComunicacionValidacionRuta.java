package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Modelo.ValidacionListaRuta;

import java.util.List;

/**
 * Receives the table versions from PresenterValidacionListaRuta; null when there is no usable reply.
 */
public interface OnComunicacionValidacionRuta {
    void respuestaValidacionListaRuta(List<ValidacionListaRuta> validacionListaRuta);
}
