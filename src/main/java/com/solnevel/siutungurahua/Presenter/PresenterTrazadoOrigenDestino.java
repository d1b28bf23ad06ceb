package com.solnevel.siutungurahua.Presenter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Servicio.OnComunicacionTrazadoOrigenDestino;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the origin-destination layout from the boarding stop on the first route to the
 * alighting stop on the last.
 */
public class PresenterTrazadoOrigenDestino extends Presenter {

    private OnComunicacionTrazadoOrigenDestino onComunicacionTrazadoOrigenDestino;

    public PresenterTrazadoOrigenDestino(OnComunicacionTrazadoOrigenDestino onComunicacionTrazadoOrigenDestino) {
        this.onComunicacionTrazadoOrigenDestino = onComunicacionTrazadoOrigenDestino;
    }


    public void trazadoOrigenDestino(int idRuta, int idParadaIni, int idParadaFin, int idRutaFin) {
        SituApi situApi = retrofit.create(SituApi.class);
        // The four ids are sent in the same order as the method parameters.
        Call<ResponseTrazadoOrigenDestino> call = situApi.trazadoOrigenDestino(idRuta, idParadaIni, idParadaFin, idRutaFin);
        call.enqueue(new Callback<ResponseTrazadoOrigenDestino>() {
            @Override
            public void onResponse(@NonNull Call<ResponseTrazadoOrigenDestino> call, @NonNull Response<ResponseTrazadoOrigenDestino> response) {

                // The status code is logged before the body check, so non-2xx replies also appear
                // in the log.
                Log.e("respuesta", response.code() + "");

                ResponseTrazadoOrigenDestino responseTrazadoOrigenDestino = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseTrazadoOrigenDestino != null) {
                    // Only code 200 passes the body on; any other 2xx gives null.
                    if (response.code() != 200){
                        onComunicacionTrazadoOrigenDestino.respuestaTrazadoOrigenDestino(null);
                    } else {
                        onComunicacionTrazadoOrigenDestino.respuestaTrazadoOrigenDestino(responseTrazadoOrigenDestino);
                    }
                } else {
                    onComunicacionTrazadoOrigenDestino.respuestaTrazadoOrigenDestino(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseTrazadoOrigenDestino> call, @NonNull Throwable t) {
                // The failure message is logged, and the listener receives the same null that a
                // non-200 reply gives.
                Log.e("respuesta", String.valueOf(t.getMessage()));
                onComunicacionTrazadoOrigenDestino.respuestaTrazadoOrigenDestino(null);
            }
        });
    }


}
