/*
 * Queries the server for the buses of a route, placed against a given stop, and forwards the
 * result to an OnComunicacionRastreoBusViaje listener. rastreoBusViaje builds the SituApi client
 * from the inherited retrofit instance, enqueues the request and returns immediately, so the
 * listener is called later from the Retrofit callback. respuestaRastreoBusViaje gets the parsed
 * ResponseRastreoBusViaje only when the status is exactly 200 and the body exists; otherwise it
 * gets null.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRastreoBusViaje;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tracks the buses of one route relative to one of its stops.
 */
public class PresenterRastreoBusViaje extends Presenter {

    private OnComunicacionRastreoBusViaje onComunicacionRastreoBusViaje;


    public PresenterRastreoBusViaje(OnComunicacionRastreoBusViaje onComunicacionRastreoBusViaje) {
        this.onComunicacionRastreoBusViaje = onComunicacionRastreoBusViaje;
    }


    /**
     * Both ids are sent unchanged; the server pairs the route's buses with the stop.
     */
    public void rastreoBusViaje(int id_parada, int id_ruta) {
        SituApi situApi = retrofit.create(SituApi.class);
        // id_parada goes first and id_ruta second, matching this method's parameter order. A call
        // site that swaps them queries the wrong pair, because both are plain ints and nothing
        // checks them.
        Call<ResponseRastreoBusViaje> call = situApi.rastreoBusParada(id_parada, id_ruta);
        call.enqueue(new Callback<ResponseRastreoBusViaje>() {
            @Override
            public void onResponse(@NonNull Call<ResponseRastreoBusViaje> call, @NonNull Response<ResponseRastreoBusViaje> response) {
                ResponseRastreoBusViaje responseRastreoBusViaje = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseRastreoBusViaje != null) {
                    if (response.code() != 200){
                        onComunicacionRastreoBusViaje.respuestaRastreoBusViaje(null);
                    } else {
                        onComunicacionRastreoBusViaje.respuestaRastreoBusViaje(responseRastreoBusViaje);
                    }
                } else {
                    onComunicacionRastreoBusViaje.respuestaRastreoBusViaje(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseRastreoBusViaje> call, @NonNull Throwable t) {
                // The failure cause is not reported.
                onComunicacionRastreoBusViaje.respuestaRastreoBusViaje(null);
            }
        });
    }
}
