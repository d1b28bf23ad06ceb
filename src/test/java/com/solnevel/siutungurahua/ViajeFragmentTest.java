/*
 * Drives the Viaje tab of MapActivity as a user would. A simulated GPS location fills the origin,
 * map drags followed by a lifted finger pick street corners, and the origin and destination
 * buttons fix them. The fragment then lists trayectos in a ViewPager and draws them on the
 * GoogleMap. Every test starts through abrirViaje, directly or via buscarTrayectos, which sets
 * controlador, viaje and mapa, and cerrarApp closes the activity afterwards. Results are read back
 * as sorted "snippet@lat,lon" strings for markers of a given title and as "lat,lon ..." strings
 * for polylines, so whole lists can be compared.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Clase.ViajeFragment;
import com.solnevel.siutungurahua.Modelo.DatosDireccion;
import com.solnevel.siutungurahua.Presenter.DireccionPresenter;
import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The Viaje tab (ViajeFragment), its trayectos and the steps of the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class ViajeFragmentTest extends PruebaApp {

    /**
     * Set by abrirViaje, which every test reaches; cerrarApp depends on it.
     */
    private ActivityController<MapActivity> controlador;

    /**
     * Line name shown on the pages; pagina finds a trayecto's page by this text.
     */
    private static final String L11 = "Los Olivos - El Mirador";
    /**
     * Written in the string forms that marcadores and trazos build, with coordinates as Java's
     * double-to-string prints them.
     */
    private static final String BUS_1101 = "AAA-1101@-4.0185,-79.2055";
    private static final String PARADA_102 = "Calle Primera y Avenida del Parque@-4.015,-79.2055";
    private static final String PARADA_104 = "Calle Primera y Calle Independencia@-4.005,-79.2055";
    private static final String TRAZO_102_104 = "-4.015,-79.2055 -4.01,-79.2055 -4.005,-79.2055";

    private ViajeFragment viaje;
    private GoogleMap mapa;

    /** Starts the app on the Viaje tab; the GPS fix fills the origin. */
    private void abrirViaje() {
        controlador = abrirDesdeLanzador();
        MapActivity actividad = controlador.get();
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViajeFragment) {
                // If several ViajeFragments are present, the last one found is used.
                viaje = (ViajeFragment) f;
            }
        }
        ((MapView) vista(R.id.openmapview)).getMapAsync(g -> mapa = g);
        // Not asserted; if the map never arrives, the first use of mapa throws.
        esperar(() -> mapa != null);
        gps.simulateLocation(ubicacion(LAT, LON));
        // The street name of the simulated location, which appears only after the lookup answer
        // lands.
        assertTrue(esperar(() -> texto(R.id.txt_inicio).equals("Calle Primera y Avenida del Parque")));
    }

    /** The user drags the map to (lat, lon) and lifts the finger. */
    private void moverMapa(double lat, double lon) {
        // Moving the camera alone picks nothing; the ACTION_UP on the map view, as when a finger
        // lifts, is what the fragment reacts to.
        mapa.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        long t = SystemClock.uptimeMillis();
        vista(R.id.openmapview).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** Fixes the origin by moving the map next to stops 113 and 102, then the same for the destination. */
    private void elegirOrigenYDestino(double lat, double lon, String calles) {
        // -4.0150, -79.2075 is the corner expected on the next line, and the origin marker is
        // placed at that map centre.
        moverMapa(-4.0150, -79.2075);
        assertTrue(esperar(() -> texto(R.id.txt_inicio).equals("Avenida Central y Avenida del Parque")));
        vista(R.id.fabInicio).performClick();
        // The marker has no snippet, so string concatenation gives "null@...".
        assertEquals(List.of("null@-4.015,-79.2075"), marcadores("Mi posición actual"));
        // Once the origin is fixed, its button hides.
        assertEquals(View.GONE, vista(R.id.fabInicio).getVisibility());
        moverMapa(lat, lon);
        assertTrue(esperar(() -> texto(R.id.txt_destino).equals(calles)));
        vista(R.id.fabDestino).performClick();
    }

    /** Origin moved to the corner of stops 113/102, destination near stop 104: three trayectos. */
    private ViewPager buscarTrayectos() {
        abrirViaje();
        elegirOrigenYDestino(-4.0040, -79.2060, "Calle Primera y Calle Independencia");
        ViewPager paginas = (ViewPager) vista(R.id.viewpagerRuta);
        // Waits for three things: the pages, the trace of the preselected trayecto and its bus
        // marker.
        assertTrue(esperar(() -> paginas.getAdapter() != null && !mapa.getPolylines().isEmpty()
                && !marcadores("Bus").isEmpty()));
        return paginas;
    }

    private View vista(int id) {
        return viaje.getView().findViewById(id);
    }

    private String texto(int id) {
        return texto(viaje.getView(), id);
    }

    /** The page of the trayecto on the given line (measuring the pager builds its pages). */
    private static View pagina(ViewPager paginas, String linea) {
        // The pager only makes its page views when measured; 1000×300 is simply an exact size that
        // holds them.
        paginas.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Child order need not follow page order, so pages are matched by their line text.
        for (int i = 0; i < paginas.getChildCount(); i++) {
            if (texto(paginas.getChildAt(i), R.id.txt_linea).equals(linea)) {
                return paginas.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + linea);
    }

    /** "snippet@lat,lon" of the markers with the title, sorted. */
    private List<String> marcadores(String titulo) {
        // Sorting makes the result independent of the order in which markers were added.
        return mapa.getMarkers().stream().filter(m -> titulo.equals(m.getTitle()))
                .map(m -> m.getSnippet() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude)
                .sorted().collect(Collectors.toList());
    }

    /** The points "lat,lon lat,lon ..." of each polyline. */
    private List<String> trazos() {
        return mapa.getPolylines().stream().map(p -> p.getPoints().stream()
                .map(l -> l.latitude + "," + l.longitude).collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    /** The steps, laid out wide enough to hold them all. */
    private RecyclerView pasos() {
        RecyclerView pasos = (RecyclerView) vista(R.id.recyclerDireccion);
        // A RecyclerView only creates rows that fit its bounds; at 5000×500 every step becomes a
        // child, so getChildAt(i) is step i.
        pasos.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        pasos.layout(0, 0, 5000, 500);
        return pasos;
    }

    private static String paso(RecyclerView pasos, int i) {
        View fila = pasos.getChildAt(i);
        return texto(fila, R.id.txt_tipo_direccion) + ": " + texto(fila, R.id.txt_detalle_direccion);
    }

    private boolean pasosMostrados() {
        // isShown needs the container and all its parents visible, and the adapter check waits
        // until the steps are bound.
        return vista(R.id.cont_direccion).isShown() && ((RecyclerView) vista(R.id.recyclerDireccion)).getAdapter() != null;
    }

    @After
    public void cerrarApp() {
        // Stops the polling timers so that answers from one test do not land in the next.
        cerrar(controlador);
    }

    @Test
    public void origenYDestinoDesdeElMapaDanLosTrayectos() {
        ViewPager paginas = buscarTrayectos();
        assertEquals(3, paginas.getAdapter().getCount());
        assertEquals(View.VISIBLE, vista(R.id.cont_trayecto).getVisibility());
        View primera = pagina(paginas, L11);
        assertEquals("1", texto(primera, R.id.txt_codigo_linea));
        assertEquals("Calle Primera y Avenida del Parque", texto(primera, R.id.txt_estacion));
        assertEquals("222 m", texto(primera, R.id.txt_distancia_estacion));
        assertEquals("1 min. aprox.", texto(primera, R.id.txt_tiempo));
        assertEquals("8 min.", texto(primera, R.id.txt_tiempo_viaje));
        // the first trayecto preselected: its two stops, its trace 102 -> 104 on route 11 and its bus
        assertEquals(List.of("null@-4.004,-79.206"), marcadores("Mi destino"));
        assertEquals(List.of(PARADA_102, PARADA_104), marcadores("Parada"));
        assertEquals(List.of(TRAZO_102_104), trazos());
        assertEquals(List.of(BUS_1101), marcadores("Bus"));
    }

    @Test
    public void trayectoElegidoMuestraSusPasosYCerrarlosVuelveALosTrayectos() {
        ViewPager paginas = buscarTrayectos();
        // Clicking a page chooses its trayecto and swaps the trayecto panel for the steps.
        pagina(paginas, L11).performClick();
        assertTrue(esperar(this::pasosMostrados));
        assertEquals(View.GONE, vista(R.id.cont_trayecto).getVisibility());
        assertEquals(L11, texto(R.id.nombre_ruta));
        assertEquals("1 min.", texto(R.id.tiempo_arribo));
        RecyclerView pasos = pasos();
        assertEquals("Camine: Hasta la parada", paso(pasos, 0));
        assertEquals("Tome el bus: Suba en Calle Primera y Avenida del Parque y baje en Calle Primera y Calle Independencia", paso(pasos, 1));
        assertEquals("Camine: Hasta su destino", paso(pasos, 2));
        // the bus segment: its trace and every stop on it, in place of the trayecto's trace
        assertEquals(List.of(TRAZO_102_104), trazos());
        // The bus segment adds the intermediate stop at Calle Las Palmas to the two end stops.
        assertEquals(List.of(PARADA_102, PARADA_104, "Calle Primera y Calle Las Palmas@-4.01,-79.2055"), marcadores("Parada"));
        assertTrue(esperar(() -> marcadores("Bus").equals(List.of(BUS_1101))));

        // Closes the steps from the first step row.
        pasos.getChildAt(0).findViewById(R.id.img_cerrar).performClick();
        assertEquals(View.GONE, vista(R.id.cont_direccion).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.cont_trayecto).getVisibility());
        // The stops go straight back to the trayecto's two; the trace and bus are redrawn later,
        // which is why the next check waits.
        assertEquals(List.of(PARADA_102, PARADA_104), marcadores("Parada"));
        assertTrue(esperar(() -> trazos().equals(List.of(TRAZO_102_104))
                && marcadores("Bus").equals(List.of(BUS_1101))));
    }

    @Test
    public void otraPaginaMarcaSuTrayectoYLoConservaAlCerrarSusPasos() {
        abrirViaje();
        // destination near stop 202: route 21 from 113 first, then route 11 from 102 to 103
        elegirOrigenYDestino(-4.0100, -79.2015, "Calle Primera y Calle Las Palmas");
        ViewPager paginas = (ViewPager) vista(R.id.viewpagerRuta);
        assertTrue(esperar(() -> paginas.getAdapter() != null && !marcadores("Bus").isEmpty()));
        String parada103 = "Calle Primera y Calle Las Palmas@-4.01,-79.2055";
        String trazo = "-4.015,-79.2055 -4.01,-79.2055";

        // false means no scroll animation, so the page change takes effect at once.
        paginas.setCurrentItem(1, false);
        // The second page's trayecto: stops 102 and 103 and a shorter trace.
        assertEquals(List.of(PARADA_102, parada103), marcadores("Parada"));
        assertTrue(esperar(() -> marcadores("Bus").equals(List.of(BUS_1101)) && trazos().equals(List.of(trazo))));

        // the bus marker goes, so that the poll of the chosen trayecto shows when it lands
        mapa.getMarkers().stream().filter(m -> "Bus".equals(m.getTitle())).forEach(Marker::remove);
        pagina(paginas, L11).performClick();
        assertTrue(esperar(() -> pasosMostrados() && !marcadores("Bus").isEmpty()));
        assertEquals(List.of(BUS_1101), marcadores("Bus"));
        // Choosing a trayecto leaves the pager on the page it was chosen from.
        assertEquals(1, paginas.getCurrentItem());

        pasos().getChildAt(0).findViewById(R.id.img_cerrar).performClick();
        assertEquals(1, paginas.getCurrentItem());
        assertEquals(List.of(PARADA_102, parada103), marcadores("Parada"));
        assertTrue(esperar(() -> !marcadores("Bus").isEmpty()));
        assertEquals(List.of(BUS_1101), marcadores("Bus"));
    }

    @Test
    public void sinTrayectoMuestraElMensajeDelServicio() {
        abrirViaje();
        // A point far from every line, so the service answers with no trayecto.
        elegirOrigenYDestino(-4.0500, -79.2500, "Calle Primera y Calle Los Olivos");
        assertTrue(esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No hay una ruta de bus entre el origen y el destino elegidos.",
                ((TextView) dialogo.findViewById(R.id.txt_mensaje)).getText().toString());

        // Closing the message also clears the destination: the marker goes, the button returns and
        // the prompt text is restored.
        dialogo.findViewById(R.id.img_cerra).performClick();
        assertEquals(List.of(), marcadores("Mi destino"));
        assertEquals(View.VISIBLE, vista(R.id.fabDestino).getVisibility());
        assertEquals("Destino - Selecciona tu destino", texto(R.id.txt_destino));
    }

    @Test
    public void cerrarDestinoYOrigenVuelvenAElegirlos() throws Exception {
        ViewPager paginas = buscarTrayectos();
        // The third trayecto follows a different bus, AAA-2101.
        paginas.setCurrentItem(2, false);
        assertTrue(esperar(() -> marcadores("Bus").equals(List.of("AAA-2101@-4.015,-79.2085"))));
        vista(R.id.img_cerrar_destino).performClick();
        assertEquals("Destino - Selecciona tu destino", texto(R.id.txt_destino));
        assertEquals(View.GONE, vista(R.id.cont_trayecto).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.fabDestino).getVisibility());
        assertEquals(List.of(), marcadores("Mi destino"));
        assertEquals(List.of(), marcadores("Parada"));
        assertEquals(List.of(), marcadores("Bus"));
        assertEquals(List.of(), trazos());
        // the old trayecto's bus is no longer polled
        assertTrue(CercanaFragmentTest.sondeoParado(viaje));

        // a new destination, near stop 106: two trayectos, the first one preselected again
        moverMapa(-3.9950, -79.2055);
        // After the drag to -3.9950, -79.2055, the destination reads the corner near stop 106.
        assertTrue(esperar(() -> texto(R.id.txt_destino).equals("Avenida Central y Calle Los Cedros")));
        vista(R.id.fabDestino).performClick();
        assertTrue(esperar(() -> paginas.getAdapter().getCount() == 2 && !marcadores("Bus").isEmpty()));
        assertEquals(List.of(BUS_1101), marcadores("Bus"));

        // Closing the origin removes its marker, shows the origin button again and hides the
        // destination button.
        vista(R.id.img_cerrar_inicio).performClick();
        assertEquals(List.of(), marcadores("Mi posición actual"));
        assertEquals(View.VISIBLE, vista(R.id.fabInicio).getVisibility());
        assertEquals(View.GONE, vista(R.id.fabDestino).getVisibility());
        assertTrue(CercanaFragmentTest.sondeoParado(viaje));
    }

    @Test
    public void rastreoDelBusSinDatosTiempoCeroYSinPosicion() {
        ViewPager paginas = buscarTrayectos();
        pagina(paginas, L11).performClick();
        assertTrue(esperar(() -> pasosMostrados() && !marcadores("Bus").isEmpty()));

        // With no data in the answer, the fragment shows the notice and removes the bus marker.
        viaje.respuestaRastreoBusViaje(rastreo("{'e':1}"));
        assertEquals(View.VISIBLE, vista(R.id.txt_aviso_bus).getVisibility());
        assertEquals(List.of(), marcadores("Bus"));

        // A tiempo of 0 shows "--" and hides the "aprox." label, while the position still places
        // the marker.
        viaje.respuestaRastreoBusViaje(rastreo("{'e':1,'data':{'tiempo':0,'registro':'AAA-1101','latitud':-4.0185,'longitud':-79.2055}}"));
        assertEquals(View.GONE, vista(R.id.txt_aviso_bus).getVisibility());
        assertEquals("--", texto(R.id.tiempo_arribo));
        assertEquals(View.GONE, vista(R.id.txt_aprox).getVisibility());
        assertEquals(List.of(BUS_1101), marcadores("Bus"));

        // 300 s shows as "5 min." (300 / 60); a 0, 0 position places no marker, and the chosen
        // page's time updates too.
        viaje.respuestaRastreoBusViaje(rastreo("{'e':1,'data':{'tiempo':300,'latitud':0,'longitud':0}}"));
        assertEquals("5 min.", texto(R.id.tiempo_arribo));
        assertEquals(View.VISIBLE, vista(R.id.txt_aprox).getVisibility());
        assertEquals(List.of(), marcadores("Bus"));
        assertEquals("5 min. aprox.", texto(pagina(paginas, L11), R.id.txt_tiempo));
    }

    @Test
    public void direccionQueLlegaSinLaVistaDeLaPestanaSeDescarta() throws Exception {
        abrirViaje();
        // Reads the private fields by name: first the fragment's DireccionPresenter, then its
        // listener.
        DireccionPresenter.DireccionListner direccion = (DireccionPresenter.DireccionListner) CercanaFragmentTest
                .campo(CercanaFragmentTest.campo(viaje, "direccionPresenter"), "direccionListner");
        // The Paradas tab takes the Viaje page out of the pager; a street lookup on its way lands after.
        controlador.get().findViewById(R.id.btn_cercana).performClick();
        ViewPager pestanas = controlador.get().findViewById(R.id.container);
        // Up to 50 rounds of 20 ms idling plus computeScroll carry the pager's scroll forward
        // until it removes the Viaje page.
        for (int i = 0; i < 50 && viaje.getView() != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pestanas.computeScroll();
        }
        assertNull(viaje.getView());
        // Nothing is asserted afterwards, so the test passes as long as this late answer is
        // dropped without throwing.
        direccion.onResponseDireccion(new Gson().fromJson("{'st1':'Calle Primera','st2':'Isidro Ayora'}",
                DatosDireccion.class));
    }

    private static ResponseRastreoBusViaje rastreo(String json) {
        // Gson's fromJson parses leniently, which is what lets it accept the single-quoted JSON
        // these tests pass in.
        return new Gson().fromJson(json, ResponseRastreoBusViaje.class);
    }
}
