package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Modelo.PuntoRuta;

import java.util.List;

/**
 * Receives the route points from PresenterPuntosRuta; null when there is no usable reply.
 */
public interface OnComunicacionPuntosRuta {
    void respuestaPuntosRuta(List<PuntoRuta> listaPuntoRutas);
}
