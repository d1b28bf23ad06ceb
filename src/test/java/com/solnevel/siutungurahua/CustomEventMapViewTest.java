/*
 * Checks CustomEventMapView's own pinch handling by dispatching hand-built touch events to a view
 * whose map starts at zoom 15, then reading back the camera zoom and the map's scroll and zoom
 * gesture settings. During a pinch the map's own gestures are off, and the zoom changes by the
 * base-1.55 log of the ratio between finger spans, at most once every 50 ms. Lifting the last
 * finger turns the gestures back on after a delay, which the tests run by idling the main looper.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.solnevel.siutungurahua.Util.CustomEventMapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Pinch zoom of CustomEventMapView and its gesture switch. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventMapViewTest extends PruebaApp {

    /**
     * Pointer index 1 is packed into the action, as Android does for a second finger going down or
     * up.
     */
    private static final int SEGUNDO_DEDO_ABAJO = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SEGUNDO_DEDO_ARRIBA = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private CustomEventMapView vista;
    private GoogleMap mapa;

    @Before
    public void crearMapa() {
        // Built on the application context with no activity; each test waits for the map and sets
        // zoom 15, the baseline the assertions add to.
        vista = new CustomEventMapView(app);
        vista.getMapAsync(g -> mapa = g);
        esperar(() -> mapa != null);
        mapa.moveCamera(CameraUpdateFactory.zoomTo(15));
    }

    /** Sends an event at t ms with one finger per x (all at y 500). */
    private void tocar(int accion, long t, float... xs) {
        // Each finger's pointer id equals its index, and every finger shares the same y, so the
        // span is just the x gap: 100 and 600 give 500 px.
        MotionEvent.PointerProperties[] dedos = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] puntos = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            dedos[i] = new MotionEvent.PointerProperties();
            dedos[i].id = i;
            puntos[i] = new MotionEvent.PointerCoords();
            puntos[i].x = xs[i];
            puntos[i].y = 500;
        }
        // The down time is fixed at 1000 and t is the event time; the 50 ms spacing in the tests
        // works on these times, with no looper time passing.
        vista.dispatchTouchEvent(MotionEvent.obtain(1000, t, accion, xs.length, dedos, puntos,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    private float zoom() {
        return mapa.getCameraPosition().zoom;
    }

    private boolean gestos() {
        return mapa.getUiSettings().isScrollGesturesEnabled() && mapa.getUiSettings().isZoomGesturesEnabled();
    }

    /**
     * Turns a span ratio into zoom levels: a ratio of 2 gives about 1.58 levels.
     */
    private static float niveles(double razon) {
        return (float) (Math.log(razon) / Math.log(1.55));
    }

    @Test
    public void pellizcoAmpliaPorLaRazonDeLaSeparacionConPausas() {
        tocar(MotionEvent.ACTION_DOWN, 1000, 100);
        assertTrue(gestos());
        tocar(SEGUNDO_DEDO_ABAJO, 1010, 100, 500);
        assertFalse(gestos());
        // the first move only takes the span (500 px) as the base
        tocar(MotionEvent.ACTION_MOVE, 1020, 100, 600);
        assertEquals(15, zoom(), 1e-4);
        // span doubled: log base 1.55 of 2 levels
        tocar(MotionEvent.ACTION_MOVE, 1100, 100, 1100);
        assertEquals(15 + niveles(2), zoom(), 1e-4);
        // less than 50 ms later: no zoom; the next move counts from the last zoomed span (1000 px)
        tocar(MotionEvent.ACTION_MOVE, 1120, 100, 1200);
        assertEquals(15 + niveles(2), zoom(), 1e-4);
        // At 1200, 100 ms after the last zoom, a span of 1100 against the 1000 base multiplies the
        // earlier 2 by 1.1, for 2.2 in all.
        tocar(MotionEvent.ACTION_MOVE, 1200, 100, 1200);
        assertEquals(15 + niveles(2.2), zoom(), 1e-4);
        // pinching in to half the span zooms out as much
        tocar(MotionEvent.ACTION_MOVE, 1300, 100, 650);
        assertEquals(15 + niveles(1.1), zoom(), 1e-4);
        // The gestures stay off for as long as the pinch lasts.
        assertFalse(gestos());
    }

    @Test
    public void gestosVuelvenTrasLevantarElUltimoDedo() {
        tocar(MotionEvent.ACTION_DOWN, 1000, 100);
        tocar(SEGUNDO_DEDO_ABAJO, 1010, 100, 500);
        // Lifting only the second finger does not bring them back; only the last finger's
        // ACTION_UP starts the delay.
        tocar(SEGUNDO_DEDO_ARRIBA, 1100, 100, 500);
        assertFalse(gestos());
        tocar(MotionEvent.ACTION_UP, 1200, 100);
        assertFalse(gestos());
        // 60 ms of looper time is longer than the delay, so the queued switch-on runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(gestos());

        // a new pinch within the 50 ms keeps them off: the pending switch-on is dropped
        tocar(MotionEvent.ACTION_DOWN, 1300, 100);
        tocar(SEGUNDO_DEDO_ABAJO, 1310, 100, 500);
        tocar(SEGUNDO_DEDO_ARRIBA, 1320, 100, 500);
        tocar(MotionEvent.ACTION_UP, 1330, 100);
        tocar(MotionEvent.ACTION_DOWN, 1340, 100);
        tocar(SEGUNDO_DEDO_ABAJO, 1350, 100, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertFalse(gestos());
    }
}
