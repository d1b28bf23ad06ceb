/*
 * Requests live tracking data for the buses of a route and hands it to an OnComunicacionRatreoBus
 * listener. rastreoBus creates the SituApi client from the inherited retrofit instance and
 * enqueues one request per call. respuestaRastreoBus then receives the ResponseRastreoBus on
 * status 200 with a body, or null for any other status, a missing body or a failed request.
 * Nothing here schedules repeated requests, so periodic tracking means calling rastreoBus again.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseRastreoBus;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRatreoBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the tracked buses of one route.
 */
public class PresenterRastreoBus extends Presenter {

    private OnComunicacionRatreoBus onComunicacionRatreoBus;

    public PresenterRastreoBus(OnComunicacionRatreoBus onComunicacionRatreoBus) {
        this.onComunicacionRatreoBus = onComunicacionRatreoBus;
    }

    public void rastreoBus(int idRuta) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseRastreoBus> call = situApi.rastreoBus(idRuta);
        call.enqueue(new Callback<ResponseRastreoBus>() {
            @Override
            public void onResponse(@NonNull Call<ResponseRastreoBus> call, @NonNull Response<ResponseRastreoBus> response) {
                ResponseRastreoBus responseRastreoBus = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseRastreoBus != null) {
                    // A 2xx code other than 200 is treated like an error and yields null.
                    if (response.code() != 200){
                        onComunicacionRatreoBus.respuestaRastreoBus(null);
                    } else {
                        onComunicacionRatreoBus.respuestaRastreoBus(responseRastreoBus);
                    }
                } else {
                    onComunicacionRatreoBus.respuestaRastreoBus(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseRastreoBus> call, @NonNull Throwable t) {
                // The Throwable t is ignored, and the listener only learns that the result is
                // null.
                onComunicacionRatreoBus.respuestaRastreoBus(null);
            }
        });
    }

}
