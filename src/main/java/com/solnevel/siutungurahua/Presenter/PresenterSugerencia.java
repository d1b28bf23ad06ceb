/*
 * Sends a user suggestion to the server, with city and user ids, a position and an address, and
 * passes the reply to an OnComunicacionSugerencia listener. enviarSugerencia builds the SituApi
 * client from the inherited retrofit instance, enqueues the submission and returns.
 * respuestaSugerencia later receives the ResponseSugerencia when the status is 200 and a body
 * exists, and null in every other case, including a failed request.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseSugerencia;
import com.solnevel.siutungurahua.Servicio.OnComunicacionSugerencia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterSugerencia extends Presenter {

    private OnComunicacionSugerencia onComunicacionSugerencia;


    public PresenterSugerencia(OnComunicacionSugerencia onComunicacionSugerencia) {
        this.onComunicacionSugerencia = onComunicacionSugerencia;
    }


    /**
     * Latitude and longitude arrive as Strings and, like the text fields, are forwarded without
     * parsing or validation.
     */
    public void enviarSugerencia(int idCiudades, int idUsuarios, String latitud,
                                 String longitud, String sugerencia, String direccion) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseSugerencia> call = situApi.enviarSugerencia(idCiudades, idUsuarios, latitud, longitud, sugerencia, direccion);
        call.enqueue(new Callback<ResponseSugerencia>() {
            @Override
            public void onResponse(@NonNull Call<ResponseSugerencia> call, @NonNull Response<ResponseSugerencia> response) {
                ResponseSugerencia responseSugerencia = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseSugerencia != null) {
                    if (response.code() != 200) {
                        onComunicacionSugerencia.respuestaSugerencia(null);
                    } else {
                        onComunicacionSugerencia.respuestaSugerencia(responseSugerencia);
                    }
                } else {
                    onComunicacionSugerencia.respuestaSugerencia(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseSugerencia> call, @NonNull Throwable t) {
                // The Throwable is not passed on to the listener.
                onComunicacionSugerencia.respuestaSugerencia(null);
            }
        });

    }
}
