/*
 * Asks the server for trips between an origin and a destination for one cooperative and delivers
 * them to an OnComunicacionTrayecto listener. listaTrayecto sends both coordinate pairs and two
 * radii through a SituApi client built from the inherited retrofit instance, enqueues the request
 * and returns. respuestaTrayecto later receives the ResponseTrayecto only for status 200 with a
 * body. Other statuses, a missing body and failed requests all arrive as null.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseTrayecto;
import com.solnevel.siutungurahua.Servicio.OnComunicacionTrayecto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the trips of one cooperative's routes between two points.
 */
public class PresenterTrayecto extends Presenter {

    private OnComunicacionTrayecto onComunicacionTrayecto;

    public PresenterTrayecto(OnComunicacionTrayecto onComunicacionTrayecto) {
        this.onComunicacionTrayecto = onComunicacionTrayecto;
    }

    /**
     * The seven values are forwarded in the order they are received, and nothing here pairs or
     * checks them. A caller that swaps the two points or the two radii changes the request.
     */
    public void listaTrayecto(int id_cooperativa, double latitud1, double longitud1, double latitud2, double longitud2, int radio , int radio2){

        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseTrayecto> call = situApi.consultarTrayectos(id_cooperativa, latitud1, longitud1, latitud2, longitud2, radio, radio2);
        call.enqueue(new Callback<ResponseTrayecto>() {
            @Override
            public void onResponse(@NonNull Call<ResponseTrayecto> call, @NonNull Response<ResponseTrayecto> response) {
                ResponseTrayecto responseTrayecto = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseTrayecto != null) {
                    if (response.code() != 200){
                        onComunicacionTrayecto.respuestaTrayecto(null);
                    } else {
                        onComunicacionTrayecto.respuestaTrayecto(responseTrayecto);
                    }
                } else {
                    onComunicacionTrayecto.respuestaTrayecto(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseTrayecto> call, @NonNull Throwable t) {
                // The failure detail is dropped, and only null reaches the listener.
                onComunicacionTrayecto.respuestaTrayecto(null);
            }
        });

    }

}
