/*
 * Robolectric tests for the route tab of MapActivity: the route list and its expandable sub-route
 * rows, the search filter, drawing a chosen route and its buses on the map, the pager of
 * sub-routes, and the adapter of stored routes. Most tests start with abrirRutas, which opens the
 * activity, waits for the route list to be stored, switches to the tab and puts the LineaFragment,
 * its view and its GoogleMap into the fields. The helpers then read rows, markers and polylines
 * from those fields. Row lookups idle the main looper for 300 ms first so the lists are laid out,
 * and map markers are grouped by their exact title. Names, colours, point counts and plates are
 * fixed values the tests expect from the route data the app receives.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.solnevel.siutungurahua.Adaptador.AdaptadorRutaEstacionHorario;
import com.solnevel.siutungurahua.Clase.LineaFragment;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Modelo.RutaAux;
import com.solnevel.siutungurahua.Response.ResponseRastreoBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Rutas tab: the route list, its filter, a route on the map with its buses; the stored
 * routes through AdaptadorRutaEstacionHorario.
 */
@RunWith(RobolectricTestRunner.class)
public class LineaFragmentTest extends PruebaApp {

    /**
     * The tab's fragment, picked out of the activity's fragments after the Rutas button is
     * clicked; set by abrirRutas and used later for direct calls such as respuestaRastreoBus.
     */
    private LineaFragment linea;
    private View vista;
    /**
     * Set asynchronously by the getMapAsync callback; abrirRutas waits until it is non-null before
     * any test reads markers or polylines.
     */
    private GoogleMap mapa;

    /**
     * Kept so rutaEnElMapaConSusBusesYSubRutas can later drive the same activity through pause,
     * stop and destroy.
     */
    private ActivityController<MapActivity> controlador;

    /** MapActivity after the route-list sync, switched to the Rutas tab. */
    private void abrirRutas() {
        controlador = abrirDesdeLanzador();
        MapActivity actividad = controlador.get();
        // The tab button is clicked only once the stored route list exists, because the tab's list
        // shows those routes.
        assertTrue(esperar(() -> actividad.obtenerListaRuta(app).getListaRuta() != null));
        actividad.findViewById(R.id.btn_linea).performClick();
        // If more than one LineaFragment were present, the last one in the manager's list would be
        // kept.
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof LineaFragment) {
                linea = (LineaFragment) f;
            }
        }
        vista = linea.getView();
        ((MapView) vista.findViewById(R.id.openmapview)).getMapAsync(m -> mapa = m);
        // Waits for both the map and exactly two route rows; the other helpers and tests assume
        // these two rows.
        assertTrue(esperar(() -> mapa != null && filas(R.id.recyclerRuta).size() == 2));
    }

    /** Lays out and returns the rows of a list. */
    private List<View> filas(int id) {
        return filas((RecyclerView) vista.findViewById(id));
    }

    /**
     * The 300 ms idle lets the adapter bind its rows; a position whose holder is not laid out adds
     * null, so the returned size always equals the adapter's item count.
     */
    private static List<View> filas(RecyclerView lista) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        List<View> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(i);
            filas.add(vh == null ? null : vh.itemView);
        }
        return filas;
    }

    private List<String> nombresRutas() {
        List<String> nombres = new ArrayList<>();
        // Each row's name comes from txt_nombre_estacion; a row that is not laid out would be null
        // and fail here.
        for (View fila : filas(R.id.recyclerRuta)) {
            nombres.add(texto(fila, R.id.txt_nombre_estacion));
        }
        return nombres;
    }

    /**
     * Matching is on the exact title, so "Inicio de ruta ida" and "Fin ruta ida" are separate
     * groups; markers with a null title never match because equals is called on titulo.
     */
    private List<Marker> marcadores(String titulo) {
        List<Marker> lista = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            if (titulo.equals(m.getTitle())) {
                lista.add(m);
            }
        }
        return lista;
    }

    private List<String> snippets(String titulo) {
        List<String> lista = new ArrayList<>();
        for (Marker m : marcadores(titulo)) {
            lista.add(m.getSnippet());
        }
        return lista;
    }

    /**
     * Only sets the text; the filter's result is seen once a row helper idles the looper
     * afterwards.
     */
    private void buscar(String texto) {
        ((EditText) vista.findViewById(R.id.edit_buscador)).setText(texto);
    }

    /** The pager page of the named sub-route. */
    private View pagina(String nombre) {
        // Only the pager's attached child views are searched, so a page that is not yet created is
        // not found and the AssertionError is thrown.
        ViewPager paginas = vista.findViewById(R.id.viewpagerrutaestacionhorario);
        for (int i = 0; i < paginas.getChildCount(); i++) {
            if (texto(paginas.getChildAt(i), R.id.txt_nombre_ruta).equals(nombre)) {
                return paginas.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + nombre);
    }

    private int visible(int id) {
        return vista.findViewById(id).getVisibility();
    }

    /** The polylines on the map as colour -> number of points, outbound first. */
    private void assertLineas(String colorIda, int puntosIda, String colorVuelta, int puntosVuelta) {
        // Relies on the map's polyline order: index 0 is the outbound line and index 1 the return
        // line, and there must be exactly two.
        List<Polyline> lineas = mapa.getPolylines();
        assertEquals(2, lineas.size());
        assertEquals(Color.parseColor(colorIda), lineas.get(0).getColor());
        assertEquals(puntosIda, lineas.get(0).getPoints().size());
        assertEquals(Color.parseColor(colorVuelta), lineas.get(1).getColor());
        assertEquals(puntosVuelta, lineas.get(1).getPoints().size());
    }

    @Test
    public void listaDeRutasConSusSubRutas() {
        abrirRutas();
        // The rows keep the order of the stored routes.
        assertEquals(Arrays.asList("Los Olivos - El Mirador", "Circuito del Parque"), nombresRutas());

        View ruta1 = filas(R.id.recyclerRuta).get(0);
        // The expand icon opens the details section that holds the nested sub-route list.
        ruta1.findViewById(R.id.imageViewExpand).performClick();
        List<View> subRutas = filas((RecyclerView) ruta1.findViewById(R.id.recyclerSubRuta));
        assertEquals(View.VISIBLE, ruta1.findViewById(R.id.linearLayoutDetails).getVisibility());
        assertEquals(2, subRutas.size());
        assertEquals("El Mirador - Los Olivos", texto(subRutas.get(1), R.id.txt_nombre_estacion));
        // The sub-route row shows "1" in txt_linea, the same code the first route has in the
        // stored list.
        assertEquals("1", texto(subRutas.get(1), R.id.txt_linea));

        // A second click collapses the details; the extra 300 ms idle lets the change finish
        // before visibility is checked.
        ruta1.findViewById(R.id.imageViewExpand).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, ruta1.findViewById(R.id.linearLayoutDetails).getVisibility());
    }

    @Test
    public void rutasConEstacionesYHorario() {
        MapActivity actividad = abrirDesdeLanzador().get();
        assertTrue(esperar(() -> actividad.obtenerListaRuta(app).getListaRuta() != null));
        // A copy of the stored list, so adding a third route here does not touch the stored one.
        List<RutaAux> rutas = new ArrayList<>(actividad.obtenerListaRuta(app).getListaRuta());
        // A route with only a code and a colour; its row shows "NO DISPONIBLE" as the name, as
        // checked below.
        rutas.add(new Gson().fromJson("{\"codigo\":\"3\",\"color\":\"#2E7D32\"}", RutaAux.class));
        List<String> toques = new ArrayList<>();
        RecyclerView lista = new RecyclerView(actividad);
        lista.setLayoutManager(new LinearLayoutManager(actividad));
        // Each of the four callbacks records which part of a row was tapped and the route code, so
        // the test can check that each view is wired to its own callback.
        lista.setAdapter(new AdaptadorRutaEstacionHorario(actividad, rutas,
                r -> toques.add("ruta " + r.getCodigo()), r -> toques.add("estaciones " + r.getCodigo()),
                r -> toques.add("horario " + r.getCodigo()), r -> toques.add("cerrar " + r.getCodigo())));
        // The list has to be attached to the window to be laid out before filas reads its three
        // rows.
        actividad.addContentView(lista, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        List<View> filas = filas(lista);
        assertEquals(3, filas.size());
        String[][] esperado = {{"1", "Los Olivos - El Mirador", "#1565C0"},
                {"2", "Circuito del Parque", "#C62828"}, {"3", "NO DISPONIBLE", "#2E7D32"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(esperado[i][0], texto(filas.get(i), R.id.txt_linea));
            assertEquals(esperado[i][1], texto(filas.get(i), R.id.txt_nombre_ruta));
            // The row's colour is read as the ColorDrawable background of txt_linea and compared
            // with the route's colour string parsed the same way.
            assertEquals(Color.parseColor(esperado[i][2]),
                    ((ColorDrawable) filas.get(i).findViewById(R.id.txt_linea).getBackground()).getColor());
        }
        // Name, stations, schedule and close are tapped on the second row only; each must fire
        // once with code 2, in this order.
        for (int id : new int[]{R.id.txt_nombre_ruta, R.id.cont_estaciones, R.id.cont_horario, R.id.img_cerrar}) {
            filas.get(1).findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("ruta 2", "estaciones 2", "horario 2", "cerrar 2"), toques);
    }

    @Test
    public void filtroDeRutas() {
        abrirRutas();
        // Matching ignores case and finds substrings: "CIRCUITO" keeps one route, "olivos - el"
        // the other, "tranvia" none, and an empty text brings both back in their first order.
        buscar("CIRCUITO");
        assertEquals(Arrays.asList("Circuito del Parque"), nombresRutas());
        buscar("olivos - el");
        assertEquals(Arrays.asList("Los Olivos - El Mirador"), nombresRutas());
        buscar("tranvia");
        assertEquals(0, nombresRutas().size());
        buscar("");
        assertEquals(Arrays.asList("Los Olivos - El Mirador", "Circuito del Parque"), nombresRutas());
    }

    @Test
    public void rutaEnElMapaConSusBusesYSubRutas() throws Exception {
        abrirRutas();
        // Tapping a route's name shows the map and the pager and hides the search box.
        filas(R.id.recyclerRuta).get(0).findViewById(R.id.txt_nombre_estacion).performClick();
        assertEquals(View.VISIBLE, visible(R.id.openmapview));
        assertEquals(View.VISIBLE, visible(R.id.viewpagerrutaestacionhorario));
        assertEquals(View.GONE, visible(R.id.cont_buscador));

        // Sub-route 11: outbound in its colour, return in colorV, its stops and the leg markers.
        assertLineas("#1565C0", 6, "#64B5F6", 8);
        // The first sub-route has nine stop markers, and the first of them carries a street-corner
        // text as its snippet.
        assertEquals(9, marcadores("Parada").size());
        assertEquals("Calle Primera y Calle Los Olivos", snippets("Parada").get(0));
        // Outbound starts where the return ends and the return starts where the outbound ends, at
        // the same two points.
        assertEquals(new LatLng(-4.02, -79.2055), marcadores("Inicio de ruta ida").get(0).getPosition());
        assertEquals(new LatLng(-3.995, -79.2055), marcadores("Fin ruta ida").get(0).getPosition());
        assertEquals(new LatLng(-3.995, -79.2055), marcadores("Inicio de ruta vuelta").get(0).getPosition());
        assertEquals(new LatLng(-4.02, -79.2055), marcadores("Fin ruta vuelta").get(0).getPosition());
        // Bus markers come later from polling, hence the wait; their snippets are the plates.
        assertTrue(esperar(() -> snippets("Bus").equals(Arrays.asList("AAA-1101", "AAA-1102"))));

        // The pager has a page per sub-route; the second page redraws with sub-route 12.
        ViewPager paginas = vista.findViewById(R.id.viewpagerrutaestacionhorario);
        assertEquals(2, paginas.getAdapter().getCount());
        // Changing the page redraws at once with the second sub-route's colours, stops and start
        // point.
        paginas.setCurrentItem(1);
        assertLineas("#0D47A1", 6, "#90CAF9", 8);
        assertEquals(8, marcadores("Parada").size());
        // Exactly one outbound start marker, so the previous sub-route's markers were removed and
        // not kept beside the new ones.
        assertEquals(1, marcadores("Inicio de ruta ida").size());
        assertEquals(new LatLng(-3.995, -79.2035), marcadores("Inicio de ruta ida").get(0).getPosition());
        assertTrue(esperar(() -> snippets("Bus").equals(Arrays.asList("AAA-1201"))));

        // Close goes back to the list.
        pagina("El Mirador - Los Olivos").findViewById(R.id.img_cerrar).performClick();
        // Closing hides the map and the pager and shows the search box again.
        assertEquals(View.GONE, visible(R.id.openmapview));
        assertEquals(View.GONE, visible(R.id.viewpagerrutaestacionhorario));
        assertEquals(View.VISIBLE, visible(R.id.cont_buscador));

        // Leaving the screen stops the polling of the route's buses.
        controlador.pause().stop().destroy();
        // The sondeoParado helper from CercanaFragmentTest is reused to check that this fragment's
        // polling stopped after destroy.
        assertTrue(CercanaFragmentTest.sondeoParado(linea));
    }

    @Test
    public void cadaRastreoReemplazaLosBuses() {
        abrirRutas();
        Gson gson = new Gson();
        // The tracking callback is called directly, without waiting for polling.
        linea.respuestaRastreoBus(gson.fromJson(
                "{\"e\":1,\"data\":[{\"lat\":-4.01,\"lon\":-79.2,\"reg\":\"X-1\"},{\"lat\":-4.0,\"lon\":-79.2,\"reg\":\"X-2\"}]}",
                ResponseRastreoBus.class));
        linea.respuestaRastreoBus(gson.fromJson(
                "{\"e\":1,\"data\":[{\"lat\":-4.02,\"lon\":-79.21,\"reg\":\"X-3\"}]}", ResponseRastreoBus.class));
        // Each response replaces all bus markers: after two plates and then one, only X-3 is left,
        // at its new position.
        assertEquals(Arrays.asList("X-3"), snippets("Bus"));
        assertEquals(new LatLng(-4.02, -79.21), marcadores("Bus").get(0).getPosition());
        // A null response leaves the current bus marker in place.
        linea.respuestaRastreoBus(null);
        assertEquals(1, marcadores("Bus").size());
        // An empty data list removes every bus marker.
        linea.respuestaRastreoBus(gson.fromJson("{\"e\":1,\"data\":[]}", ResponseRastreoBus.class));
        assertEquals(0, marcadores("Bus").size());
        linea.respuestaRastreoBus(gson.fromJson(
                "{\"e\":1,\"data\":[{\"lat\":-4.02,\"lon\":-79.21,\"reg\":\"X-3\"}]}", ResponseRastreoBus.class));
        // A response with e 0 and no data also leaves no bus markers.
        linea.respuestaRastreoBus(gson.fromJson("{\"e\":0}", ResponseRastreoBus.class));
        assertEquals(0, marcadores("Bus").size());
    }

    @Test
    public void rutaYSubRutaElegidasSonLasDeLaFila() {
        abrirRutas();
        // A route picked from the filtered list.
        buscar("circuito");
        // After filtering, row 0 is the second stored route, so the lines drawn must be that
        // route's and not those of the first route in the full list.
        filas(R.id.recyclerRuta).get(0).findViewById(R.id.txt_nombre_estacion).performClick();
        assertLineas("#C62828", 5, "#EF9A9A", 7);
        assertTrue(esperar(() -> snippets("Bus").equals(Arrays.asList("AAA-2101", "AAA-2102"))));

        // Back to the list; both routes expanded, then the second sub-route of the first one picked.
        pagina("Circuito del Parque").findViewById(R.id.img_cerrar).performClick();
        buscar("");
        List<View> rutas = filas(R.id.recyclerRuta);
        // Both routes are expanded so two nested lists exist; picking from the first must not
        // reach the second route's sub-routes.
        rutas.get(0).findViewById(R.id.imageViewExpand).performClick();
        rutas.get(1).findViewById(R.id.imageViewExpand).performClick();
        // Tapping the first route's second sub-route draws that sub-route's colours and moves the
        // pager to page 1.
        filas((RecyclerView) rutas.get(0).findViewById(R.id.recyclerSubRuta)).get(1).performClick();
        assertLineas("#0D47A1", 6, "#90CAF9", 8);
        assertEquals(1, ((ViewPager) vista.findViewById(R.id.viewpagerrutaestacionhorario)).getCurrentItem());
        assertTrue(esperar(() -> snippets("Bus").equals(Arrays.asList("AAA-1201"))));
    }
}
