/*
 * Requests the schedules for a route id and passes them to an OnComunicacionHorario listener
 * through respuetaHorario. listaHorario creates the SituApi client from the inherited retrofit
 * instance, enqueues the request and returns before any reply arrives. The listener gets the
 * ResponseHorario only when the body is present and the status is exactly 200. Every other
 * outcome, including a failed request, arrives as null.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseHorario;
import com.solnevel.siutungurahua.Servicio.OnComunicacionHorario;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the schedules of one route.
 */
public class PresenterHorario extends Presenter {

    private OnComunicacionHorario onComunicacionHorario;

    public PresenterHorario(OnComunicacionHorario onComunicacionHorario) {
        this.onComunicacionHorario = onComunicacionHorario;
    }


    public void listaHorario(int id_ruta) {

        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseHorario> call = situApi.consultarHorariosRuta(id_ruta);
        call.enqueue(new Callback<ResponseHorario>() {
            @Override
            public void onResponse(@NonNull Call<ResponseHorario> call, @NonNull Response<ResponseHorario> response) {
                ResponseHorario responseHorario = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseHorario != null) {
                    // For example, a 202 reply with a body still yields null here.
                    if (response.code() != 200){
                        onComunicacionHorario.respuetaHorario(null);
                    } else {
                        onComunicacionHorario.respuetaHorario(responseHorario);
                    }
                } else {
                    onComunicacionHorario.respuetaHorario(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseHorario> call, @NonNull Throwable t) {
                // The cause held in t is neither logged nor passed on.
                onComunicacionHorario.respuetaHorario(null);
            }
        });
    }

}
