/*
 * Drives the Paradas tab of MapActivity under Robolectric. Each test opens the activity, taps the
 * tab button, finds the CercanaFragment among the support fragments, waits for its map and then
 * feeds a simulated fix so the nearby-stops list fills. Helpers read a RecyclerView's rows by
 * laying it out at a fixed size, and read map markers by title with their snippets sorted. The
 * controlador, cercana and mapa fields are set by abrirParadas and read by the helpers, so vista
 * and marcadores need it to run first. The static campo and sondeoParado reach private fields by
 * reflection to check the presenter's listener and the polling timer.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnevel.siutungurahua.Adaptador.AdaptadorProximoBus;
import com.solnevel.siutungurahua.Clase.CercanaFragment;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Modelo.RutaEstacion;
import com.solnevel.siutungurahua.Response.ResponseProximoBus;
import com.solnevel.siutungurahua.Servicio.OnComunicacionProximoBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

/** The Paradas tab (CercanaFragment) and the sort by time of its filter. */
@RunWith(RobolectricTestRunner.class)
public class CercanaFragmentTest extends PruebaApp {

    // the routes through stop 102
    private static final String R11 = "Los Olivos - El Mirador";
    private static final String R12 = "El Mirador - Los Olivos";
    private static final String R21 = "Circuito del Parque";

    /**
     * Set by abrirParadas and still null in a test that never opens the activity, such as
     * filaReusadaPorUnaRutaSinVehiculos, which is why cerrarApp checks it.
     */
    private ActivityController<MapActivity> controlador;
    /**
     * Taken from the fragment manager after the tab click; if several fragments match, the loop
     * keeps the last one.
     */
    private CercanaFragment cercana;
    /**
     * Filled by the getMapAsync callback; abrirParadas waits for it before sending the fix, so the
     * marker helpers never read a null map.
     */
    private GoogleMap mapa;

    /** Opens the Paradas tab with its button, then the device gets a fix at (lat, lon). */
    private void abrirParadas(double lat, double lon) {
        controlador = abrirDesdeLanzador();
        MapActivity actividad = controlador.get();
        // The tab is opened with the real button, so the fragment is added by the activity's own
        // code and not by the test.
        actividad.findViewById(R.id.btn_cercana).performClick();
        for (Fragment f : actividad.getSupportFragmentManager().getFragments()) {
            if (f instanceof CercanaFragment) {
                cercana = (CercanaFragment) f;
            }
        }
        ((MapView) vista(R.id.openmapview)).getMapAsync(g -> mapa = g);
        esperar(() -> mapa != null);
        gps.simulateLocation(ubicacion(lat, lon));
    }

    /** Opens the tab at the city point and picks the nearest stop, 102, from the list. */
    private RecyclerView elegirParada102() {
        // Stop 102 is the first row because the list is sorted nearest first; it counts as
        // selected once its route list holds three rows, one each for R11, R12 and R21.
        abrirParadas(LAT, LON);
        RecyclerView cercanas = (RecyclerView) vista(R.id.recycler_paradas_cercanas);
        esperar(() -> filas(cercanas, 4));
        filas(cercanas).get(0).performClick();
        RecyclerView buses = (RecyclerView) vista(R.id.recycler_linea_paradas);
        esperar(() -> filas(buses, 3));
        return buses;
    }

    /**
     * Looks ids up in the fragment's own view, so it throws a NullPointerException once that view
     * is gone.
     */
    private View vista(int id) {
        return cercana.getView().findViewById(id);
    }

    /** The rows of a list, laid out tall enough to hold them all (the sheet scrolls on a phone). */
    private static List<View> filas(RecyclerView lista) {
        // Measuring and laying out by hand makes the RecyclerView create child views without a
        // window; at 5000 px tall, the short lists in these tests fit whole, so the children are
        // all the rows and not only those on screen.
        lista.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1000, 5000);
        List<View> filas = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(lista.getChildAt(i));
        }
        return filas;
    }

    /** The names shown in the rows, top to bottom. */
    private static List<String> nombres(RecyclerView lista) {
        // The same id holds the stop name in the stops list and the route name in the buses list,
        // so this helper serves both.
        return filas(lista).stream().map(f -> texto(f, R.id.txt_nombre_estacion)).collect(Collectors.toList());
    }

    /**
     * Used as a wait condition: true once an adapter is set and holds exactly n items; unlike the
     * other filas, it does no layout.
     */
    private static boolean filas(RecyclerView lista, int n) {
        return lista.getAdapter() != null && lista.getAdapter().getItemCount() == n;
    }

    /**
     * Snippets are returned sorted, so assertions do not depend on the order in which markers were
     * added; equals is called on titulo, so a marker with a null title is simply left out.
     */
    private List<String> marcadores(String titulo) {
        return mapa.getMarkers().stream().filter(m -> titulo.equals(m.getTitle()))
                .map(Marker::getSnippet).sorted().collect(Collectors.toList());
    }

    /** Picks an option of the filter dialog (img_filtro). */
    private void filtrar(int opcion) {
        // The dialog is read as Robolectric's latest one, so this relies on the icon click showing
        // it at once.
        vista(R.id.img_filtro).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The option is passed as both position and id: 1 sorts by time and 0 brings back the
        // server's order, as the filter test checks.
        dialogo.getListView().performItemClick(null, opcion, opcion);
    }

    @After
    public void cerrarApp() {
        if (controlador != null) {
            cerrar(controlador);
        }
    }

    @Test
    public void paradasCercanasYProximosBusesDeUnaParada() {
        abrirParadas(LAT, LON);
        RecyclerView cercanas = (RecyclerView) vista(R.id.recycler_paradas_cercanas);
        esperar(() -> filas(cercanas, 4));
        assertEquals("Paradas cercanas", texto(cercana.getView(), R.id.txt_titulo));
        // cont_info is the panel for when no stop is found, so it stays hidden here.
        assertEquals(View.GONE, vista(R.id.cont_info).getVisibility());
        // nearest first: 102, 123, 113, 201
        assertEquals(List.of("Calle Primera y Avenida del Parque", "Calle Segunda y Avenida del Parque",
                "Avenida Central y Avenida del Parque", "Calle Tercera y Avenida del Parque"), nombres(cercanas));
        // One Parada marker per listed stop; the sorted snippets put them in alphabetical order,
        // not by distance.
        assertEquals(List.of("Avenida Central y Avenida del Parque", "Calle Primera y Avenida del Parque",
                "Calle Segunda y Avenida del Parque", "Calle Tercera y Avenida del Parque"), marcadores("Parada"));

        filas(cercanas).get(0).performClick();
        RecyclerView buses = (RecyclerView) vista(R.id.recycler_linea_paradas);
        esperar(() -> filas(buses, 3));
        assertEquals("Calle Primera y Avenida del Parque", texto(cercana.getView(), R.id.txt_titulo));
        // Picking a stop swaps the stops list for its routes, and only in that state do the close
        // and filter icons show.
        assertEquals(View.GONE, cercanas.getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.img_cerrar).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.img_filtro).getVisibility());
        // in the server's order, each with its first bus
        assertEquals(List.of(R11, R12, R21), nombres(buses));
        View fila = filas(buses).get(0);
        assertEquals("AAA-1101", texto(fila, R.id.txt_bus));
        // Route 11's first bus comes in 70 s, which tiempoArribo shows as 1 minute because
        // anything under 120 s rounds down to 1.
        assertEquals("1 min. aprox.", texto(fila, R.id.txt_tiempo));
        assertEquals("389 m", texto(fila, R.id.txt_distancia));
        // There are five bus markers against three rows, so the map shows more than the first bus
        // of each route.
        assertEquals(List.of("AAA-1101", "AAA-1102", "AAA-1201", "AAA-2101", "AAA-2102"), marcadores("Bus"));

        vista(R.id.img_cerrar).performClick();
        assertEquals("Paradas cercanas", texto(cercana.getView(), R.id.txt_titulo));
        assertEquals(View.VISIBLE, cercanas.getVisibility());
        assertEquals(View.GONE, vista(R.id.img_cerrar).getVisibility());
        // Closing the stop removes the routes' adapter altogether, and all bus markers are
        // cleared.
        assertNull(buses.getAdapter());
        assertEquals(List.of(), marcadores("Bus"));
    }

    @Test
    public void marcadorDeUnaParadaMuestraSusBuses() {
        abrirParadas(LAT, LON);
        RecyclerView cercanas = (RecyclerView) vista(R.id.recycler_paradas_cercanas);
        esperar(() -> filas(cercanas, 4));
        Marker parada = mapa.getMarkers().stream()
                .filter(m -> "Calle Primera y Avenida del Parque".equals(m.getSnippet())).findFirst().get();
        // The click goes through the listener registered on the map, the same path that a tap on
        // the marker takes.
        mapa.getOnMarkerClickListener().onMarkerClick(parada);
        RecyclerView buses = (RecyclerView) vista(R.id.recycler_linea_paradas);
        // Here the result of esperar is asserted, so a list that never fills fails at this step
        // and not in a later one.
        assertTrue(esperar(() -> filas(buses, 3)));
        assertEquals("Calle Primera y Avenida del Parque", texto(cercana.getView(), R.id.txt_titulo));
        assertEquals(View.GONE, cercanas.getVisibility());
        assertEquals(List.of(R11, R12, R21), nombres(buses));
    }

    @Test
    public void busesQueLleganSinLaVistaDeLaPestanaSeDescartan() {
        elegirParada102();
        // The Viaje tab takes the Paradas page out of the pager; a poll on its way lands after.
        controlador.get().findViewById(R.id.btn_destino).performClick();
        assertTrue(esperar(() -> cercana.getView() == null));
        // Nothing is asserted after this call: the test passes as long as a poll answer that comes
        // after the view is gone does not throw.
        cercana.respuestaProximoBus(new Gson().fromJson("{'e':1,'data':[{'ruta':'A','color':'#1565C0',"
                + "'sentido':1,'vehiculo':[]}]}", ResponseProximoBus.class));
    }

    @Test
    public void filaReusadaPorUnaRutaSinVehiculos() {
        List<RutaEstacion> rutas = new Gson().fromJson("[{'ruta':'A','color':'#1565C0','sentido':1,"
                + "'vehiculo':[{'tiempo':120,'registro':'A-120'}]},{'ruta':'B','color':'#0D47A1','sentido':2}]",
                new TypeToken<List<RutaEstacion>>() { }.getType());
        // The adapter is tested alone, on a bare RecyclerView built on the application context,
        // with a click listener that does nothing.
        RecyclerView lista = new RecyclerView(app);
        lista.setLayoutManager(new LinearLayoutManager(app));
        RecyclerView.Adapter adaptador = new AdaptadorProximoBus(app, rutas, r -> { });
        lista.setAdapter(adaptador);
        // Route A's row is bound first and shows cont_info_bus; binding that same holder again for
        // B checks that a reused row does not keep A's bus.
        RecyclerView.ViewHolder fila = lista.getChildViewHolder(filas(lista).get(0));
        assertEquals(View.VISIBLE, fila.itemView.findViewById(R.id.cont_info_bus).getVisibility());
        // The row of route A is bound again for route B, which has no vehicle list.
        adaptador.bindViewHolder(fila, 1);
        assertEquals("B", texto(fila.itemView, R.id.txt_nombre_estacion));
        assertEquals(View.GONE, fila.itemView.findViewById(R.id.cont_info_bus).getVisibility());
        // sentido 2 gives the busbajada icon, checked through the drawable's resource id.
        assertEquals(R.mipmap.busbajada, shadowOf(((ImageView) fila.itemView.findViewById(R.id.img_sentido))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void botonParadasVuelveALaListaYDejaDeSondearLaParada() throws Exception {
        RecyclerView buses = elegirParada102();
        // Tapping the Paradas button while a stop is shown goes back to the list.
        controlador.get().findViewById(R.id.btn_cercana).performClick();
        assertEquals("Paradas cercanas", texto(cercana.getView(), R.id.txt_titulo));
        assertNull(buses.getAdapter());
        assertEquals(List.of(), marcadores("Bus"));
        // the stop's polling timer is stopped (its next tick would bring its buses back)
        assertTrue(sondeoParado(cercana));
    }

    @Test
    public void sinParadasCercanasMuestraElPanelDeInformacion() {
        // A fix far enough from LAT, LON that no stop is returned, as the empty marker list
        // confirms.
        abrirParadas(-4.0500, -79.2500);
        esperar(() -> vista(R.id.cont_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, vista(R.id.cont_info).getVisibility());
        assertEquals(List.of(), marcadores("Parada"));
        // With no stops, no adapter is set at all, rather than an empty one.
        assertNull(((RecyclerView) vista(R.id.recycler_paradas_cercanas)).getAdapter());
    }

    @Test
    public void filtroOrdenaPorTiempoOPorRuta() throws Exception {
        RecyclerView buses = elegirParada102();
        // The filter installs a new adapter, so the wait compares against the old one to avoid
        // reading the previous list.
        RecyclerView.Adapter<?> antes = buses.getAdapter();
        // first buses at stop 102: route 11 in 70 s, 12 in 380 s, 21 in 60 s
        filtrar(1);
        esperar(() -> buses.getAdapter() != antes && filas(buses, 3));
        // By time: 60 s for route 21, then 70 s for 11, then 380 s for 12.
        assertEquals(List.of(R21, R11, R12), nombres(buses));
        // the next poll of the time filter, with a route whose buses come unsorted and one without bus
        OnComunicacionProximoBus porTiempo = (OnComunicacionProximoBus) campo(campo(cercana, "presenterProximoBus"), "onComunicacionProximoBus");
        porTiempo.respuestaProximoBus(new Gson().fromJson("{'e':1,'data':["
                + "{'ruta':'A','color':'#1565C0','sentido':1,'vehiculo':[{'tiempo':300,'registro':'A-300'},{'tiempo':120,'registro':'A-120'}]},"
                + "{'ruta':'B','color':'#0D47A1','sentido':2,'vehiculo':[]},"
                + "{'ruta':'C','color':'#C62828','sentido':0,'vehiculo':[{'tiempo':1800,'registro':'C-1800'}]}]}", ResponseProximoBus.class));
        // A's buses get sorted, so its 120 s bus leads; A at 120 s comes before C at 1800 s, and
        // B, with no bus, goes last with its bus panel hidden.
        assertEquals(List.of("A", "C", "B"), nombres(buses));
        assertEquals("A-120", texto(filas(buses).get(0), R.id.txt_bus));
        // 120 s is exactly 2 whole minutes.
        assertEquals("2 min. aprox.", texto(filas(buses).get(0), R.id.txt_tiempo));
        assertEquals(View.GONE, filas(buses).get(2).findViewById(R.id.cont_info_bus).getVisibility());

        // The adapter left by the fed poll is kept, so the wait after filtrar(0) looks for a newer
        // one.
        RecyclerView.Adapter<?> inventado = buses.getAdapter();
        filtrar(0);
        esperar(() -> buses.getAdapter() != inventado && filas(buses, 3));
        assertEquals(List.of(R11, R12, R21), nombres(buses));
    }

    /** Whether the fragment's polling timer (mTimer1) is cancelled. */
    static boolean sondeoParado(Object fragmento) throws Exception {
        // Schedules a task 60 s ahead that does nothing; Timer.schedule throws
        // IllegalStateException once the timer is cancelled, so the exception means polling has
        // stopped, while on a live timer the task just stays queued.
        try {
            ((Timer) campo(fragmento, "mTimer1")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /**
     * Reads a field declared on the object's own class, not an inherited one, ignoring private
     * access; an unknown name throws NoSuchFieldException.
     */
    static Object campo(Object objeto, String nombre) throws Exception {
        Field f = objeto.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(objeto);
    }
}
