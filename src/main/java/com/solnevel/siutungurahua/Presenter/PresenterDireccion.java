package com.solnevel.siutungurahua.Presenter;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the address presenter: holds a Retrofit client for the reverse geocoder at the given
 * base URL.
 */
public class PresenterDireccion {

    protected Retrofit retrofit;

    public PresenterDireccion(String url) {
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
