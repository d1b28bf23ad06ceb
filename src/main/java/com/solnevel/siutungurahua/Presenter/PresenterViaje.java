package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseViaje;
import com.solnevel.siutungurahua.Servicio.OnComunicacionViaje;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the steps of one trip: boarding and alighting route and stop, from the start point to
 * the destination.
 */
public class PresenterViaje extends Presenter {

    private OnComunicacionViaje onComunicacionViaje;

    public PresenterViaje(OnComunicacionViaje onComunicacionViaje) {
        this.onComunicacionViaje = onComunicacionViaje;
    }

    /**
     * The first point is the start and the second the destination.
     */
    public void listaViaje(int idRuta, int idRutaFin, int idParadaIni, int idParadaFin,
                           double latitud1, double longitud1, double latitud2, double longitud2) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseViaje> call = situApi.consultarViaje(idRuta, idRutaFin, idParadaIni, idParadaFin, latitud1, longitud1, latitud2, longitud2);
        call.enqueue(new Callback<ResponseViaje>() {
            @Override
            public void onResponse(@NonNull Call<ResponseViaje> call, @NonNull Response<ResponseViaje> response) {
                ResponseViaje responseViaje = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseViaje != null) {
                    // Any 2xx other than 200 reaches the listener as null.
                    if (response.code() != 200) {
                        onComunicacionViaje.respuetaViaje(null);
                    } else {
                        onComunicacionViaje.respuetaViaje(responseViaje);
                    }
                } else {
                    onComunicacionViaje.respuetaViaje(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseViaje> call, @NonNull Throwable t) {
                // Network and parse failures give the same null result.
                onComunicacionViaje.respuetaViaje(null);
            }
        });
    }
}
