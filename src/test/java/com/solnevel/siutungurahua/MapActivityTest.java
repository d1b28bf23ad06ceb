/*
 * Robolectric tests for MapActivity: the navigation drawer and its menu targets, the three tab
 * buttons and their highlight, the location permission and GPS-settings flow, the route-list
 * version check and download, a location fix after recreation, and the offline warning dialog.
 * Each test opens the activity through abrir or abrirDesdeLanzador. Helpers find shown dialogs
 * through ShadowDialog, get the trip tab's map and step the drawer's slide by hand. The version
 * tests call respuestaValidacionListaRuta directly and count ProgressDialogs to tell when a
 * download started. The stored list and version are read back through obtenerListaRuta and
 * obtenerVersionRuta.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.solnevel.siutungurahua.Clase.Acerca;
import com.solnevel.siutungurahua.Clase.BienvenidaAyuda;
import com.solnevel.siutungurahua.Clase.ConsultarBus;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Clase.Sugerencia;
import com.solnevel.siutungurahua.Clase.Tarjeta;
import com.solnevel.siutungurahua.Clase.ViajeFragment;
import com.solnevel.siutungurahua.Modelo.ValidacionListaRuta;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: drawer, tabs, location, route-list sync and version check, offline dialog. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends PruebaApp {

    /**
     * Opens the activity from the launcher; esperar is then called with a condition that is
     * already true, and its result is ignored.
     */
    private MapActivity abrir() {
        MapActivity a = abrirDesdeLanzador().get();
        esperar(() -> true);
        return a;
    }

    /**
     * Fires a drawer item through the NavigationView's menu, the way a tap on it would.
     */
    private static void menu(MapActivity a, int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Returns null when no ViajeFragment is present; otherwise waits for its map's asynchronous
     * callback.
     */
    private static GoogleMap mapaViaje(MapActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ViajeFragment) {
                // A one-element array lets the lambda store the map, since a local captured by a
                // lambda must be effectively final.
                GoogleMap[] m = new GoogleMap[1];
                ((MapView) f.getView().findViewById(R.id.openmapview)).getMapAsync(g -> m[0] = g);
                esperar(() -> m[0] != null);
                return m[0];
            }
        }
        return null;
    }

    /** The progress dialogs shown so far (Funciones.mostrarDialog). */
    private static List<Dialog> progresos() {
        // Counts every ProgressDialog shown so far, dismissed ones included, so the size grows by
        // one per download started.
        List<Dialog> l = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                l.add(d);
            }
        }
        return l;
    }

    /** The showing dialog with this title, if any. */
    private static Dialog dialogo(String titulo) {
        // Keeps the last matching dialog in shown order that is still showing, so a dismissed
        // dialog with the same title is never returned.
        Dialog hallado = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
            if (d.isShowing() && t != null && titulo.equals(t.getText().toString())) {
                hallado = d;
            }
        }
        return hallado;
    }

    /** Runs the drawer's slide: the frames advance the clock and call computeScroll, as drawing does. */
    private static boolean deslizar(DrawerLayout cajon, boolean abierto) {
        // At most 50 frames of 20 ms, one second in all, and it stops early once the state
        // matches; the result tells whether the wanted state was reached.
        for (int i = 0; i < 50 && cajon.isDrawerOpen(Gravity.LEFT) != abierto; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cajon.computeScroll();
        }
        return cajon.isDrawerOpen(Gravity.LEFT) == abierto;
    }

    private static List<ValidacionListaRuta> versiones(String json) {
        // Parses a JSON array into the version records that respuestaValidacionListaRuta takes.
        return Arrays.asList(new Gson().fromJson(json, ValidacionListaRuta[].class));
    }

    @Test
    public void cajonYPestanas() {
        MapActivity a = abrir();
        DrawerLayout cajon = a.findViewById(R.id.drawer_layout);
        // The menu icon opens the drawer; back while it is open closes it instead of finishing the
        // activity.
        a.findViewById(R.id.img_menu).performClick();
        assertTrue(deslizar(cajon, true));
        a.onBackPressed();
        assertTrue(deslizar(cajon, false));
        assertFalse(a.isFinishing());

        int[] items = {R.id.nav_linea, R.id.nav_acerca, R.id.nav_sugerencias, R.id.nav_ayuda, R.id.nav_tarjeta};
        Class<?>[] pantallas = {ConsultarBus.class, Acerca.class, Sugerencia.class, BienvenidaAyuda.class, Tarjeta.class};
        // Each drawer item starts its own screen, in the order of pantallas; nav_mapa starts none.
        for (int i = 0; i < items.length; i++) {
            menu(a, items[i]);
            assertEquals(pantallas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        menu(a, R.id.nav_mapa);
        assertNull(shadowOf(a).getNextStartedActivity());

        CustomViewPager pager = a.findViewById(R.id.container);
        MotionEvent toque = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0);
        // The pager neither intercepts nor consumes a touch, so the page changes only through the
        // buttons.
        assertFalse(pager.onInterceptTouchEvent(toque) || pager.onTouchEvent(toque));
        int amarillo = ContextCompat.getColor(a, R.color.colorAmarilloSolnevel);
        int azul = ContextCompat.getColor(a, R.color.colorPrimarySolnevel);
        int oscuro = ContextCompat.getColor(a, R.color.colorPrimaryDarkSolnevel);
        int[] botones = {R.id.btn_destino, R.id.btn_linea, R.id.btn_cercana};
        int[] iconos = {R.id.img_viaje, R.id.img_ruta, R.id.img_parada};
        int[] textos = {R.id.txt_viaje_menu, R.id.txt_ruta_menu, R.id.txt_parada_menu};
        int[] elegidos = {R.mipmap.viajemenuselec, R.mipmap.rutasmenuselec, R.mipmap.paradasmenuselec};
        // Tabs are visited 2, 1, 0; the chosen button turns yellow with a dark icon tint and blue
        // text, and the others turn blue with a yellow tint and white text.
        for (int p : new int[]{2, 1, 0}) {
            a.findViewById(botones[p]).performClick();
            esperar(() -> true);
            assertEquals(p, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                assertEquals(i == p ? amarillo : azul,
                        ((ColorDrawable) a.findViewById(botones[i]).getBackground()).getColor());
                assertEquals(new PorterDuffColorFilter(i == p ? oscuro : amarillo, PorterDuff.Mode.SRC_ATOP),
                        ((ImageView) a.findViewById(iconos[i])).getColorFilter());
                assertEquals(i == p ? 0xff0280c6 : 0xffffffff,
                        ((TextView) a.findViewById(textos[i])).getCurrentTextColor());
            }
            // The chosen tab's icon is replaced by its selected mipmap.
            assertEquals(elegidos[p], shadowOf(((ImageView) a.findViewById(iconos[p])).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void pidePermisoYCentraElMapaConLaUbicacion() {
        // Both location permissions are denied before launch, so the activity has to ask for them
        // at start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MapActivity a = abrir();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // A denial is not asked again at once.
        ShadowActivity.PermissionsRequest pedido = shadowOf(a).getLastRequestedPermission();
        // After the denial, the same request object is still the last one, which shows no new
        // request was made.
        a.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        esperar(() -> true);
        assertSame(pedido, shadowOf(a).getLastRequestedPermission());
        GoogleMap mapa = mapaViaje(a);
        LatLng inicial = mapa.getCameraPosition().target;

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting alone leaves the camera where it was; only a location fix moves it.
        assertEquals(inicial, mapa.getCameraPosition().target);
        gps.simulateLocation(ubicacion(-4.0100, -79.2060));
        esperar(() -> !inicial.equals(mapa.getCameraPosition().target));
        assertEquals(new LatLng(-4.0100, -79.2060), mapa.getCameraPosition().target);
        // The camera centres on the fix at zoom 18.
        assertEquals(18f, mapa.getCameraPosition().zoom, 0f);
        // GPS on: the settings check asks for nothing.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // With GPS on, no location-settings screen is started.
            assertNotEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        }
    }

    @Test
    public void conElGpsApagadoPideActivarlo() {
        // With the GPS provider off, launch starts the location settings for a result with request
        // code 199 and shows the disabled-services dialog.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapActivity a = abrir();
        ShadowActivity.IntentForResult ajustes = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ajustes.intent.getAction());
        assertEquals(199, ajustes.requestCode);
        assertNotNull(dialogo(a.getString(R.string.msg_sericios_ubicacion_deshabilitados)));
        // Declined: the settings screen is not asked for again.
        shadowOf(a).receiveResult(ajustes.intent, Activity.RESULT_CANCELED, null);
        esperar(() -> true);
        // After RESULT_CANCELED, no further location-settings request is made.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        }
    }

    @Test
    public void descargaLaListaDeRutasSoloSiCambiaLaVersion() {
        MapActivity a = abrir();
        assertTrue(esperar(() -> a.obtenerListaRuta(app).getListaRuta() != null));
        assertEquals(2, a.obtenerVersionRuta(app).getVersion());
        assertEquals(2, a.obtenerListaRuta(app).getListaRuta().size());
        assertEquals("#1565C0", a.obtenerListaRuta(app).getListaRuta().get(0).getColor());
        // The first launch downloaded version 2 with two routes, behind one progress dialog that
        // is closed afterwards.
        assertEquals(1, progresos().size());
        assertFalse(progresos().get(0).isShowing());

        // Second launch with the same version: nothing is downloaded.
        a.clearListaRuta(app);
        // With the stored list cleared and the version still 2, a list appears again only if a
        // download runs; the "version" log tag marks that the check finished.
        abrir();
        assertTrue(esperar(() -> ShadowLog.getLogsForTag("version").size() > 0));
        assertEquals(1, progresos().size());
        // No new progress dialog and still no list, so the same version downloads nothing.
        assertNull(a.obtenerListaRuta(app).getListaRuta());
    }

    @Test
    public void versionDeLaListaDeRutas() throws Exception {
        // The launch's own version check fails (a closed port) and delivers null: ignored.
        try (ServerSocket cerrado = new ServerSocket(0)) {
            Comunicacion.urlServer = "http://127.0.0.1:" + cerrado.getLocalPort() + "/";
        }
        MapActivity a = abrir();
        int n = progresos().size();
        // Null is ignored, and so is a response without id 1, leaving version 0 and no new
        // download.
        a.respuestaValidacionListaRuta(null);
        a.respuestaValidacionListaRuta(versiones("[{\"id\":2,\"version\":5}]"));
        assertEquals(0, a.obtenerVersionRuta(app).getVersion());
        assertEquals(n, progresos().size());

        // The record with id 1 is the one read; its version 3 differs from the stored 0, so a
        // download runs.
        a.respuestaValidacionListaRuta(versiones("[{\"id\":2,\"version\":5},{\"id\":1,\"version\":3}]"));
        assertTrue(esperar(() -> a.obtenerListaRuta(app).getListaRuta() != null));
        assertEquals(3, a.obtenerVersionRuta(app).getVersion());
        assertEquals(n + 1, progresos().size());

        a.clearListaRuta(app);
        // The same version 3 downloads nothing, even with the stored list cleared.
        a.respuestaValidacionListaRuta(versiones("[{\"id\":1,\"version\":3}]"));
        esperar(() -> true);
        assertEquals(n + 1, progresos().size());

        // Version 4 differs from 3, so another download runs.
        a.respuestaValidacionListaRuta(versiones("[{\"id\":1,\"version\":4}]"));
        assertTrue(esperar(() -> a.obtenerListaRuta(app).getListaRuta() != null));
        assertEquals(4, a.obtenerVersionRuta(app).getVersion());
        assertEquals(n + 2, progresos().size());

        // The download of version 5 fails: its dialog closes and version 4 stays, so the next
        // launch downloads again.
        a.respuestaValidacionListaRuta(versiones("[{\"id\":1,\"version\":5}]"));
        // onError(null) is the failure path; the progress dialog at index n + 2 belongs to the
        // version-5 download and must be closed.
        a.onError(null);
        assertEquals(4, a.obtenerVersionRuta(app).getVersion());
        assertEquals(n + 3, progresos().size());
        assertFalse(progresos().get(n + 2).isShowing());
    }

    @Test
    public void recreadaLaUbicacionLlegaALaPestanaQueMuestra() {
        ActivityController<MapActivity> controlador = abrirDesdeLanzador();
        // The activity is recreated before any location arrives; the fix sent afterwards must
        // reach the new instance's shown tab, whose start field then shows the street text.
        controlador.recreate();
        gps.simulateLocation(ubicacion(LAT, LON));
        TextView inicio = controlador.get().findViewById(R.id.txt_inicio);
        assertTrue(esperar(() -> inicio.getText().toString().equals("Calle Primera y Avenida del Parque")));
        cerrar(controlador);
    }

    @Test
    public void sinConexionElCajonAvisaYReintenta() {
        MapActivity a = abrir();
        esperar(() -> a.obtenerListaRuta(app).getListaRuta() != null);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored later.
        android.net.NetworkInfo red = cm.getActiveNetworkInfo();
        // Without an active network, each drawer item shows an "Aviso" dialog with REINTENTAR
        // instead of starting a screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.nav_linea, R.id.nav_acerca, R.id.nav_sugerencias, R.id.nav_ayuda, R.id.nav_tarjeta}) {
            menu(a, id);
            assertNull(shadowOf(a).getNextStartedActivity());
            AlertDialog aviso = (AlertDialog) dialogo("Aviso");
            assertEquals("REINTENTAR", aviso.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            aviso.dismiss();
        }
        menu(a, R.id.nav_linea);
        AlertDialog aviso = (AlertDialog) dialogo("Aviso");
        // Retrying while still offline closes the old dialog and shows a new one.
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        AlertDialog otro = (AlertDialog) dialogo("Aviso");
        assertNotSame(aviso, otro);
        assertFalse(aviso.isShowing());

        shadowOf(cm).setActiveNetworkInfo(red);
        // With the network back, retrying shows no dialog, and the item then opens ConsultarBus.
        otro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar(() -> true);
        assertNull(dialogo("Aviso"));
        menu(a, R.id.nav_linea);
        assertEquals(ConsultarBus.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
