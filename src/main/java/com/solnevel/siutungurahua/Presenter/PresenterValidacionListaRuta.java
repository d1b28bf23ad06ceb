package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Modelo.ValidacionListaRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionValidacionRuta;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the versions of the company's tables, so the caller can tell whether its stored route
 * list is current.
 */
public class PresenterValidacionListaRuta extends Presenter {

    private OnComunicacionValidacionRuta onComunicacionValidacionRuta;

    public PresenterValidacionListaRuta(OnComunicacionValidacionRuta onComunicacionValidacionRuta) {
        this.onComunicacionValidacionRuta = onComunicacionValidacionRuta;
    }

    public void validacionListaRuta(int id_cooperativa) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<List<ValidacionListaRuta>> call = situApi.validacionListaRuta(id_cooperativa);
        call.enqueue(new Callback<List<ValidacionListaRuta>>() {
            @Override
            public void onResponse(@NonNull Call<List<ValidacionListaRuta>> call, @NonNull Response<List<ValidacionListaRuta>> response) {
                List<ValidacionListaRuta> validacionListaRuta = response.body();
                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (validacionListaRuta != null) {
                    // Only code 200 passes the list on; any other 2xx gives null.
                    if (response.code() != 200) {
                        onComunicacionValidacionRuta.respuestaValidacionListaRuta(null);
                    } else {
                        onComunicacionValidacionRuta.respuestaValidacionListaRuta(validacionListaRuta);
                    }
                } else {
                    onComunicacionValidacionRuta.respuestaValidacionListaRuta(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<ValidacionListaRuta>> call, @NonNull Throwable t) {
                // A failed call is reported as null, the same as a non-200 reply.
                onComunicacionValidacionRuta.respuestaValidacionListaRuta(null);
            }
        });
    }
}
