/*
 * Draws routes on a Google Map as polylines and moves the camera to frame some of them. Walking
 * and driving legs come asynchronously from the Mapbox Directions API: each route… method builds a
 * client for an origin and a destination and enqueues the call. On an HTTP 200 reply with at least
 * one route, it hands the first route to its matching trazar… method, which decodes the geometry
 * and adds a polyline. The drawn Polyline objects are kept in fields so that a later call with
 * mostrar or accion false can remove them. Errors from building a client and network failures are
 * dropped without any drawing.
 */
package com.solnevel.siutungurahua.Util;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solnevel.siutungurahua.Modelo.PuntoRutaAux;
import com.mapbox.services.api.ServicesException;
import com.mapbox.services.api.directions.v5.MapboxDirections;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapViewConfig {

    /**
     * Polylines currently on the map, held so a later hide call can remove them;
     * trazadoPrimeraParada and trazadoParadaFinal also act as "already drawn" guards while
     * non-null.
     */
    protected Polyline lineSolicitud, polylineRuta, lineaTrazarRuta,
            polylineIda, polylineRegreso,
            trazadoPrimeraParada, trazadoParadaFinal;
    /**
     * Option builders that the drawing methods replace with fresh instances on each call, so a new
     * call never adds points to an earlier line.
     */
    protected PolylineOptions polylineOptionsIda, polylineOptionsRegreso,
            polylineTrazarRuta, polylinePrimeraParada, polylineParadaFinal;


    /**
     * With accion true, draws the list as a blue line and animates the camera to fit every point;
     * with accion false, removes polylineRuta but keeps the reference. A null or empty list does
     * nothing in either mode.
     */
    public void trazadoRutaDireccion(Context context, GoogleMap googleMap, List<LatLng> coordenadas, boolean accion) {
        if (coordenadas != null && coordenadas.size() > 0) {
            if (accion) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                PolylineOptions options = new PolylineOptions();
                for (int i = 0; i < coordenadas.size(); i++) {
                    // Each map point takes the input's longitude as its latitude and the input's
                    // latitude as its longitude, so the list must arrive with its two fields in
                    // that order for the line to land where intended.
                    options.add(new LatLng(coordenadas.get(i).longitude, coordenadas.get(i).latitude));
                    builder.include(new LatLng(coordenadas.get(i).longitude, coordenadas.get(i).latitude));
                }
                options.color(Color.parseColor("#1565C0"));
                options.width(10);
                polylineRuta = googleMap.addPolyline(options);
                LatLngBounds bounds = builder.build();
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                double percent = 0.30;
                // Padding is 30% of the screen width, e.g. 0.30 × 1080 px = 324 px on each side,
                // truncated to an int.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (percent * width));
                if (googleMap != null) {
                    googleMap.animateCamera(cu);
                }
            } else {
                if (googleMap != null && polylineRuta != null) {
                    polylineRuta.remove();
                }
            }
        }

    }


    /**
     * Access token attached to every Mapbox Directions request built in this class.
     */
    private String token = "YOUR_MAPBOX_ACCESS_TOKEN";


    /**
     * Requests a walking route for the first-stop leg and passes the first returned route, with
     * mostrar, to trazarCaminandoPrimeraParada. The synchronized lock covers only building and
     * enqueuing; the reply arrives later in the callback, outside that lock.
     */
    public synchronized void routeCaminandoPrimeraParada(Position origin, Position destination, final GoogleMap mapa, final boolean mostrar) {
        MapboxDirections client = null;
        try {
            client = new MapboxDirections.Builder<>().setOrigin(origin).setDestination(destination)
                    .setProfile("walking").setSteps(true).setAccessToken(token).build();
        } catch (ServicesException err) {
            // If the builder rejects the inputs, no request is sent and the map is left unchanged.
            return;
        }
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                // Non-200 codes, a null route list and an empty route list all end with nothing
                // drawn; only the first route is ever used.
                if (response.code() == 200) {
                    if (response.body().getRoutes() != null) {
                        if (response.body().getRoutes().size() > 0) {
                            DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                            trazarCaminandoPrimeraParada(mapa, currentRoute, mostrar);
                        }
                    }
                }
            }


            // Network failures are ignored, so the map keeps whatever it showed before.
            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {

            }

        });


    }

    /**
     * Draws the walking leg to the first stop, at most once until it is hidden. While
     * trazadoPrimeraParada is non-null, a new route is not drawn.
     */
    public void trazarCaminandoPrimeraParada(GoogleMap mapa, DirectionsRoute currentRoute, boolean mostrar) {
        // Drawing needs a non-null route, a non-null map and no first-stop line already present;
        // if any of these fails, the call is a no-op.
        if (mostrar) {
            final PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> latLngs = new ArrayList<LatLng>();
            if (currentRoute != null) {
                if (mapa != null) {
                    if (trazadoPrimeraParada == null) {
                        // Mapbox geometry is an encoded polyline with six decimal places, so it is
                        // decoded with precision 6; decoding at precision 5 would scale every
                        // coordinate by ten.
                        LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                        List<Position> coordinates = lineString.getCoordinates();
                        for (int i = 0; i < coordinates.size(); i++) {
                            // Position stores longitude and latitude separately, and LatLng takes
                            // latitude first, so each point is reordered here; latLngs mirrors the
                            // points added to polylineOptions.
                            latLngs.add(new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                            polylineOptions.add(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                        }
                        polylineOptions.color(Color.parseColor("#C2185B"));
                        polylineOptions.width(10);
                        if (mapa != null) {
                            trazadoPrimeraParada = mapa.addPolyline(polylineOptions);
                        }
                    }
                }
            }
        } else {
            // Hiding removes the line and clears the field, which lets a later call draw a new
            // first-stop leg.
            borrarTrazadoPrimeraParada(mapa);
        }
    }


    /**
     * Same request as the first-stop version, but the reply goes to trazarCaminandoParadaFinal and
     * is drawn into trazadoParadaFinal.
     */
    public synchronized void routeCaminandoParadaFinal(Position origin, Position destination, final GoogleMap mapa, final boolean mostrar) {
        MapboxDirections client = null;
        try {
            client = new MapboxDirections.Builder<>().setOrigin(origin).setDestination(destination)
                    .setProfile("walking").setSteps(true).setAccessToken(token).build();
        } catch (ServicesException err) {
            return;
        }
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getRoutes() != null) {
                        if (response.body().getRoutes().size() > 0) {
                            DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                            trazarCaminandoParadaFinal(mapa, currentRoute, mostrar);
                        }
                    }
                }
            }


            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {

            }

        });


    }

    /**
     * Draws the walking leg from the final stop, at most once while trazadoParadaFinal is
     * non-null; hiding it clears the field.
     */
    public void trazarCaminandoParadaFinal(GoogleMap mapa, DirectionsRoute currentRoute, boolean mostrar) {
        // Same steps as the first-stop drawing, in a different color; skipped while
        // trazadoParadaFinal is already set.
        if (mostrar) {
            final PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> latLngs = new ArrayList<LatLng>();
            if (currentRoute != null) {
                if (mapa != null) {
                    if (trazadoParadaFinal == null) {
                        LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                        List<Position> coordinates = lineString.getCoordinates();
                        for (int i = 0; i < coordinates.size(); i++) {
                            latLngs.add(new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                            polylineOptions.add(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                        }
                        polylineOptions.color(Color.parseColor("#7B1FA2"));
                        polylineOptions.width(10);
                        if (mapa != null) {
                            trazadoParadaFinal = mapa.addPolyline(polylineOptions);
                        }
                    }
                }
            }
        } else {
            // Hiding removes the final-stop line and clears its field.
            borrarTrazadoParadaFinal(mapa);
        }
    }

    /**
     * Walking request whose reply goes to trazarCaminandoPrimeraParadaOD. That method shares the
     * trazadoPrimeraParada field with the non-OD version, so whichever leg is drawn first blocks
     * the other until borrarTrazadoPrimeraParada runs.
     */
    public synchronized void routeCaminandoPrimeraParadaOD(Position origin, Position destination, final GoogleMap mapa, final boolean mostrar) {
        MapboxDirections client = null;
        try {
            client = new MapboxDirections.Builder<>().setOrigin(origin).setDestination(destination)
                    .setProfile("walking").setSteps(true).setAccessToken(token).build();
        } catch (ServicesException err) {
            return;
        }
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getRoutes() != null) {
                        if (response.body().getRoutes().size() > 0) {
                            DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                            trazarCaminandoPrimeraParadaOD(mapa, currentRoute, mostrar);
                        }
                    }
                }
            }


            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {

            }

        });


    }

    public void trazarCaminandoPrimeraParadaOD(GoogleMap mapa, DirectionsRoute currentRoute, boolean mostrar) {
        if (mostrar) {
            // Logs which branch ran under the "coordenada" tag at error level; the drawing logic
            // matches trazarCaminandoPrimeraParada.
            Log.e("coordenada", "ingreso1");
            final PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> latLngs = new ArrayList<LatLng>();
            if (currentRoute != null) {
                if (mapa != null) {
                    if (trazadoPrimeraParada == null) {
                        LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                        List<Position> coordinates = lineString.getCoordinates();
                        for (int i = 0; i < coordinates.size(); i++) {
                            latLngs.add(new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                            polylineOptions.add(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                        }
                        polylineOptions.color(Color.parseColor("#C2185B"));
                        polylineOptions.width(10);
                        if (mapa != null) {
                            trazadoPrimeraParada = mapa.addPolyline(polylineOptions);
                        }
                    }
                }
            }
        } else {
            Log.e("coordenada", "ingreso2");
            borrarTrazadoPrimeraParada(mapa);
        }
    }


    /**
     * Walking request whose reply goes to trazarCaminandoParadaFinalOD; it shares
     * trazadoParadaFinal with the non-OD final-stop leg.
     */
    public synchronized void routeCaminandoParadaFinalOD(Position origin, Position destination, final GoogleMap mapa, final boolean mostrar) {
        MapboxDirections client = null;
        try {
            client = new MapboxDirections.Builder<>().setOrigin(origin).setDestination(destination)
                    .setProfile("walking").setSteps(true).setAccessToken(token).build();
        } catch (ServicesException err) {
            return;
        }
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getRoutes() != null) {
                        if (response.body().getRoutes().size() > 0) {
                            DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                            trazarCaminandoParadaFinalOD(mapa, currentRoute, mostrar);
                        }
                    }
                }
            }


            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {

            }

        });


    }

    public void trazarCaminandoParadaFinalOD(GoogleMap mapa, DirectionsRoute currentRoute, boolean mostrar) {
        if (mostrar) {
            Log.e("coordenada", "ingreso3");
            final PolylineOptions polylineOptions = new PolylineOptions();
            List<LatLng> latLngs = new ArrayList<LatLng>();
            if (currentRoute != null) {
                if (mapa != null) {
                    // The guard on the shared final-stop field means this draws nothing while a
                    // final-stop line from either method is on the map.
                    if (trazadoParadaFinal == null) {
                        LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                        List<Position> coordinates = lineString.getCoordinates();
                        for (int i = 0; i < coordinates.size(); i++) {
                            latLngs.add(new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                            polylineOptions.add(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                        }
                        polylineOptions.color(Color.parseColor("#7B1FA2"));
                        polylineOptions.width(10);
                        if (mapa != null) {
                            trazadoParadaFinal = mapa.addPolyline(polylineOptions);
                        }
                    }
                }
            }
        } else {
            Log.e("coordenada", "ingreso4");
            borrarTrazadoParadaFinal(mapa);
        }
    }


    /**
     * Removes the first-stop line and resets the field to null, which reopens the guard in both
     * first-stop drawing methods. With a null map, the line and the field are left as they are.
     */
    public void borrarTrazadoPrimeraParada(GoogleMap map) {
        if (map != null && trazadoPrimeraParada != null) {
            trazadoPrimeraParada.remove();
            trazadoPrimeraParada = null;
        }

    }

    /**
     * Removes the final-stop line and resets its field, which lets either final-stop method draw
     * again; a null map leaves both untouched.
     */
    public void borrarTrazadoParadaFinal(GoogleMap map) {
        if (map != null && trazadoParadaFinal != null) {
            trazadoParadaFinal.remove();
            trazadoParadaFinal = null;
        }

    }

    /**
     * Same request pattern with the driving profile; the first route goes to trazarRuta.
     */
    public synchronized void getRoute(Position origin, Position destination, final GoogleMap mapa, final boolean mostrar) {
        MapboxDirections client = null;
        try {
            client = new MapboxDirections.Builder<>().setOrigin(origin).setDestination(destination)
                    .setProfile("driving").setSteps(true).setAccessToken(token).build();
        } catch (ServicesException err) {
            return;
        }
        client.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getRoutes() != null) {
                        if (response.body().getRoutes().size() > 0) {
                            DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                            trazarRuta(mapa, currentRoute, mostrar);
                        }
                    }
                }
            }


            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable throwable) {

            }

        });


    }

    /**
     * Draws the driving route in blue while lineSolicitud is null. Hiding removes lineaTrazarRuta
     * but does not reset the field, so repeated hide calls act on the same Polyline object.
     */
    public void trazarRuta(GoogleMap mapa, DirectionsRoute currentRoute, boolean mostrar) {
        if (mostrar) {

            polylineTrazarRuta = new PolylineOptions();
            List<LatLng> latLngs = new ArrayList<LatLng>();
            if (currentRoute != null) {
                // Any drawing here depends on lineSolicitud being null; once it holds a line, a
                // show call only resets polylineTrazarRuta.
                if (lineSolicitud == null) {
                    LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                    List<Position> coordinates = lineString.getCoordinates();
                    for (int i = 0; i < coordinates.size(); i++) {
                        latLngs.add(new LatLng(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                        polylineTrazarRuta.add(new LatLng(latLngs.get(i).latitude, latLngs.get(i).longitude));
                    }
                    polylineTrazarRuta.color(Color.parseColor("#2483ff"));
                    polylineTrazarRuta.width(10);
                    lineaTrazarRuta = mapa.addPolyline(polylineTrazarRuta);
                }
            }
        } else {
            if (lineaTrazarRuta != null) {
                lineaTrazarRuta.remove();
            }
        }
    }

    /**
     * Splits the stops by getRegreso: 0 goes to the outbound line, and any other value goes to the
     * return line, both in list order. The camera frames only the first stop in the list and the
     * last outbound stop. For example, with stops A and B outbound and C return, the bounds span A
     * to B, and C may fall outside the view.
     */
    public void trazarParadaRutaIda(Context context, GoogleMap map, String colorIda, String colorRegreso, List<PuntoRutaAux> paradaList, boolean mostrar) {
        // Both builders are replaced even when hiding, so a hide call discards the previous
        // options.
        polylineOptionsIda = new PolylineOptions();
        polylineOptionsRegreso = new PolylineOptions();
        if (mostrar) {
            // These track the last outbound stop. If no stop has getRegreso 0, they stay 0, and
            // the bounds stretch to latitude 0, longitude 0.
            double latFinal = 0, lonFinal = 0;
            for (int i = 0; i < paradaList.size(); i++) {
                if (paradaList.get(i).getRegreso() == 0) {
                    polylineOptionsIda.add(new LatLng(paradaList.get(i).getLat(), paradaList.get(i).getLon()));
                    latFinal = paradaList.get(i).getLat();
                    lonFinal = paradaList.get(i).getLon();
                } else {
                    polylineOptionsRegreso.add(new LatLng(paradaList.get(i).getLat(), paradaList.get(i).getLon()));
                }
            }
            // The start point is the first stop in the list, whatever its direction; the zero
            // defaults are only placeholders, since the bounds are built only for a non-empty
            // list.
            double latInicial = paradaList.isEmpty() ? 0 : paradaList.get(0).getLat();
            double lonInicial = paradaList.isEmpty() ? 0 : paradaList.get(0).getLon();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a missing '#'.
            polylineOptionsIda.color(Color.parseColor(colorIda));
            polylineOptionsIda.width(10);
            if (map != null) {
                polylineIda = map.addPolyline(polylineOptionsIda);
            }
            polylineOptionsRegreso.color(Color.parseColor(colorRegreso));
            polylineOptionsRegreso.width(10);
            if (map != null) {
                polylineRegreso = map.addPolyline(polylineOptionsRegreso);
            }
            if (paradaList != null && paradaList.size() > 0) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(latInicial, lonInicial));
                builder.include(new LatLng(latFinal, lonFinal));
                LatLngBounds bounds = builder.build();
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;
                double percent = 0.30;
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (percent * width));
                if (map != null) {
                    map.animateCamera(cu);
                }
            }
        } else {
            // Hiding removes both lines but keeps the references, so a second hide call acts on
            // the same objects.
            if (polylineIda != null) {
                polylineIda.remove();
            }
            if (polylineRegreso != null) {
                polylineRegreso.remove();
            }
        }
    }
}
