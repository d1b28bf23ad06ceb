/*
 * Submits a Denuncia object to the server and passes the outcome to an OnComunicacionDenuncia
 * listener. enviarDenucia builds the SituApi client from the inherited retrofit instance and
 * enqueues the submission. The result arrives later through respuestaDenuncia: the parsed
 * ResponseDenuncia on a 200 reply with a body, and null otherwise.
 */
package com.solnevel.siutungurahua.Presenter;

import androidx.annotation.NonNull;

import com.solnevel.siutungurahua.Api.SituApi;
import com.solnevel.siutungurahua.Modelo.Denuncia;
import com.solnevel.siutungurahua.Response.ResponseDenuncia;
import com.solnevel.siutungurahua.Servicio.OnComunicacionDenuncia;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresenterDenuncia extends Presenter {

    private OnComunicacionDenuncia onComunicacionDenuncia;

    public PresenterDenuncia(OnComunicacionDenuncia onComunicacionDenuncia) {
        this.onComunicacionDenuncia = onComunicacionDenuncia;
    }


    public void enviarDenucia(Denuncia denuncia) {
        SituApi situApi = retrofit.create(SituApi.class);
        Call<ResponseDenuncia> call = situApi.denunciarBus(denuncia);
        call.enqueue(new Callback<ResponseDenuncia>() {
            @Override
            public void onResponse(@NonNull Call<ResponseDenuncia> call, @NonNull Response<ResponseDenuncia> response) {
                ResponseDenuncia responseDenuncia = response.body();

                // Retrofit gives a null body for non-2xx statuses; the listener then gets null.
                if (responseDenuncia != null) {
                    // A 2xx status other than 200, such as a 201 with a body, is also reported as
                    // null, so the listener cannot tell it apart from a failure.
                    if (response.code() != 200){
                        onComunicacionDenuncia.respuestaDenuncia(null);
                    } else {
                        onComunicacionDenuncia.respuestaDenuncia(responseDenuncia);
                    }
                } else {
                    onComunicacionDenuncia.respuestaDenuncia(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseDenuncia> call, @NonNull Throwable t) {
                // Network and conversion failures give the same null as a bad status, and the
                // Throwable is dropped.
                onComunicacionDenuncia.respuestaDenuncia(null);
            }
        });

    }
}
