package com.solnevel.siutungurahua.Presenter;

/**
 * Base of the address presenter: a Retrofit client for the reverse geocoder at the given base URL.
 */
public class PresenterDireccion extends Presenter {

    public PresenterDireccion(String url) {
        super(url);
    }
}
