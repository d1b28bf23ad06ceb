/*
 * Tests for MapViewConfig's drawing on a GoogleMap taken from a bare MapView: route points split
 * into outbound and return polylines with the camera fitted to them, and the walking legs to the
 * first and last stop, which are drawn once and can be removed and drawn again. Each test gets a
 * new map from the @Before method.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.commons.geojson.LineString;
import com.solnevel.siutungurahua.Modelo.PuntoRutaAux;
import com.solnevel.siutungurahua.Util.MapViewConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MapViewConfig's drawing rules on the stand-in map. */
@RunWith(RobolectricTestRunner.class)
public class MapViewConfigTest {

    private final MapViewConfig config = new MapViewConfig();
    private GoogleMap mapa;

    @Before
    public void mapa() {
        new MapView(RuntimeEnvironment.getApplication()).getMapAsync(m -> mapa = m);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trazadoSeParteEnIdaYRegresoPorRegreso() {
        // Points with regreso 0 go to the outbound line and those with 1 or 2 to the return line,
        // each in input order.
        List<PuntoRutaAux> puntos = new Gson().fromJson("[{lat:-4.0,lon:-79.0,regreso:0},"
                + "{lat:-4.1,lon:-79.1,regreso:0},{lat:-4.2,lon:-79.2,regreso:1},"
                + "{lat:-4.3,lon:-79.3,regreso:0},{lat:-4.4,lon:-79.4,regreso:2}]",
                new TypeToken<List<PuntoRutaAux>>() { }.getType());
        config.trazarParadaRutaIda(RuntimeEnvironment.getApplication(), mapa, "#1565C0", "#64B5F6",
                puntos, true);
        List<Polyline> lineas = mapa.getPolylines();
        assertEquals(2, lineas.size());
        assertEquals(Arrays.asList(new LatLng(-4.0, -79.0), new LatLng(-4.1, -79.1), new LatLng(-4.3, -79.3)),
                lineas.get(0).getPoints());
        assertEquals(Color.parseColor("#1565C0"), lineas.get(0).getColor());
        assertEquals(Arrays.asList(new LatLng(-4.2, -79.2), new LatLng(-4.4, -79.4)), lineas.get(1).getPoints());
        assertEquals(Color.parseColor("#64B5F6"), lineas.get(1).getColor());
        // The camera fits the first point and the last outbound one.
        assertEquals(-4.15, mapa.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-79.15, mapa.getCameraPosition().target.longitude, 1e-9);

        // With false, both lines are removed and none are drawn.
        config.trazarParadaRutaIda(RuntimeEnvironment.getApplication(), mapa, "#1565C0", "#64B5F6",
                puntos, false);
        assertEquals(0, mapa.getPolylines().size());

        // A route without stops draws two empty lines and leaves the camera.
        config.trazarParadaRutaIda(RuntimeEnvironment.getApplication(), mapa, "#1565C0", "#64B5F6",
                new ArrayList<>(), true);
        assertEquals(0, mapa.getPolylines().get(0).getPoints().size());
        // With no points there is nothing to fit, so the camera stays at -4.15 from before.
        assertEquals(-4.15, mapa.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void tramosCaminandoSeDibujanUnaVezYSeQuitan() {
        DirectionsRoute ruta = new DirectionsRoute();
        // LineString takes longitude first; encoded at precision 6, the points read back as
        // latitude -4.015 and longitude -79.2055.
        ruta.setGeometry(LineString.fromCoordinates(new double[][]{{-79.2055, -4.015}, {-79.2045, -4.0145}})
                .toPolyline(6));
        config.trazarCaminandoPrimeraParada(mapa, ruta, true);
        // A second draw with true still leaves one polyline, not two.
        config.trazarCaminandoPrimeraParada(mapa, ruta, true);
        assertEquals(1, mapa.getPolylines().size());
        Polyline linea = mapa.getPolylines().get(0);
        assertEquals(Color.parseColor("#C2185B"), linea.getColor());
        assertEquals(2, linea.getPoints().size());
        assertEquals(-4.015, linea.getPoints().get(0).latitude, 1e-9);
        assertEquals(-79.2055, linea.getPoints().get(0).longitude, 1e-9);
        assertEquals(-4.0145, linea.getPoints().get(1).latitude, 1e-9);

        // The last-stop leg is its own polyline, in #7B1FA2, beside the first-stop leg in #C2185B.
        config.trazarCaminandoParadaFinal(mapa, ruta, true);
        assertEquals(2, mapa.getPolylines().size());
        assertEquals(Color.parseColor("#7B1FA2"), mapa.getPolylines().get(1).getColor());
        config.borrarTrazadoPrimeraParada(mapa);
        config.borrarTrazadoParadaFinal(mapa);
        assertEquals(0, mapa.getPolylines().size());

        // Once hidden, either way, both legs can be shown again.
        config.trazarCaminandoPrimeraParada(mapa, ruta, true);
        config.trazarCaminandoParadaFinal(mapa, ruta, true);
        assertEquals(2, mapa.getPolylines().size());
        // Passing false removes each leg just as the borrar methods do, and a later true draws
        // both legs again.
        config.trazarCaminandoPrimeraParada(mapa, ruta, false);
        config.trazarCaminandoParadaFinal(mapa, ruta, false);
        assertEquals(0, mapa.getPolylines().size());
        config.trazarCaminandoPrimeraParada(mapa, ruta, true);
        config.trazarCaminandoParadaFinal(mapa, ruta, true);
        assertEquals(2, mapa.getPolylines().size());
    }
}
