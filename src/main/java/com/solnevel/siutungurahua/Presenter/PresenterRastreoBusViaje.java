package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRastreoBusViaje;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tracks one bus relative to one route stop.
 */
public class PresenterRastreoBusViaje extends Presenter {

    private OnComunicacionRastreoBusViaje onComunicacionProximoBusViaje;


    public PresenterRastreoBusViaje(OnComunicacionRastreoBusViaje onComunicacionProximoBusViaje) {
        this.onComunicacionProximoBusViaje = onComunicacionProximoBusViaje;
    }


    /**
     * Both ids are sent unchanged; the server pairs the bus with the stop.
     */
    public void rastreoBusViaje(int id_bus, int id_parada_ruta) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseRastreoBusViaje> call = situApi.rastreoBusParada(id_bus, id_parada_ruta);
        call.enqueue(new Callback<ResponseRastreoBusViaje>() {
            @Override
            public void onResponse(@NonNull Call<ResponseRastreoBusViaje> call, @NonNull Response<ResponseRastreoBusViaje> response) {
                ResponseRastreoBusViaje responseRastreoBusViaje = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseRastreoBusViaje != null) {
                    // Only exactly 200 passes the body on; any other 2xx gives null.
                    if (response.code() != 200){
                        onComunicacionProximoBusViaje.respuestaRastreoBusViaje(null);
                    } else {
                        onComunicacionProximoBusViaje.respuestaRastreoBusViaje(responseRastreoBusViaje);
                    }
                } else {
                    onComunicacionProximoBusViaje.respuestaRastreoBusViaje(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseRastreoBusViaje> call, @NonNull Throwable t) {
                // The listener cannot tell a failed call from a non-200 reply, since both arrive
                // as null.
                onComunicacionProximoBusViaje.respuestaRastreoBusViaje(null);
            }
        });
    }
}
