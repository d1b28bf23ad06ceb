/*
 * Asks for the next buses at one stop of a route, identified by id_parada_ruta, and reports them
 * to an OnComunicacionProximoBus listener. listaProximoBus builds the SituApi client from the
 * inherited retrofit instance and enqueues the request. respuestaProximoBus later receives the
 * parsed ResponseProximoBus on a 200 reply with a body, and null otherwise, so callers treat null
 * as the single error signal.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseProximoBus;
import com.solnevel.siutungurahua.Servicio.OnComunicacionProximoBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterProximoBus extends Presenter {

    private OnComunicacionProximoBus onComunicacionProximoBus;

    public PresenterProximoBus(OnComunicacionProximoBus onComunicacionProximoBus) {
        this.onComunicacionProximoBus = onComunicacionProximoBus;
    }


    /**
     * Each call starts an independent request. Calling again before a reply arrives leads to two
     * callbacks, in whatever order the replies come back.
     */
    public void listaProximoBus(int id_parada_ruta) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseProximoBus> call = situApi.consultarProximoBus(id_parada_ruta);
        call.enqueue(new Callback<ResponseProximoBus>() {
            @Override
            public void onResponse(@NonNull Call<ResponseProximoBus> call, @NonNull Response<ResponseProximoBus> response) {
                ResponseProximoBus responseProximoBus = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseProximoBus != null) {
                    if (response.code() != 200){
                        onComunicacionProximoBus.respuestaProximoBus(null);
                    } else {
                        onComunicacionProximoBus.respuestaProximoBus(responseProximoBus);
                    }
                } else {
                    onComunicacionProximoBus.respuestaProximoBus(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseProximoBus> call, @NonNull Throwable t) {
                // The failure detail is dropped, and only null reaches the listener.
                onComunicacionProximoBus.respuestaProximoBus(null);
            }
        });
    }
}
