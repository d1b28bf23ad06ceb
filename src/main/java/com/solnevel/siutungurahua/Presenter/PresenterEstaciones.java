/*
 * Requests the stops near a point for one cooperative and delivers them to an
 * OnComunicacionEstaciones listener. listaParadas builds the SituApi client from the inherited
 * retrofit instance, enqueues the query and returns. respuestaEstaciones later gets the
 * ResponseEstacion when the status is exactly 200 and the body is present, and null in every other
 * case, including a failed request.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Servicio.OnComunicacionEstaciones;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterEstaciones extends Presenter {

    private OnComunicacionEstaciones onComunicacionEstaciones;

    public PresenterEstaciones(OnComunicacionEstaciones onComunicacionEstaciones) {
        this.onComunicacionEstaciones = onComunicacionEstaciones;
    }


    /**
     * latitud, longitud and radio are forwarded unchecked; no range validation happens before the
     * request.
     */
    public void listaParadas(int id_cooperativa, double latitud, double longitud, int radio){

        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseEstacion> call = situApi.consultarParadasCercanas(id_cooperativa, latitud, longitud, radio);
        call.enqueue(new Callback<ResponseEstacion>() {
            @Override
            public void onResponse(@NonNull Call<ResponseEstacion> call, @NonNull Response<ResponseEstacion> response) {
                ResponseEstacion responseEstacion = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseEstacion != null) {
                    if (response.code() != 200){
                        onComunicacionEstaciones.respuestaEstaciones(null);
                    } else {
                        onComunicacionEstaciones.respuestaEstaciones(responseEstacion);
                    }
                } else {
                    onComunicacionEstaciones.respuestaEstaciones(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseEstacion> call, @NonNull Throwable t) {
                // The Throwable is discarded, so the listener sees a failure only as null.
                onComunicacionEstaciones.respuestaEstaciones(null);
            }
        });

    }

}
