/*
 * Fetches the city routes of a company and reports them to an OnComunicacionRuta listener through
 * two exits, respuestaRuta and onError. The constructor passes a fixed base URL to the Presenter
 * superclass, so the inherited retrofit instance targets that host. listaRutaCiudad logs the
 * company id and the status code, then routes the reply. A 200 with a body goes to respuestaRuta,
 * a non-200 with a body goes to respuestaRuta(null), and a missing body or a failed request goes
 * to onError(null).
 */
package com.solnevel.siutungurahua.Presenter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Response.ResponseRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRuta;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the city routes of one company from its own host.
 */
public class PresenterRutaCiudad extends Presenter {

    private OnComunicacionRuta onComunicacionRuta;

    public PresenterRutaCiudad(OnComunicacionRuta onComunicacionRuta) {
        super("https://resources.transit.example");
        this.onComunicacionRuta = onComunicacionRuta;
    }


    public void listaRutaCiudad(final int idEmpresa) {
        Log.e("'INFO_RUTAS'", "listaRutaCiudad: idEmpresa " + idEmpresa);
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseRuta> call = situApi.consultarRutaCiudad(idEmpresa);
        call.enqueue(new Callback<ResponseRuta>() {
            @Override
            public void onResponse(@NonNull Call<ResponseRuta> call, @NonNull Response<ResponseRuta> response) {
                ResponseRuta responseRuta = response.body();
                Log.e("'INFO_RUTAS'", "listaRutaCiudad: code " + response.code());
                // Non-2xx replies have a null body under Retrofit; they are logged by code and go
                // to onError, as failures do.
                if (responseRuta != null) {
                    // So a 2xx code other than 200 ends in respuestaRuta(null), not in onError.
                    if (response.code() != 200) {
                        Log.e("'INFO_RUTAS'", "listaRutaCiudad NULL ");
                        onComunicacionRuta.respuestaRuta(null);
                    } else {
                        onComunicacionRuta.respuestaRuta(responseRuta);
                    }
                } else {
                    onComunicacionRuta.onError(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseRuta> call, @NonNull Throwable t) {
                // The cause is logged, not the Throwable itself; when t has no cause, the line
                // ends in null.
                Log.e("'INFO_RUTAS'", "listaRutaCiudad NULL " + t.getCause());
                onComunicacionRuta.onError(null);
            }
        });
    }
}
