/*
 * Asks a separate address service for the address at a latitude and longitude and hands the result
 * to a DireccionListner. The base URL comes from Comunicacion.urlServerDireccion through the
 * PresenterDireccion constructor, and obtenerDireccion builds its request on the inherited
 * retrofit instance. A non-null body goes to onResponseDireccion; an empty body or a failed
 * request goes to onException.
 */
package com.solnevel.siutungurahua.Presenter;

import com.solnevel.siutungurahua.Api.ApiDirecciones;
import com.solnevel.siutungurahua.Modelo.DatosDireccion;
import com.solnevel.siutungurahua.Util.Comunicacion;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DireccionPresenter extends PresenterDireccion {

    private DireccionListner direccionListner;

    public DireccionPresenter(DireccionListner direccionListner) {
        super(Comunicacion.urlServerDireccion);
        this.direccionListner = direccionListner;
    }

    public DireccionPresenter() {
        super(Comunicacion.urlServerDireccion);
    }

    /**
     * The coordinates are passed on as received, with a fixed string as the third argument. The
     * call is enqueued, so this method returns before either callback runs.
     */
    public void obtenerDireccion(final double lat, final double lon) {
        ApiDirecciones.Direcciones direcciones = retrofit.create(ApiDirecciones.Direcciones.class);
        Call<DatosDireccion> call = direcciones.obtenerDireccion(lat, lon, "siuTungurahua");
        call.enqueue(new Callback<DatosDireccion>() {
            @Override
            public void onResponse(Call<DatosDireccion> call, Response<DatosDireccion> response) {
                DatosDireccion datosDireccion = response.body();
                if (datosDireccion != null) {
                    direccionListner.onResponseDireccion(datosDireccion);
                } else {
                    direccionListner.onException();
                }
            }

            @Override
            public void onFailure(Call<DatosDireccion> call, Throwable t) {
                direccionListner.onException();
            }
        });
    }

    public interface DireccionListner {
        void onResponseDireccion(DatosDireccion datosDireccion);

        void onException();

        void onError(String error);
    }

}
