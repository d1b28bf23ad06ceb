/*
 * Checks what every presenter hands its listener when its request fails outright or gets a reply
 * other than 200. llamar points both Comunicacion URLs at one base and starts all the presenters;
 * each listener records its answer in r under its own key through anotar. The tests wait until r
 * holds LLAMADAS keys and then compare the values. llamadaFallida uses a local port with nothing
 * listening, while respuestaDistintaDe200 runs a JDK HttpServer in this JVM whose status code the
 * test changes between rounds.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnevel.siutungurahua.Modelo.DatosDireccion;
import com.solnevel.siutungurahua.Presenter.DireccionPresenter;
import com.solnevel.siutungurahua.Modelo.Denuncia;
import com.solnevel.siutungurahua.Presenter.PresenterBusInformacion;
import com.solnevel.siutungurahua.Presenter.PresenterDenuncia;
import com.solnevel.siutungurahua.Presenter.PresenterEstaciones;
import com.solnevel.siutungurahua.Presenter.PresenterHorario;
import com.solnevel.siutungurahua.Presenter.PresenterParadaRuta;
import com.solnevel.siutungurahua.Presenter.PresenterProximoBus;
import com.solnevel.siutungurahua.Presenter.PresenterPuntosRuta;
import com.solnevel.siutungurahua.Presenter.PresenterRastreoBus;
import com.solnevel.siutungurahua.Presenter.PresenterRastreoBusViaje;
import com.solnevel.siutungurahua.Presenter.PresenterRutaCiudad;
import com.solnevel.siutungurahua.Presenter.PresenterSugerencia;
import com.solnevel.siutungurahua.Presenter.PresenterTrayecto;
import com.solnevel.siutungurahua.Presenter.PresenterTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Presenter.PresenterValidacionListaRuta;
import com.solnevel.siutungurahua.Presenter.PresenterViaje;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Response.ResponseRuta;
import com.solnevel.siutungurahua.Response.ResponseTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the presenters hand their listeners when the call fails or the reply is not a 200. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest extends PruebaApp {

    /**
     * Marker for a null answer: r.get returns null both for a stored null and for a missing key,
     * and this string keeps the two apart.
     */
    private static final String NULO = "null";
    /** The presenters that llamar starts; each answers once. */
    private static final int LLAMADAS = 16;
    /** The listeners that get null both for a failed call and for any reply that is not a 200. */
    private static final String[] NULOS = {"horario", "estaciones", "validacion", "bus", "denuncia",
            "proximoBus", "puntosRuta", "rastreoBus", "rastreoBusViaje", "sugerencia", "trayecto",
            "trazado", "viaje"};
    /**
     * Maps each listener key, plus a separate key for some error paths, to what that listener
     * received; it is cleared between rounds.
     */
    private final Map<String, Object> r = new HashMap<>();

    private void anotar(String clave, Object valor) {
        // A second answer under the same key replaces the first and does not raise r.size(), so
        // the LLAMADAS wait counts keys, not calls.
        r.put(clave, valor == null ? NULO : valor);
    }

    /** Starts the presenters against the given base URL (read when each presenter is built). */
    private void llamar(final String base) {
        // Both URLs are set, so DireccionPresenter's lookups reach the same base as the other
        // presenters.
        Comunicacion.urlServer = base;
        Comunicacion.urlServerDireccion = base;
        new PresenterParadaRuta(x -> anotar("paradaRuta", x)).listaParadaRuta(11);
        new PresenterHorario(x -> anotar("horario", x)).listaHorario(11);
        new PresenterEstaciones(x -> anotar("estaciones", x)).listaParadas(75, LAT, LON, 500);
        new PresenterValidacionListaRuta(x -> anotar("validacion", x)).validacionListaRuta(75);
        new PresenterBusInformacion(x -> anotar("bus", x)).datosBusInformacion(75, "AAA-1101", true);
        new PresenterDenuncia(x -> anotar("denuncia", x)).enviarDenucia(new Denuncia());
        new PresenterProximoBus(x -> anotar("proximoBus", x)).listaProximoBus(102);
        new PresenterPuntosRuta(x -> anotar("puntosRuta", x)).listaPuntosRuta(11);
        new PresenterRastreoBus(x -> anotar("rastreoBus", x)).rastreoBus(11);
        new PresenterRastreoBusViaje(x -> anotar("rastreoBusViaje", x)).rastreoBusViaje(102, 11);
        new PresenterSugerencia(x -> anotar("sugerencia", x)).enviarSugerencia(1, 0, "-4.0", "-79.2", "Más buses", "");
        new PresenterTrayecto(x -> anotar("trayecto", x)).listaTrayecto(75, LAT, LON, LAT, LON, 500, 500);
        new PresenterViaje(x -> anotar("viaje", x)).listaViaje(11, 11, 102, 104, LAT, LON, LAT, LON);
        // errorTrazadoOrigenDestino writes a different key; the tests expect "trazado" to be NULO,
        // which means the response method was called with null.
        new PresenterTrazadoOrigenDestino(new OnComunicacionTrazadoOrigenDestino() {
            public void respuestaTrazadoOrigenDestino(ResponseTrazadoOrigenDestino x) {
                anotar("trazado", x);
            }

            public void errorTrazadoOrigenDestino() {
                anotar("trazadoError", "error");
            }
        }).trazadoOrigenDestino(11, 102, 104, 11);
        // onException and onResponseDireccion share the key "direccion", so the stored value tells
        // which one ran: "excepcion" or a DatosDireccion.
        new DireccionPresenter(new DireccionPresenter.DireccionListner() {
            public void onResponseDireccion(DatosDireccion d) {
                anotar("direccion", d);
            }

            public void onException() {
                anotar("direccion", "excepcion");
            }

            public void onError(String error) {
                anotar("direccionError", error);
            }
        }).obtenerDireccion(LAT, LON);
        // The route-list host is fixed in PresenterRutaCiudad: its client is pointed at base here.
        new PresenterRutaCiudad(new OnComunicacionRuta() {
            public void respuestaRuta(ResponseRuta response) {
                anotar("ruta", response);
            }

            public void onError(String msg) {
                anotar("rutaError", msg);
            }
        }) {
            {
                // The instance initializer runs after PresenterRutaCiudad's constructor, so this
                // client replaces whatever that constructor left in retrofit before
                // listaRutaCiudad is called.
                retrofit = new Retrofit.Builder().baseUrl(base)
                        .addConverterFactory(GsonConverterFactory.create()).build();
            }
        }.listaRutaCiudad(75);
    }

    @Test
    public void llamadaFallida() throws Exception {
        int puerto;
        // Port 0 picks a free port; closing the socket at once leaves that port with no listener,
        // so every request is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        llamar("http://127.0.0.1:" + puerto + "/");
        assertTrue(esperar(() -> r.size() == LLAMADAS));
        // PresenterParadaRuta answers a refused call with a ResponseEstacion whose e is 5, not
        // with null.
        assertEquals(5, ((ResponseEstacion) r.get("paradaRuta")).getE());
        // The route list reports the failure through onError, with a null message.
        assertEquals(NULO, r.get("rutaError"));
        assertEquals("excepcion", r.get("direccion"));
        for (String k : NULOS) {
            assertEquals(k, NULO, r.get(k));
        }
    }

    @Test
    public void respuestaDistintaDe200() throws Exception {
        // An array, so the handler lambda sees the code that the test changes between rounds.
        final int[] codigo = {500};
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", he -> {
            // The request body is read before replying.
            he.getRequestBody().readAllBytes();
            // Paths ending in tablasEmpresa get a JSON array and all others get an object, so each
            // converter receives a body of the shape it parses.
            byte[] cuerpo = (he.getRequestURI().getPath().endsWith("tablasEmpresa") ? "[]" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            he.sendResponseHeaders(codigo[0], cuerpo.length);
            try (OutputStream os = he.getResponseBody()) {
                os.write(cuerpo);
            }
        });
        servidor.start();
        try {
            String base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
            // 500: every listener hears of it, as of a failed call.
            llamar(base);
            assertTrue(esperar(() -> r.size() == LLAMADAS));
            assertEquals("excepcion", r.get("direccion"));
            // With a 500, PresenterParadaRuta delivers null, unlike the e of 5 it gives on a
            // refused connection.
            assertEquals(NULO, r.get("paradaRuta"));
            assertEquals(NULO, r.get("rutaError"));
            for (String k : NULOS) {
                assertEquals(k, NULO, r.get(k));
            }

            // 201 with a body: delivered as null.
            r.clear();
            // 201 is a success code other than 200; the presenters that test for 200 must still
            // deliver null.
            codigo[0] = 201;
            llamar(base);
            assertTrue(esperar(() -> r.size() == LLAMADAS));
            assertEquals(NULO, r.get("paradaRuta"));
            assertEquals(NULO, r.get("ruta"));
            for (String k : NULOS) {
                assertEquals(k, NULO, r.get(k));
            }
            // DireccionPresenter alone turns the "{}" of a 201 into a DatosDireccion, and the
            // route list answers through respuestaRuta with null rather than through onError.
            assertTrue(r.get("direccion") instanceof DatosDireccion);
            assertNull(r.get("rutaError"));
        } finally {
            // Stops at once, and runs even when an assertion fails, so the port is released.
            servidor.stop(0);
        }
    }
}
