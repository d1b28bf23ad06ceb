package com.solnevel.siutungurahua;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solnevel.siutungurahua.Clase.BienvenidaAyuda;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.PrefManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.function.BooleanSupplier;

import standin.Lanzador;

/** Shared set-up: the stand-in server, the location permission and a device at the city centre. */
public abstract class PruebaApp {
    public static final double LAT = -4.014765;
    public static final double LON = -79.205271;
    protected Application app;
    protected ShadowLocationManager gps;

    @Before
    public void prepararApp() {
        Comunicacion.urlServer = Lanzador.asegurar();
        Comunicacion.urlServerDireccion = Comunicacion.urlServer;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    protected static Location ubicacion(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Starts the app from the launcher, as a user who has already seen the welcome slides:
     * BienvenidaAyuda opens MapActivity.
     */
    protected ActivityController<MapActivity> abrirDesdeLanzador() {
        new PrefManager(app).setFirstTimeLaunch(false);
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity bienvenida = Robolectric.buildActivity(BienvenidaAyuda.class, lanzador).setup().get();
        return Robolectric.buildActivity(MapActivity.class, shadowOf(bienvenida).getNextStartedActivity()).setup();
    }

    /** Opens a screen the way the user does: the drawer item of MapActivity, then the started intent. */
    protected <T extends Activity> T abrirDesdeMenu(int item, Class<T> clase) {
        MapActivity mapa = abrirDesdeLanzador().get();
        NavigationView nav = mapa.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        Intent intent;
        do {
            intent = shadowOf(mapa).getNextStartedActivity();
            assertNotNull("the drawer item starts no " + clase.getSimpleName(), intent);
        } while (!clase.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Stops the screen's polling timers and lets answers still on the way land before it goes. */
    protected static void cerrar(ActivityController<MapActivity> controlador) {
        controlador.pause().stop();
        long fin = System.currentTimeMillis() + 300;
        esperar(() -> System.currentTimeMillis() > fin);
        controlador.destroy();
    }

    /** The text of the TextView with this id under v. */
    protected static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (answers of the stand-in server), at most 10 s. */
    protected static boolean esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
