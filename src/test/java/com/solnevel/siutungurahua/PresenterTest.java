package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnevel.siutungurahua.Modelo.DatosDireccion;
import com.solnevel.siutungurahua.Presenter.DireccionPresenter;
import com.solnevel.siutungurahua.Presenter.PresenterBusInformacion;
import com.solnevel.siutungurahua.Presenter.PresenterEstaciones;
import com.solnevel.siutungurahua.Presenter.PresenterHorario;
import com.solnevel.siutungurahua.Presenter.PresenterParadaRuta;
import com.solnevel.siutungurahua.Presenter.PresenterRutaCiudad;
import com.solnevel.siutungurahua.Presenter.PresenterValidacionListaRuta;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Response.ResponseRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRuta;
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
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the presenters hand their listeners when the call fails or the reply is not a 200. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest extends PruebaApp {

    private static final String NULO = "null";
    private final Map<String, Object> r = new HashMap<>();

    private void anotar(String clave, Object valor) {
        r.put(clave, valor == null ? NULO : valor);
    }

    /** Starts seven presenters against the given base URL (read when each presenter is built). */
    private void llamar(final String base) {
        Comunicacion.urlServer = base;
        Comunicacion.urlServerDireccion = base;
        new PresenterParadaRuta(x -> anotar("paradaRuta", x)).listaParadaRuta(11);
        new PresenterHorario(x -> anotar("horario", x)).listaHorario(11);
        new PresenterEstaciones(x -> anotar("estaciones", x)).listaParadas(75, LAT, LON, 500);
        new PresenterValidacionListaRuta(x -> anotar("validacion", x)).validacionListaRuta(75);
        new PresenterBusInformacion(x -> anotar("bus", x)).datosBusInformacion(75, "AAA-1101", true);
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
                retrofit = new Retrofit.Builder().baseUrl(base)
                        .addConverterFactory(GsonConverterFactory.create()).build();
            }
        }.listaRutaCiudad(75);
    }

    @Test
    public void llamadaFallida() throws Exception {
        int puerto;
        try (ServerSocket s = new ServerSocket(0)) {
            puerto = s.getLocalPort();
        }
        llamar("http://127.0.0.1:" + puerto + "/");
        assertTrue(esperar(() -> r.size() == 7));
        assertEquals(5, ((ResponseEstacion) r.get("paradaRuta")).getE());
        assertEquals(NULO, r.get("rutaError"));
        assertEquals("excepcion", r.get("direccion"));
        for (String k : new String[]{"horario", "estaciones", "validacion", "bus"}) {
            assertEquals(k, NULO, r.get(k));
        }
    }

    @Test
    public void respuestaDistintaDe200() throws Exception {
        final int[] codigo = {500};
        final AtomicInteger atendidas = new AtomicInteger();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", he -> {
            he.getRequestBody().readAllBytes();
            byte[] cuerpo = (he.getRequestURI().getPath().endsWith("tablasEmpresa") ? "[]" : "{}")
                    .getBytes(StandardCharsets.UTF_8);
            he.sendResponseHeaders(codigo[0], cuerpo.length);
            try (OutputStream os = he.getResponseBody()) {
                os.write(cuerpo);
            }
            atendidas.incrementAndGet();
        });
        servidor.start();
        try {
            String base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
            // 500: only the address presenter reports it; the others stay silent.
            llamar(base);
            assertTrue(esperar(() -> atendidas.get() == 7 && r.containsKey("direccion")));
            for (int i = 0; i < 15; i++) {
                esperar(() -> true);
                Thread.sleep(20);
            }
            assertEquals("excepcion", r.get("direccion"));
            assertEquals(1, r.size());

            // 201 with a body: delivered as null.
            r.clear();
            codigo[0] = 201;
            llamar(base);
            assertTrue(esperar(() -> r.size() == 7));
            for (String k : new String[]{"paradaRuta", "horario", "estaciones", "validacion", "bus", "ruta"}) {
                assertEquals(k, NULO, r.get(k));
            }
            assertTrue(r.get("direccion") instanceof DatosDireccion);
            assertNull(r.get("rutaError"));
        } finally {
            servidor.stop(0);
        }
    }
}
