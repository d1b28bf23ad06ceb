/*
 * Opens the Sugerencia screen from the drawer, types into its fields and presses send, then reads
 * the outcome through ConsultarBusTest's respuesta helper. One test sends to an HttpServer running
 * in this JVM and compares the decoded form bodies. They show that the location goes along with
 * the text: 0.0, 0.0 before any location arrives, then the simulated coordinates. The last test
 * checks that a blank suggestion stops at a toast without opening a dialog.
 */
package com.solnevel.siutungurahua;

import static com.solnevel.siutungurahua.ConsultarBusTest.escribir;
import static com.solnevel.siutungurahua.ConsultarBusTest.respuesta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnevel.siutungurahua.Clase.Sugerencia;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sugerencia, the text with the current location. */
@RunWith(RobolectricTestRunner.class)
public class SugerenciaTest extends PruebaApp {

    @Test
    public void sugerenciaConLaUbicacion() {
        Sugerencia sugerencia = abrirDesdeMenu(R.id.nav_sugerencias, Sugerencia.class);
        escribir(sugerencia, R.id.edit_sugerencia, "Mas buses en la noche");
        escribir(sugerencia, R.id.edit_direccion, "Calle Primera");
        sugerencia.findViewById(R.id.btn_enviar).performClick();
        assertTrue(esperar(() -> respuesta() != null));
        // Exact confirmation text returned by the server whose URL PruebaApp's set-up assigns.
        assertEquals("Gracias, su sugerencia fue registrada.", respuesta());
    }

    @Test
    public void seEnviaLaUbicacionActual() throws Exception {
        Sugerencia sugerencia = abrirDesdeMenu(R.id.nav_sugerencias, Sugerencia.class);
        // A server in this JVM that keeps the forms it receives, to read what was sent.
        List<String> formularios = new CopyOnWriteArrayList<>();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/", he -> {
            // Decoding lets the assertions compare plain text such as "Mas buses" rather than its
            // form-encoded form.
            formularios.add(URLDecoder.decode(new String(he.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), "UTF-8"));
            byte[] json = "{\"e\":1,\"msj\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            he.sendResponseHeaders(200, json.length);
            he.getResponseBody().write(json);
            he.close();
        });
        servidor.start();
        try {
            // Set after the screen is already open; that both forms reach this server shows the
            // URL is read at send time.
            Comunicacion.urlServer = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
            escribir(sugerencia, R.id.edit_sugerencia, "Mas buses");
            escribir(sugerencia, R.id.edit_direccion, "Calle Primera");
            // No fix yet: 0, 0.
            sugerencia.findViewById(R.id.btn_enviar).performClick();
            assertTrue(esperar(() -> respuesta() != null));
            // Closes the first answer's dialog before the second send.
            ShadowDialog.getLatestDialog().dismiss();
            // From here on the location manager reports LAT, LON, which the second form must
            // carry.
            gps.simulateLocation(ubicacion(LAT, LON));
            sugerencia.findViewById(R.id.btn_enviar).performClick();
            assertTrue(esperar(() -> respuesta() != null));
            assertEquals("ok", respuesta());
        } finally {
            servidor.stop(0);
        }
        // Checked after the server has stopped, so no further form can arrive.
        assertEquals(2, formularios.size());
        assertEquals("id_ciudades=75&id_usuarios=0&latitud=0.0&longitud=0.0&sugerencia=Mas buses"
                + "&direccion=Calle Primera", formularios.get(0));
        // The expected values use Java's double-to-string conversion, which gives
        // latitud=-4.014765 and longitud=-79.205271.
        assertEquals("id_ciudades=75&id_usuarios=0&latitud=" + LAT + "&longitud=" + LON
                + "&sugerencia=Mas buses&direccion=Calle Primera", formularios.get(1));
    }

    @Test
    public void textoVacioNoSeEnvia() {
        Sugerencia sugerencia = abrirDesdeMenu(R.id.nav_sugerencias, Sugerencia.class);
        // Number of dialogs shown before the send; an equal count afterwards means the send opened
        // none.
        int dialogos = ShadowDialog.getShownDialogs().size();
        // Spaces only, so the text must count as empty.
        escribir(sugerencia, R.id.edit_sugerencia, "   ");
        escribir(sugerencia, R.id.edit_direccion, "Calle Primera");
        sugerencia.findViewById(R.id.btn_enviar).performClick();
        assertEquals("Escriba su sugerencia", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }
}
