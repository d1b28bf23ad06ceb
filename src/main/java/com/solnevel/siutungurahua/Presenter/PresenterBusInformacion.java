/*
 * Looks up information for one bus, identified by cooperative id and plate, and forwards it to an
 * OnComunicacionBusInformacion listener. datosBusInformacion builds the SituApi client from the
 * inherited retrofit instance, enqueues the request and returns at once. The listener later
 * receives either the parsed response or null. Null covers every unsuccessful outcome: a missing
 * body, a status other than 200, or a failed request.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseBusInformacion;
import com.solnevel.siutungurahua.Servicio.OnComunicacionBusInformacion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterBusInformacion extends Presenter{

    private OnComunicacionBusInformacion onComunicacionBusInformacion;

    public PresenterBusInformacion(OnComunicacionBusInformacion onComunicacionBusInformacion) {
        this.onComunicacionBusInformacion = onComunicacionBusInformacion;
    }


    /**
     * Each call creates a fresh SituApi proxy, and sinajuste is sent unchanged with the other two
     * arguments.
     */
    public void datosBusInformacion(int id_cooperativa, String placa, boolean sinajuste) {

        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseBusInformacion> call = situApi.consultarBusInformacion(id_cooperativa, placa, sinajuste);
        call.enqueue(new Callback<ResponseBusInformacion>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBusInformacion> call, @NonNull Response<ResponseBusInformacion> response) {
                ResponseBusInformacion responseBusInformacion = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if(responseBusInformacion != null){
                    // Only exactly 200 counts: a 201 carrying a body still reaches the listener as
                    // null.
                    if (response.code() != 200){
                        onComunicacionBusInformacion.respuestaBusInformacion(null);
                    } else {
                        onComunicacionBusInformacion.respuestaBusInformacion(responseBusInformacion);
                    }
                } else {
                    onComunicacionBusInformacion.respuestaBusInformacion(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBusInformacion> call, @NonNull Throwable t) {
                onComunicacionBusInformacion.respuestaBusInformacion(null);
            }
        });

    }
}
