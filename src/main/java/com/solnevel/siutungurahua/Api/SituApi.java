/*
 * Declares the Retrofit endpoints of the transit server. Each method maps to a POST path constant
 * in Comunicacion and returns a Call, which the caller still has to enqueue or execute. Every
 * method except denunciarBus is form-encoded, so its arguments go as the fields named in @Field.
 * denunciarBus sends a Denuncia object as the body, using the converter set on the Retrofit
 * instance. Most methods return a Response wrapper, while validacionListaRuta and
 * consultarPuntosRuta return bare lists, so each caller reads the shape its own return type gives.
 */
package com.solnevel.siutungurahua.Api;

import com.solnevel.siutungurahua.Modelo.Denuncia;
import com.solnevel.siutungurahua.Modelo.PuntoRuta;
import com.solnevel.siutungurahua.Modelo.ValidacionListaRuta;
import com.solnevel.siutungurahua.Response.ResponseBusInformacion;
import com.solnevel.siutungurahua.Response.ResponseDenuncia;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Response.ResponseHorario;
import com.solnevel.siutungurahua.Response.ResponseProximoBus;
import com.solnevel.siutungurahua.Response.ResponseRastreoBus;
import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;
import com.solnevel.siutungurahua.Response.ResponseRuta;
import com.solnevel.siutungurahua.Response.ResponseSugerencia;
import com.solnevel.siutungurahua.Response.ResponseTrayecto;
import com.solnevel.siutungurahua.Response.ResponseTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Response.ResponseViaje;
import com.solnevel.siutungurahua.Util.Comunicacion;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Endpoints of the company's server, one per path in Comunicacion. Ids and coordinates go as form
 * fields; the complaint goes as a JSON body.
 */
public interface SituApi {

    /**
     * Routes of the cooperative given by id_cooperativa.
     */
    @FormUrlEncoded
    @POST(Comunicacion.RUTAS_CIUDAD_URL_POST_PROD)
    Call<ResponseRuta> consultarRutaCiudad(@Field("id_cooperativa") int id_cooperativa);

    /**
     * Returns a bare list with no response wrapper around it.
     */
    @FormUrlEncoded
    @POST(Comunicacion.VALIDACION_LISTA_RUTA)
    Call<List<ValidacionListaRuta>> validacionListaRuta(@Field("id_cooperativa") int id_cooperativa);

    /**
     * Next buses for a single stop id.
     */
    @FormUrlEncoded
    @POST(Comunicacion.BUS_PROXIMO_URL_POST_PROD)
    Call<ResponseProximoBus> consultarProximoBus(@Field("id_parada") int id_parada);

    /**
     * Looks a bus up by plate within a cooperative; ConsultarBus always sends sinajuste as false.
     */
    @FormUrlEncoded
    @POST(Comunicacion.BUS_INFORMACION_URL_POST_PROD)
    Call<ResponseBusInformacion> consultarBusInformacion(@Field("id_cooperativa") int id_cooperativa,
                                                         @Field("placa") String placa,
                                                         @Field("sinajuste") boolean sinajuste);

    /**
     * Tracking data for the buses of one route.
     */
    @FormUrlEncoded
    @POST(Comunicacion.BUS_RASTREO)
    Call<ResponseRastreoBus> rastreoBus(@Field("id_ruta") int id_ruta);

    /**
     * Tracking scoped to one stop on one route.
     */
    @FormUrlEncoded
    @POST(Comunicacion.BUS_RASTREO_PARADA)
    Call<ResponseRastreoBusViaje> rastreoBusParada(@Field("id_parada") int id_parada,
                                                   @Field("id_ruta") int id_ruta);

    /**
     * Coordinates go as strings here, unlike the double fields of the other endpoints. Sugerencia
     * sends 0 for id_usuarios, and "0.0" for latitude and longitude when no location is known.
     */
    @FormUrlEncoded
    @POST(Comunicacion.SUGERENCIA_URL_POST_PROD)
    Call<ResponseSugerencia> enviarSugerencia(@Field("id_ciudades") int id_ciudades,
                                              @Field("id_usuarios") int id_usuarios,
                                              @Field("latitud") String latitud,
                                              @Field("longitud") String longitud,
                                              @Field("sugerencia") String sugerencia,
                                              @Field("direccion") String direccion);

    /**
     * A trip described by a start route and an end route, a start stop and an end stop, and two
     * coordinate pairs sent as latitud1/longitud1 and latitud2/longitud2.
     */
    @FormUrlEncoded
    @POST(Comunicacion.VIAJE_URL_POST_PROD)
    Call<ResponseViaje> consultarViaje(@Field("id_ruta") int id_ruta,
                                       @Field("id_ruta_fin") int id_ruta_fin,
                                       @Field("id_parada_ini") int id_parada_ini,
                                       @Field("id_parada_fin") int id_parada_fin,
                                       @Field("latitud1") double latitud1,
                                       @Field("longitud1") double longitud1,
                                       @Field("latitud2") double latitud2,
                                       @Field("longitud2") double longitud2);

    @POST(Comunicacion.DENUNCIA_URL_POST_PROD_DEP)
    Call<ResponseDenuncia> denunciarBus(@Body Denuncia denuncia);

    /**
     * The drawn path between two stops, with the same route and stop ids as consultarViaje but no
     * coordinates.
     */
    @FormUrlEncoded
    @POST(Comunicacion.TRAZADO_RUTA_ORIGEN_DESTINO)
    Call<ResponseTrazadoOrigenDestino> trazadoOrigenDestino(@Field("id_ruta") int id_ruta,
                                                            @Field("id_parada_ini") int id_parada_ini,
                                                            @Field("id_parada_fin") int id_parada_fin,
                                                            @Field("id_ruta_fin") int id_ruta_fin);

    /**
     * Trips between two coordinate pairs for a cooperative; radio and radio2 are sent as two
     * separate integer fields.
     */
    @FormUrlEncoded
    @POST(Comunicacion.TRAYECTOS_URL_POST_PROD)
    Call<ResponseTrayecto> consultarTrayectos(@Field("id_cooperativa") int id_cooperativa,
                                              @Field("latitud1") double latitud1,
                                              @Field("longitud1") double longitud1,
                                              @Field("latitud2") double latitud2,
                                              @Field("longitud2") double longitud2,
                                              @Field("radio") int radio,
                                              @Field("radio2") int radio2);

    /**
     * Route points as a bare list, for one cooperative.
     */
    @FormUrlEncoded
    @POST(Comunicacion.GRAFICAR_RUTA_URL_POST_PROD)
    Call<List<PuntoRuta>> consultarPuntosRuta(@Field("id_cooperativa") int id_cooperativa);

    /**
     * Stops of a single route.
     */
    @FormUrlEncoded
    @POST(Comunicacion.ESTACIONES_RUTA_URL_POST_PROD)
    Call<ResponseEstacion> consultarParadasRuta(@Field("id_ruta") int id_ruta);

    /**
     * Stops of a cooperative within radio of one point.
     */
    @FormUrlEncoded
    @POST(Comunicacion.ESTACIONES_CERCANAS_URL_POST_PROD)
    Call<ResponseEstacion> consultarParadasCercanas(@Field("id_cooperativa") int id_cooperativa,
                                                    @Field("latitud") double latitud,
                                                    @Field("longitud") double longitud,
                                                    @Field("radio") int radio);

    /**
     * Departure times of one route.
     */
    @FormUrlEncoded
    @POST(Comunicacion.HORARIOS_RUTA_URL_POST_PROD)
    Call<ResponseHorario> consultarHorariosRuta(@Field("id_ruta") int id_ruta);
}
