package com.solnevel.siutungurahua.Presenter;

import com.solnevel.siutungurahua.Util.Comunicacion;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the presenters that call SituApi: holds a Retrofit client with a Gson converter.
 */
public class Presenter {

    protected Retrofit retrofit;

    /**
     * Reads Comunicacion.urlServer when the presenter is built, so a later change of that field
     * only reaches presenters built afterwards.
     */
    public Presenter() {
        this(Comunicacion.urlServer);
    }

    public Presenter(String url) {
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
