package com.solnevel.siutungurahua.Servicio;

import com.solnevel.siutungurahua.Response.ResponseRuta;

/**
 * Receives the city routes from PresenterRutaCiudad. A failed request goes to onError instead.
 */
public interface OnComunicacionRuta {
    void respuestaRuta(ResponseRuta response);

    void onError(String msg);
}
