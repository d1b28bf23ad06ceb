package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseEstacion;

/**
 * Receives the stops of a route from PresenterParadaRuta; a failed request arrives with e = 5.
 */
public interface OnComunicacionParadaRuta {
    void respuestaParadaRuta(ResponseEstacion responseEstacion);
}
