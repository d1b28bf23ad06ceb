/*
 * Tests BienvenidaAyuda, built with the launch intent. On the first launch it shows the slides,
 * and finishing them clears PrefManager's first-launch flag and starts MapActivity. On later
 * launches it finishes straight into the map. Opened from the drawer's help item, not as its
 * task's root, it only shows the slides and starts nothing when closed.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solnevel.siutungurahua.Clase.BienvenidaAyuda;
import com.solnevel.siutungurahua.Clase.MapActivity;
import com.solnevel.siutungurahua.Util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher's welcome slides. */
@RunWith(RobolectricTestRunner.class)
public class InicioTest extends PruebaApp {

    private Activity lanzar() {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // BienvenidaAyuda is built with the package's launch intent, the one a tap on the icon
        // delivers.
        return Robolectric.buildActivity(BienvenidaAyuda.class, lanzador).setup().get();
    }

    @Test
    public void primerInicioMuestraLasSlidesYAbreElMapa() {
        Activity bienvenida = lanzar();
        Button siguiente = bienvenida.findViewById(R.id.btn_siguiente);
        assertTrue(((TextView) bienvenida.findViewById(R.id.txt_titulo_slide)).isShown());
        // Three taps go through the slides without finishing; after them the button reads
        // ENTENDIDO and the flag is still set.
        for (int i = 0; i < 3; i++) {
            assertFalse(bienvenida.isFinishing());
            siguiente.performClick();
            esperar(() -> true);
        }
        assertEquals("ENTENDIDO", siguiente.getText().toString());
        // The flag is cleared only by the last tap, not by opening or paging through the slides.
        assertTrue(new PrefManager(app).isFirstTimeLaunch());
        siguiente.performClick();
        assertTrue(bienvenida.isFinishing());
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        assertEquals(MapActivity.class.getName(),
                shadowOf(bienvenida).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void siguientesIniciosVanDirectoAlMapa() {
        new PrefManager(app).setFirstTimeLaunch(false);
        Activity bienvenida = lanzar();
        // With the flag already off, the activity finishes during setup without showing its slide
        // layout, so btn_siguiente is not found.
        assertTrue(bienvenida.isFinishing());
        assertNull(bienvenida.findViewById(R.id.btn_siguiente));
        assertEquals(MapActivity.class.getName(),
                shadowOf(bienvenida).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void desdeElCajonSoloMuestraLasSlides() {
        new PrefManager(app).setFirstTimeLaunch(false);
        MapActivity mapa = abrirDesdeLanzador().get();
        ((NavigationView) mapa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ayuda, 0);
        Intent ayuda = shadowOf(mapa).getNextStartedActivity();
        // Robolectric reports every activity as its task's root; opened over MapActivity it is not.
        ActivityController<BienvenidaAyuda> c = Robolectric.buildActivity(BienvenidaAyuda.class, ayuda);
        shadowOf(c.get()).setIsTaskRoot(false);
        Activity bienvenida = c.setup().get();
        assertFalse(bienvenida.isFinishing());
        assertTrue(bienvenida.findViewById(R.id.txt_titulo_slide).isShown());
        // Omitir closes the slides without starting another activity, and the flag stays off.
        bienvenida.findViewById(R.id.btn_omitir).performClick();
        assertTrue(bienvenida.isFinishing());
        assertNull(shadowOf(bienvenida).getNextStartedActivity());
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
    }
}
