/*
 * Drives MapActivity from the launcher to the first route's first sub-route page, then checks the
 * Estaciones and HorarioRuta screens that the page's buttons start, and what PresenterPuntosRuta
 * hands its listener. botonDePagina returns the started intent, and each screen test builds the
 * activity from that intent. Each test then waits, via esperar, for data from the server whose URL
 * PruebaApp's set-up assigns. Pointing Comunicacion.urlServer at an address where the requests
 * fail makes both screens show AVISO and makes the presenter deliver null.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solnevel.siutungurahua.Clase.Estaciones;
import com.solnevel.siutungurahua.Clase.HorarioRuta;
import com.solnevel.siutungurahua.Clase.LineaFragment;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Modelo.PuntoRuta;
import com.solnevel.siutungurahua.Presenter.PresenterPuntosRuta;
import com.solnevel.siutungurahua.Util.Comunicacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The screens a sub-route page opens (Estaciones, HorarioRuta) and PresenterPuntosRuta. */
@RunWith(RobolectricTestRunner.class)
public class PantallasRutaTest extends PruebaApp {

    /**
     * Text both screens must show in their dialog when their query fails; it is compared whole, so
     * any change of wording breaks sinServidorAmbasPantallasAvisan.
     */
    private static final String AVISO =
            "No se pudo realizar la consulta, revise su conexión e intente nuevamente.";

    /** Rutas tab, first route picked, the given button of the first sub-route's page: the intent it starts. */
    private Intent botonDePagina(int boton) {
        MapActivity actividad = abrirDesdeLanzador().get();
        // The Rutas tab needs the route list loaded; without this wait the recycler below would
        // have no rows to click.
        assertTrue(esperar(() -> actividad.obtenerListaRuta(app).getListaRuta() != null));
        actividad.findViewById(R.id.btn_linea).performClick();
        View vista = null;
        // If several LineaFragments are present, the last one found is used; if there is none,
        // vista stays null and the recycler lookup throws.
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof LineaFragment) {
                vista = f.getView();
            }
        }
        RecyclerView rutas = vista.findViewById(R.id.recyclerRuta);
        // Lets the recycler lay out its rows, since findViewHolderForAdapterPosition returns null
        // for a row that is not yet bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rutas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_nombre_estacion).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager paginas = vista.findViewById(R.id.viewpagerrutaestacionhorario);
        // The pager's first child is taken as the first sub-route's page; boton is a view id
        // inside it.
        paginas.getChildAt(0).findViewById(boton).performClick();
        // Null if the click started nothing, which makes the callers' getComponent call throw.
        return shadowOf(actividad).getNextStartedActivity();
    }

    @Test
    public void estacionesDeLaSubRuta() {
        Intent intent = botonDePagina(R.id.cont_estaciones);
        assertEquals(Estaciones.class.getName(), intent.getComponent().getClassName());
        // getIntExtra falls back to 0, so this also fails when the extra is missing.
        assertEquals(11, intent.getIntExtra("idRuta", 0));

        // Building from the captured intent gives the screen the same extras that the page put
        // there.
        Estaciones estaciones = Robolectric.buildActivity(Estaciones.class, intent).setup().get();
        RecyclerView lista = estaciones.findViewById(R.id.recycler_estaciones);
        assertTrue(esperar(() -> lista.getAdapter() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(9, lista.getAdapter().getItemCount());
        assertEquals("Calle Primera y Calle Los Olivos", texto(lista.getChildAt(0), R.id.txt_nombre_estacion));
        assertEquals("Calle Primera y Avenida del Parque", texto(lista.getChildAt(1), R.id.txt_nombre_estacion));
        // The loading dialog has closed and no warning is showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void horarioDeLaSubRuta() {
        Intent intent = botonDePagina(R.id.cont_horario);
        assertEquals(HorarioRuta.class.getName(), intent.getComponent().getClassName());

        HorarioRuta horario = Robolectric.buildActivity(HorarioRuta.class, intent).setup().get();
        assertEquals("1", texto(horario.getWindow().getDecorView(), R.id.txt_codigo_ruta));
        assertEquals("Los Olivos - El Mirador", texto(horario.getWindow().getDecorView(), R.id.txt_nombre_ruta));
        // 0xFF1565C0 is #1565C0 with full alpha, which is the value a parsed "#RRGGBB" colour
        // takes.
        assertEquals(0xFF1565C0,
                ((ColorDrawable) horario.findViewById(R.id.cont_sentido).getBackground()).getColor());
        assertEquals(R.mipmap.bussubida, shadowOf(((ImageView) horario.findViewById(R.id.img_sentido))
                .getDrawable()).getCreatedFromResId());
        ListView lista = horario.findViewById(R.id.list_horario);
        assertTrue(esperar(() -> lista.getAdapter() != null));
        assertEquals(6, lista.getAdapter().getCount());
        assertEquals("05:45", lista.getAdapter().getItem(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sinServidorAmbasPantallasAvisan() {
        // Set before each screen is built, because the URL is read when its presenter is made; the
        // test relies on the request to this address failing.
        Comunicacion.urlServer = "http://127.0.0.1:9/";
        Robolectric.buildActivity(Estaciones.class,
                new Intent(app, Estaciones.class).putExtra("idRuta", 11)).setup();
        assertTrue(esperar(() -> mensajeDelDialogo().equals(AVISO)));

        // Drops the first screen's dialog, so the second wait only passes on HorarioRuta's own
        // warning.
        ShadowDialog.reset();
        Robolectric.buildActivity(HorarioRuta.class, new Intent(app, HorarioRuta.class)
                .putExtra("idRuta", 11).putExtra("codigoRuta", "1").putExtra("nombreRuta", "X")
                .putExtra("colorRuta", "#1565C0").putExtra("sentidoRuta", 1)).setup();
        assertTrue(esperar(() -> mensajeDelDialogo().equals(AVISO)));
    }

    /**
     * Returns "" rather than null when no dialog is showing, so the equals calls inside esperar
     * never throw while waiting.
     */
    private static String mensajeDelDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView mensaje = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return mensaje == null ? "" : mensaje.getText().toString();
    }

    @Test
    public void puntosDeRuta() {
        List<List<PuntoRuta>> respuestas = new ArrayList<>();
        // Each answer is appended, so the list size counts the answers: 1 after the first call, 2
        // after the second.
        new PresenterPuntosRuta(respuestas::add).listaPuntosRuta(Comunicacion.IDEMPRESA);
        assertTrue(esperar(() -> respuestas.size() == 1));
        assertEquals(40, respuestas.get(0).size());

        Comunicacion.urlServer = "http://127.0.0.1:9/";
        new PresenterPuntosRuta(respuestas::add).listaPuntosRuta(Comunicacion.IDEMPRESA);
        assertTrue(esperar(() -> respuestas.size() == 2));
        // A failed call hands the listener null, not an empty list.
        assertNull(respuestas.get(1));
    }
}
