// The README's start command: launches the app's launcher activity under Robolectric, the host
// program here, against the stand-in server, and shows what a user would see.
package com.solnevel.siutungurahua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.siutungurahua.Clase.BienvenidaAyuda;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Util.Comunicacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileOutputStream;

import standin.Lanzador;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    @Test
    public void iniciar() throws Exception {
        Comunicacion.urlServer = Lanzador.asegurar();
        Comunicacion.urlServerDireccion = Comunicacion.urlServer;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location ubicacion = new Location(LocationManager.GPS_PROVIDER);
        ubicacion.setLatitude(-4.014765);
        ubicacion.setLongitude(-79.205271);
        ubicacion.setTime(System.currentTimeMillis());

        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity bienvenida = Robolectric.buildActivity(BienvenidaAyuda.class, lanzador).setup().get();
        mostrar(bienvenida, "bienvenida");
        View siguiente = bienvenida.findViewById(R.id.btn_siguiente);
        while (!bienvenida.isFinishing()) {
            siguiente.performClick();
            esperar(200);
        }
        Intent mapa = shadowOf(bienvenida).getNextStartedActivity();
        Activity principal = Robolectric.buildActivity(MapActivity.class, mapa).setup().get();
        gps.simulateLocation(ubicacion);
        // The route list downloads in the background; wait for it to be stored (at most 20 s).
        MapActivity mapActivity = (MapActivity) principal;
        for (int i = 0; i < 100 && mapActivity.obtenerListaRuta(app).getListaRuta() == null; i++) {
            esperar(200);
        }
        System.out.println("rutas guardadas: " + mapActivity.obtenerListaRuta(app).getListaRuta().size());
        mostrar(principal, "mapa");
    }

    private static void esperar(long ms) throws InterruptedException {
        for (long fin = System.currentTimeMillis() + ms; System.currentTimeMillis() < fin; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Prints the texts on screen and saves a screenshot under target/. */
    private static void mostrar(Activity activity, String nombre) throws Exception {
        View raiz = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        textos(raiz);
        Bitmap b = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/inicio-" + nombre + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screenshot: target/inicio-" + nombre + ".png");
    }

    private static void textos(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
