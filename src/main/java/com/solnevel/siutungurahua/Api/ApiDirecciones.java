package com.solnevel.siutungurahua.Api;

import com.solnevel.siutungurahua.Modelo.DatosDireccion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Reverse geocoder reached through PresenterDireccion's base URL (Comunicacion.urlServerDireccion).
 */
public class ApiDirecciones {

    public interface Direcciones {
        // The nearest street corner to lat/lon; app names the calling application.
        @GET("direccion")
        Call<DatosDireccion> obtenerDireccion(@Query("lat") double lat,
                                              @Query("lon") double lon,
                                              @Query("app") String app);
    }
}
