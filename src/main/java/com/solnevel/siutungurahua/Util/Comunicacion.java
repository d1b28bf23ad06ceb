/*
 * Holds the app's network addresses and one numeric setting as static members: server base URLs
 * and endpoint paths as constants, plus three fields that are not final and can be reassigned at
 * run time. Every endpoint path begins with a slash, while BASE_URL_PRODUCCION and BASE_URL_PROD
 * end without one, so joining a base and a path by plain concatenation gives exactly one
 * separator.
 */
package com.solnevel.siutungurahua.Util;

public class Comunicacion {
    /**
     * Unlike the BASE_URL constants, urlServer and urlServerDireccion end with a slash, so a path
     * appended to either must not begin with one or the result gets a double slash.
     */
    public static String urlServer = "http://203.0.113.26/";
    public static String urlServerDireccion = "http://geocoder.example:3000/";
    /**
     * Not final, so any code may overwrite it and every later reader sees the last value assigned.
     */
    public static int IDEMPRESA = 75;
    public static final String url = "https://api.mapbox.com/";
    //Produccion
    public static final String BASE_URL_PRODUCCION = "https://api-produccion.example";
    public static final String BASE_URL_PROD = "http://api-pruebas.example:8080";

    //Productivo
    public static final String RUTAS_CIUDAD_URL_POST_PROD = "/bus/trazadoRuta/rutasEmpresaTrazado";
    public static final String BUS_PROXIMO_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.ultimodatoskps/proximoVehiculo";
    public static final String BUS_INFORMACION_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.vehiculos/informacionEmpresa";
    public static final String VALIDACION_LISTA_RUTA = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.tablasempresas/tablasEmpresa";
    public static final String BUS_RASTREO = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.ultimodatoskps/posicion";
    public static final String SUGERENCIA_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.historic.comentariosiu/registrar";
    public static final String VIAJE_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.planificacionViaje/viaje2";
    public static final String DENUNCIA_URL_POST_PROD_DEP = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.historic.denuncias/registrar";
    public static final String TRAZADO_RUTA_ORIGEN_DESTINO= "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.planificacionViaje/trayectoTrazado";
    public static final String TRAYECTOS_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.planificacionViaje/trajectosEmpresa";
    public static final String GRAFICAR_RUTA_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.linearutas/trazado";
    public static final String BUS_RASTREO_PARADA = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.ultimodatoskps/vehiculoEstacionRut";
    public static final String ESTACIONES_RUTA_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.estacionrutas/listar";
    public static final String ESTACIONES_CERCANAS_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.estaciones/estacionRangoEmpresa";
    public static final String HORARIOS_RUTA_URL_POST_PROD = "/kbusrest/webresources/com.solnevel.kbus.rest.entities.logic.rutas/horariosRutas";
}
