package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Servicio.OnComunicacionParadaRuta;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the stops along one route.
 */
public class PresenterParadaRuta extends Presenter {
    private OnComunicacionParadaRuta onComunicacionParadaRuta;

    public PresenterParadaRuta(OnComunicacionParadaRuta onComunicacionParadaRuta) {
        this.onComunicacionParadaRuta = onComunicacionParadaRuta;
    }

    public void listaParadaRuta(int id_ruta) {

        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseEstacion> call = situApi.consultarParadasRuta(id_ruta);
        call.enqueue(new Callback<ResponseEstacion>() {
            @Override
            public void onResponse(@NonNull Call<ResponseEstacion> call, @NonNull Response<ResponseEstacion> response) {
                ResponseEstacion responseEstacion = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseEstacion != null) {
                    if (response.code() != 200){
                        onComunicacionParadaRuta.respuestaParadaRuta(null);
                    } else {
                        onComunicacionParadaRuta.respuestaParadaRuta(responseEstacion);
                    }
                } else {
                    onComunicacionParadaRuta.respuestaParadaRuta(null);
                }

            }

            // Here a failed call does not pass null: the listener gets null for a non-200 reply,
            // and reads e to recognise a failed request.
            @Override
            public void onFailure(@NonNull Call<ResponseEstacion> call, @NonNull Throwable t) {
                // Si la petición falla se entrega una respuesta vacía con estado 5
                ResponseEstacion responseEstacion = new ResponseEstacion();
                responseEstacion.setE(5);
                onComunicacionParadaRuta.respuestaParadaRuta(responseEstacion);
            }
        });
    }

}
