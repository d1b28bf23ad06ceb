/*
 * Tests the ConsultarBus screen opened from the navigation menu. A plate is typed and sent; then
 * either the bus details panel appears or an answer dialog shows, and once a bus is found, a
 * complaint form is checked before sending. Server answers are read from the latest Robolectric
 * dialog through respuesta, while local refusals are read as toasts. A refusal is told apart from
 * a send because the count of shown dialogs stays the same.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solnevel.siutungurahua.Clase.ConsultarBus;
import com.solnevel.siutungurahua.Util.Comunicacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ConsultarBus, a bus by plate and a complaint about it. */
@RunWith(RobolectricTestRunner.class)
public class ConsultarBusTest extends PruebaApp {

    /** Message of the app's answer dialog on screen, null while none shows. */
    static String respuesta() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts, so a dismissed answer reads as null and the next wait
        // starts over.
        if (!(d instanceof AlertDialog) || !d.isShowing()) {
            return null;
        }
        // The message text lives in the dialog's platform view with the android.R.id.message id.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    /**
     * Opens the screen fresh on each call and sends the plate straight away; the caller waits for
     * the result.
     */
    private ConsultarBus buscar(String placa) {
        ConsultarBus bus = abrirDesdeMenu(R.id.nav_linea, ConsultarBus.class);
        escribir(bus, R.id.edit_placa, placa);
        bus.findViewById(R.id.btn_consultar).performClick();
        return bus;
    }

    @Test
    public void busPorPlacaYDenuncia() {
        ConsultarBus bus = buscar("AAA-1101");
        View info = bus.findViewById(R.id.cont_informacion);
        assertTrue(esperar(() -> info.getVisibility() == View.VISIBLE));
        assertEquals("AAA-1101", ((TextView) bus.findViewById(R.id.txt_registro)).getText().toString());
        // Only the start of the location text is checked.
        assertTrue(((TextView) bus.findViewById(R.id.txt_ubicacion)).getText().toString().startsWith("Ubicación: -4.0"));

        escribir(bus, R.id.edit_cedula, "1710034065");
        escribir(bus, R.id.edit_correo, "juan.perez@correo.com");
        escribir(bus, R.id.edit_denuncia, "Exceso de velocidad");
        bus.findViewById(R.id.btn_enviar_denuncia).performClick();
        // The complaint's answer comes as a dialog, while the refusals in
        // denunciaNoValidaNoSeEnvia come as toasts.
        assertTrue(esperar(() -> respuesta() != null));
        assertEquals("Su denuncia sobre el bus AAA-1101 fue registrada.", respuesta());
    }

    @Test
    public void sinBusSeMuestraLaRespuestaOElAviso() {
        ConsultarBus bus = buscar("ZZZ-9999");
        assertTrue(esperar(() -> respuesta() != null));
        assertEquals("No hay un bus con la placa ZZZ-9999", respuesta());
        assertEquals(View.GONE, bus.findViewById(R.id.cont_informacion).getVisibility());

        // A failed request (nothing listens there) shows the connection notice.
        ShadowDialog.getLatestDialog().dismiss();
        // urlServer is a static field, and changing it sends this screen's next request to a port
        // where nothing answers.
        Comunicacion.urlServer = "http://127.0.0.1:9/";
        bus.findViewById(R.id.btn_consultar).performClick();
        assertTrue(esperar(() -> respuesta() != null));
        assertEquals("No se pudo realizar la consulta, revise su conexión e intente nuevamente.", respuesta());

        // An empty plate is refused before sending.
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog count taken before and after shows that the blank plate, made only of spaces,
        // sent no request that could answer with a dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();
        escribir(bus, R.id.edit_placa, "  ");
        bus.findViewById(R.id.btn_consultar).performClick();
        assertEquals("Ingrese la placa del bus", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void denunciaNoValidaNoSeEnvia() {
        ConsultarBus bus = buscar("AAA-1201");
        assertTrue(esperar(() -> bus.findViewById(R.id.cont_informacion).getVisibility() == View.VISIBLE));
        int dialogos = ShadowDialog.getShownDialogs().size();
        // Each row changes one field of a valid complaint; the cédula rows cover a wrong last
        // digit, nine digits, and 2222222222, which verificarCedula refuses.
        String[][] casos = {
                // cedula, correo, denuncia, toast
                {"1710034065", "juan@correo.com", " ", "Complete todos los campos"},
                {"1710034066", "juan@correo.com", "Maltrato", "Cédula no válida"},
                {"171003406", "juan@correo.com", "Maltrato", "Cédula no válida"},
                {"2222222222", "juan@correo.com", "Maltrato", "Cédula no válida"},
                {"1710034065", "juan@correo", "Maltrato", "Correo no válido"},
        };
        for (String[] c : casos) {
            escribir(bus, R.id.edit_cedula, c[0]);
            escribir(bus, R.id.edit_correo, c[1]);
            escribir(bus, R.id.edit_denuncia, c[2]);
            bus.findViewById(R.id.btn_enviar_denuncia).performClick();
            // The assertion messages carry the row's inputs, so a failure shows which case broke.
            assertEquals(c[0] + " " + c[1], c[3], ShadowToast.getTextOfLatestToast());
            // The dialog count never grows, so none of these cases sent the complaint.
            assertEquals("sent: " + c[0] + " " + c[1], dialogos, ShadowDialog.getShownDialogs().size());
        }
    }
}
