/*
 * Downloads the route points of one cooperative as a plain list and passes them to an
 * OnComunicacionPuntosRuta listener. Unlike the wrapped responses used by the other presenters,
 * the body type here is List<PuntoRuta> directly. listaPuntosRuta builds the SituApi client from
 * the inherited retrofit instance, enqueues the call and returns. respuestaPuntosRuta later
 * receives the list on a 200 reply, or null for any other status or a failed request.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Modelo.PuntoRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionPuntosRuta;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterPuntosRuta extends Presenter {

    private OnComunicacionPuntosRuta onComunicacionPuntosRuta;

    public PresenterPuntosRuta(OnComunicacionPuntosRuta onComunicacionPuntosRuta) {
        this.onComunicacionPuntosRuta = onComunicacionPuntosRuta;
    }

    /**
     * The argument is forwarded as is; nothing here filters or sorts the returned points.
     */
    public void listaPuntosRuta(int id_cooperativa) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<List<PuntoRuta>> call = situApi.consultarPuntosRuta(id_cooperativa);
        call.enqueue(new Callback<List<PuntoRuta>>() {
            @Override
            public void onResponse(@NonNull Call<List<PuntoRuta>> call, @NonNull Response<List<PuntoRuta>> response) {
                List<PuntoRuta> listaPuntoRutas = response.body();
                // An empty list is still non-null and is delivered on 200; a null body from a
                // non-2xx status is reported as null.
                if (listaPuntoRutas != null) {
                    if (response.code() != 200){
                        onComunicacionPuntosRuta.respuestaPuntosRuta(null);
                    } else {
                        onComunicacionPuntosRuta.respuestaPuntosRuta(listaPuntoRutas);
                    }
                } else {
                    onComunicacionPuntosRuta.respuestaPuntosRuta(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<PuntoRuta>> call, @NonNull Throwable t) {
                // Failures and bad statuses share the same null signal.
                onComunicacionPuntosRuta.respuestaPuntosRuta(null);
            }
        });

    }
}
