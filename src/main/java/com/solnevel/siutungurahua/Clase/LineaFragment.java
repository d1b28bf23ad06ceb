/*
 * Shows a searchable list of routes and, when a route or sub-route is picked, switches to a map
 * that draws the chosen sub-route's path, stops and start/end markers, and polls bus positions
 * every 20 seconds. The list comes from funciones.obtenerListaRuta and is filtered as the user
 * types. The click callbacks set subRutaSeleccion, which the ViewPager adapter, the page-change
 * listener and the polling tasks then read by index. Every place that schedules mTimer1 cancels
 * the previous timer first, and tracking replies come back through respuestaRastreoBus, which
 * replaces the bus markers. mapaGoogle stays null until getMapAsync delivers the map, and the
 * MapView's lifecycle is forwarded from the fragment's own callbacks.
 */
package com.solnevel.siutungurahua.Clase;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnevel.siutungurahua.Adaptador.AdaptadorRutaCiudad;
import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.Modelo.PuntoRutaAux;
import com.solnevel.siutungurahua.Modelo.RastreoBus;
import com.solnevel.siutungurahua.Modelo.RutaAux;
import com.solnevel.siutungurahua.Modelo.SubRuta;
import com.solnevel.siutungurahua.Presenter.PresenterRastreoBus;
import com.solnevel.siutungurahua.Presenter.PresenterRutaCiudad;
import com.solnevel.siutungurahua.Presenter.PresenterValidacionListaRuta;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseRastreoBus;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRatreoBus;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.CustomEventMapView;
import com.solnevel.siutungurahua.Util.Funciones;
import com.solnevel.siutungurahua.Util.MapViewConfig;
import com.solnevel.siutungurahua.Util.Preferencia;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnComunicacionRatreoBus so that PresenterRastreoBus can hand its replies to
 * respuestaRastreoBus. The SearchView listener methods at the end return false, and the filtering
 * itself is done by the TextWatcher set up in buscador.
 */
public class LineaFragment extends Fragment implements OnComunicacionRatreoBus,
        SearchView.OnQueryTextListener {

    public LineaFragment() {
        // Required empty public constructor
    }

    /**
     * Holds one page per entry of subRutaSeleccion, so a page index is also an index into that
     * list. The page-change listener relies on this when it redraws the map for a swiped page.
     */
    @BindView(R.id.viewpagerrutaestacionhorario)
    ViewPager viewpagerrutaestacionhorario;
    @BindView(R.id.progressLinea)
    ProgressBar progressLinea;
    /**
     * Its visibility marks the mode: visible means the map of a chosen route is shown, and gone
     * means the searchable list is shown. regresarListaRutas reads it to decide what to do.
     */
    @BindView(R.id.openmapview)
    CustomEventMapView openmapview;
    /**
     * Null until onMapReady runs. Methods that draw on the map either check it or assume the map
     * is already ready.
     */
    private GoogleMap mapaGoogle;
    /**
     * Target of the last camera move, kept current by the camera-change listener set in
     * onMapReady.
     */
    private double lt_mapa;
    private double lg_mapa;
    /**
     * Drives the 20-second polling of bus positions for the shown sub-route. It is cancelled and
     * replaced whenever a route or page is chosen, and cancelled when leaving the map or
     * destroying the view.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Marker for the position passed to ubicarLinea. It is removed and recreated on each call.
     */
    protected Marker marcadorUsuarioInicio;
    protected double latInicio;
    protected double lonInicio;
    protected MapViewConfig mapViewConfig;
    protected PresenterRutaCiudad presenterRutaCiudad;
    private PresenterValidacionListaRuta presenterValidacionListaRuta;
    private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * Stop markers for the shown sub-route. addMarketEstaciones removes them from the map before
     * adding the new ones.
     */
    protected List<Marker> markerParadas = new ArrayList<>();
    /**
     * Path points of the shown sub-route, read from subRutaSeleccion when a route or page is
     * chosen.
     */
    protected List<PuntoRutaAux> trazadoRuta = new ArrayList<>();
    protected List<Estacion> paradaRutas = new ArrayList<>();
    /**
     * The four start/end markers are created by fijarMarcadoresInicioFinRuta and removed by the
     * click and page handlers before a new path is drawn. Without that removal, markers from
     * earlier routes would stay on the map.
     */
    protected Marker marcadorIdaInicio;
    protected Marker marcadorIdaFin;
    protected Marker marcadorVueltaInicio;
    protected Marker marcadorVueltaFin;
    protected Marker marcadorRastreoBus;
    /**
     * Stays null until the first tracking reply with data arrives. After that it holds the bus
     * markers currently on the map.
     */
    protected List<Marker> rastreoBus;
    /**
     * Set from the sub-route's id on sub-route clicks and page changes, but from the parent
     * route's id on route clicks.
     */
    protected int idRuta;
    protected View view;
    Unbinder unbinder;
    @BindView(R.id.recyclerRuta)
    RecyclerView recyclerRuta;
    protected AdaptadorRutaCiudad adaptadorRutaCiudad;
    @BindView(R.id.edit_buscador)
    EditText editBuscador;
    protected ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    @BindView(R.id.cont_buscador)
    LinearLayout contBuscador;
    /**
     * Created with the fragment. Timer tasks post to it, so each tracking request runs on this
     * handler's thread rather than on the Timer's background thread.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Full, unfiltered route list. The search filter always starts from this list, so clearing the
     * text brings every route back.
     */
    private List<RutaAux> listRutas;
    /**
     * Sub-routes of the chosen route. It is shared by the pager adapter, the page-change listener
     * and the polling tasks, and it must be set before the pager adapter is attached because
     * getCount reads its size.
     */
    private List<SubRuta> subRutaSeleccion;
    private Funciones funciones;
    private Preferencia preferencia;
    /**
     * Index in listRutas of the parent of the last clicked sub-route. If no parent matches, it
     * keeps its previous value, which is 0 at the start.
     */
    private int posicionSeleccionRuta;
    protected PresenterRastreoBus presenterRastreoBus;
    protected List<RutaAux> rutaAuxList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view in a set order: bind the views, start the MapView, create the helpers,
     * request the map asynchronously, then wire the search box and the list. The route adapter is
     * not set here; obtenerListaRuta attaches it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate layout
        view = inflater.inflate(R.layout.fragment_linea, container, false);
        // bind
        unbinder = ButterKnife.bind(this, view);
        // The MapView must receive onCreate with the saved state before getMapAsync. The later
        // lifecycle calls forwarded from this fragment depend on it as well.
        openmapview.onCreate(savedInstanceState);
        mapViewConfig = new MapViewConfig();
        funciones = new Funciones();
        preferencia = new Preferencia();
        listRutas = new ArrayList<>();
        // set up map
        openmapview.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapaGoogle = googleMap;
                // Fixed first camera point, shown at zoom 17 until another position is applied.
                LatLng ciudad = new LatLng(-4.014765, -79.205271);
                mapaGoogle.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // The style is loaded from a raw resource. If parsing fails or the resource is
                // missing, the error is only logged and the map keeps its default style.
                try {
                    boolean success = mapaGoogle.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));
                    if (!success) {
                        Log.e("style mapa", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e("style map", "Can't find style. Error: ", e);

                }
                if (mapaGoogle != null) {
                    mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(17));
                    mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(ciudad));
                    mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                    mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                    mapaGoogle.getUiSettings().setCompassEnabled(false);
                }

                // A tap on the map turns the zoom and scroll gestures back on, whatever state they
                // were left in.
                mapaGoogle.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng point) {
                        mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                        mapaGoogle.getUiSettings().setScrollGesturesEnabled(true);
                    }
                });

                mapaGoogle.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition newCamPos) {
                        lt_mapa = newCamPos.target.latitude;
                        lg_mapa = newCamPos.target.longitude;

                    }
                });

                // Returning false keeps the map's default marker behaviour, so the info window
                // with the marker's title and snippet still opens. The result of the connectivity
                // check is not used here.
                mapaGoogle.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        ConnectivityReceiver.isConnected(getActivity());
                        return false;
                    }
                });

            }
        });

        // Runs after binding because it needs editBuscador and recyclerRuta. The layout manager it
        // installs is then replaced by the vertical one set just below.
        buscador();
        // The presenter receives this fragment as its callback, so its replies arrive in
        // respuestaRastreoBus.
        presenterRastreoBus = new PresenterRastreoBus(this);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerRuta.setLayoutManager(manager);
        // One adapter instance is reused for every chosen route. It is attached to the pager only
        // when a route is picked, after subRutaSeleccion has been set.
        myViewPagerAdapter = new MyViewPagerAdapter();

        return view;
    }


    /**
     * Places the "current position" marker at latLng and records the point in latInicio and
     * lonInicio. It only zooms to 17 and does not move the camera to the point. mapaGoogle must
     * already be set, because it is used without a null check. Requires API 23 because it calls
     * checkSelfPermission on the Activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void ubicarLinea(LatLng latLng) {

        Log.e("listaRuta3", "bien");

        if (openmapview != null) {
            latInicio = latLng.latitude;
            lonInicio = latLng.longitude;

            if (marcadorUsuarioInicio != null) {
                marcadorUsuarioInicio.remove();
            }
            marcadorUsuarioInicio = mapaGoogle.addMarker(new MarkerOptions()
                    .position(new LatLng(latLng.latitude, latLng.longitude))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.pininicial))
                    .title("Mi posición actual")
                    .anchor(0.5f, 0.5f));
            mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(17));
            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);

            // Returns early only when both location permissions are missing. If either fine or
            // coarse location is granted, the map's my-location layer is turned on.
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mapaGoogle.setMyLocationEnabled(true);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view goes with this view, and so does the polling of the picked route, which
        // draws on it.
        if (openmapview != null) {
            openmapview.onDestroy();
        }
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
        // Comes last because unbinding clears the bound view fields, and openmapview was still
        // needed above.
        unbinder.unbind();
    }

    /**
     * Replaces the stop markers. Every previous stop marker is removed first, then one marker is
     * added per stop, with the stop name as its snippet. An empty list shows a toast and leaves no
     * stops on the map, and a null map adds nothing. Callers pass a non-null list.
     */
    public void addMarketEstaciones(GoogleMap map, List<Estacion> list) {
        if (markerParadas != null) {
            for (Marker markerParada : markerParadas) {
                markerParada.remove();
            }
        }
        if (list.size() != 0) {
            for (Estacion parada : list) {
                if (map != null) {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(parada.getLatitud(), parada.getLongitud()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.parada))
                            .title("Parada").snippet(parada.getEstacion()));
                    markerParadas.add(marker);
                }
            }
        } else {
            Toast.makeText(getContext(), "No existen paradas asignadas", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Draws the path through MapViewConfig. The click and page handlers first call
     * trazarParadaRutaIda directly with false as the last argument and then call this method,
     * which passes true.
     */
    public void trazarRuta(List<PuntoRutaAux> list, String color, String colorV) {
        mapViewConfig.trazarParadaRutaIda(getActivity(), mapaGoogle, color, colorV, list, true);
    }

    /**
     * Redraws the bus markers only when the reply has E equal to 1 and a non-empty data list. Any
     * other non-null reply (another E value, null data or an empty list) just clears the current
     * markers. A null reply leaves them as they are. Example: E=1 with three positions removes the
     * old markers and adds three new ones.
     */
    @Override
    public void respuestaRastreoBus(ResponseRastreoBus responseRastreoBus) {
        if (responseRastreoBus != null) {
            if (responseRastreoBus.getE() == 1) {
                if (responseRastreoBus.getData() != null) {
                    if (responseRastreoBus.getData().size() > 0) {
                        if (rastreoBus != null) {
                            eliminarRastreoBus();
                        }

                        addMarcadorRastreoRuta(responseRastreoBus.getData());

                    } else {
                        if (rastreoBus != null) {
                            eliminarRastreoBus();
                        }
                    }
                } else {
                    if (rastreoBus != null) {
                        eliminarRastreoBus();
                    }
                }
            } else {
                if (rastreoBus != null) {
                    eliminarRastreoBus();
                }
            }
        }
    }

    /**
     * Removes the current bus markers, starts a fresh list and adds one marker per position, with
     * getReg as its snippet. If the map is not ready, the new list stays empty. marcadorRastreoBus
     * ends up pointing at the last marker added.
     */
    public void addMarcadorRastreoRuta(List<RastreoBus> list) {
        if (rastreoBus != null) {
            for (Marker marker : rastreoBus) {
                marker.remove();
            }
        }
        rastreoBus = new ArrayList<>();
        for (RastreoBus datos : list) {
            LatLng latLng = new LatLng(datos.getLat(), datos.getLon());
            if (mapaGoogle != null) {
                marcadorRastreoBus = mapaGoogle.addMarker(new MarkerOptions().position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.rastreo))
                        .title("Bus").snippet(datos.getReg()).anchor(0.5f, 0.5f));
                mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                mapaGoogle.getUiSettings().setCompassEnabled(true);
                rastreoBus.add(marcadorRastreoBus);
            }


        }
    }

    /**
     * Removes the bus markers from the map but keeps the list object, so rastreoBus stays non-null
     * afterwards.
     */
    public void eliminarRastreoBus() {
        if (rastreoBus != null) {
            for (Marker marker : rastreoBus) {
                marker.remove();
            }
        }
    }

    /**
     * Returns from map mode to the route list. When offline, it shows the retry alert and hides
     * any progress dialog. When online, it closes the alert, stops polling, rebuilds the list
     * adapter, and hides the map and pager if the map was showing.
     */
    public void regresarListaRutas() {
        Log.e("listaRuta2", "bien");


        if (!ConnectivityReceiver.isConnected(getActivity())) {
            mensaje();
            ocultarProgressDialog();
        } else {

            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            if (mTimer1 != null) {
                mTimer1.cancel();
                mTimer1.purge();
            }
            obtenerListaRuta();
            if (openmapview != null && openmapview.getVisibility() != View.VISIBLE) {
                funciones.obtenerListaRuta(getActivity()).getListaRuta();
            }
            if (openmapview != null && openmapview.getVisibility() == View.VISIBLE) {
                openmapview.setVisibility(View.GONE);
                viewpagerrutaestacionhorario.setVisibility(View.GONE);
                contBuscador.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. Each call creates a new dialog
     * and overwrites progressDialog, so ocultarProgressDialog only reaches the latest one.
     */
    public void mostrarDialog(final String mensaje) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(mensaje);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        });

    }

    public void ocultarProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Filters on every text change against the full listRutas. Until obtenerListaRuta has created
     * adaptadorRutaCiudad, typing has no effect.
     */
    private void buscador() {
        editBuscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listRutas != null && adaptadorRutaCiudad != null) {
                    List<RutaAux> filteredModelList = filter(listRutas, s.toString());
                    adaptadorRutaCiudad.setFilter(filteredModelList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        recyclerRuta.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerRuta.setHasFixedSize(true);
    }

    /**
     * Keeps the routes whose name contains the query, ignoring case. An empty query keeps every
     * route. Example: "Sur" becomes "sur", so a route named "Ruta Sur 2" (lowercased to "ruta sur
     * 2") is kept. getRuta must not return null here, or the call to toLowerCase throws.
     */
    private List<RutaAux> filter(List<RutaAux> modelist, String query) {
        query = query.toLowerCase();
        final List<RutaAux> filteredModelist = new ArrayList<>();
        for (RutaAux model : modelist) {
            final String text = model.getRuta().toLowerCase();
            if (text.contains(query)) {
                filteredModelist.add(model);
            }
        }
        return filteredModelist;
    }

    /**
     * Hides the soft keyboard tied to the field's window. It is called from onPause and onStop, so
     * the fragment must still be attached to its activity at those points.
     */
    public void cerrarTeclado(EditText editTex) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().
                getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                editTex.getWindowToken(), 0);
    }

    //check the connection
    public void checkConnection() {

        // While still offline, this shows a fresh alert, so the retry button keeps offering
        // retries until a connection exists. Once online, it only closes the alert.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            mensaje();
            ocultarProgressDialog();
        } else {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }

    }

    /**
     * Builds a new alert on each call and stores it in alertDialog, so later online checks can
     * dismiss it. Retry dismisses it and then runs checkConnection again.
     */
    public void mensaje() {

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Aviso")
                .setMessage("No se pudo realizar la consulta, revise su conexión e intente nuevamente.")
                .setCancelable(true)
                .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        checkConnection();
                    }
                })
                .create();
        alertDialog.show();
    }

    // MapView lifecycle forwarding
    @Override
    public void onStart() {
        // Each fragment lifecycle callback passes the matching call to the MapView, which needs
        // them to draw and release the map.
        super.onStart();
        if (openmapview != null) {
            openmapview.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openmapview != null) {
            openmapview.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (openmapview != null) {
            openmapview.onPause();
        }
        // The keyboard is hidden whenever the fragment pauses, so it does not stay open over the
        // next screen.
        cerrarTeclado(editBuscador);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (openmapview != null) {
            openmapview.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        // By now onDestroyView has unbound the views and cleared openmapview, so this branch
        // normally does nothing. The MapView is usually destroyed in onDestroyView instead.
        super.onDestroy();
        if (openmapview != null) {
            openmapview.onDestroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (openmapview != null) {
            openmapview.onStop();
        }
        cerrarTeclado(editBuscador);
        // The progress dialog is closed on stop so it does not stay up after the fragment is no
        // longer visible.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (openmapview != null) {
            openmapview.onSaveInstanceState(outState);
        }
    }

    /**
     * Handles a swipe to another sub-route. It clears the bus markers, stops polling, redraws the
     * path, stops and start/end markers for subRutaSeleccion at that position, sets idRuta, and
     * restarts polling for that sub-route. The position can be used as an index because the
     * adapter builds exactly one page per sub-route.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int position) {
            //se remueve el marcador de rastreo la pagina se desliza
            if (rastreoBus != null) {
                for (Marker unidad : rastreoBus) {
                    unidad.remove();
                }
            }

            if (mTimer1 != null) {
                mTimer1.cancel();
                mTimer1.purge();
            }
            if (subRutaSeleccion != null) {
                if (subRutaSeleccion.size() > 0) {
                    // Both lists are read before the null checks below. A sub-route with no path
                    // shows a toast instead of drawing one.
                    trazadoRuta = subRutaSeleccion.get(position).getTrazado();
                    paradaRutas = subRutaSeleccion.get(position).getParadas();
                    if (trazadoRuta != null && trazadoRuta.size() != 0) {
                        if (marcadorIdaInicio != null) {
                            marcadorIdaInicio.remove();
                        }
                        if (marcadorIdaFin != null) {
                            marcadorIdaFin.remove();
                        }
                        if (marcadorVueltaFin != null) {
                            marcadorVueltaFin.remove();
                        }
                        if (marcadorVueltaInicio != null) {
                            marcadorVueltaInicio.remove();
                        }

                        trazadoRuta = subRutaSeleccion.get(position).getTrazado();
                        mapViewConfig.trazarParadaRutaIda(getActivity(), mapaGoogle,
                                subRutaSeleccion.get(position).getColor(), subRutaSeleccion.get(position).getColorV(),
                                trazadoRuta, false);
                        trazarRuta(trazadoRuta, subRutaSeleccion.get(position).getColor(), subRutaSeleccion.get(position).getColorV());
                        fijarMarcadoresInicioFinRuta(trazadoRuta);
                    } else {
                        Toast.makeText(getActivity(), "Trazado de ruta no disponible", Toast.LENGTH_SHORT).show();
                    }
                    // Stops are drawn only when the sub-route has a non-null stop list. The list
                    // is read again before it is used.
                    if (paradaRutas != null) {
                        paradaRutas = subRutaSeleccion.get(position).getParadas();
                        if (paradaRutas != null) {
                            addMarketEstaciones(mapaGoogle, paradaRutas);
                        }
                    }
                    idRuta = subRutaSeleccion.get(position).getIdRuta();

                    if (mTimer1 != null) {
                        mTimer1.cancel();
                        mTimer1.purge();
                    }
                    //Se instacia una clase de tipo Timer y TimerTaks
                    mTimer1 = new Timer();
                    // Scheduled below to run after 1 ms and then every 20000 ms (20 s). Each run
                    // only posts to mTimerHandler, and the request itself runs on the handler's
                    // thread.
                    mTt1 = new TimerTask() {
                        public void run() {
                            mTimerHandler.post(new Runnable() {
                                public void run() {
                                    // The captured position keeps this task on the page's
                                    // sub-route. subRutaSeleccion is read each time the task runs,
                                    // not when it is created.
                                    presenterRastreoBus.rastreoBus(subRutaSeleccion.get(position)
                                            .getIdRuta());
                                }
                            });
                        }
                    };

                    //Aqui se establece el tiempo para que se ejecute el timer
                    mTimer1.schedule(mTt1, 1, 20000);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Builds one page per sub-route, showing its name, a direction icon, a band in the route
     * colour, and controls for stations, schedule and closing the map. Pages are keyed by their
     * own View.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is fetched on every page creation, so the adapter needs an attached
            // activity.
            layoutInflater = (LayoutInflater) getActivity()

                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.item_ruta_horario_estaciones, container,
                    false);
            TextView txtNombre = (TextView) view.findViewById(R.id.txt_nombre_ruta);
            ImageView imgSiguiente = (ImageView) view.findViewById(R.id.img_siguiente);
            ImageView imgCerrar = (ImageView) view.findViewById(R.id.img_cerrar);
            ImageView imgSentido = (ImageView) view.findViewById(R.id.img_sentido);
            LinearLayout contEstaciones = (LinearLayout) view.findViewById(R.id.cont_estaciones);
            LinearLayout contHorario = (LinearLayout) view.findViewById(R.id.cont_horario);
            LinearLayout contSentido = (LinearLayout) view.findViewById(R.id.cont_sentido);

            txtNombre.setText(subRutaSeleccion.get(position).getRuta());

            // Picks the icon from getSentido: 0, 1 and 2 each have their own icon, and any other
            // value gets the linea_blanco icon.
            if (subRutaSeleccion.get(position).getSentido() == 0) {
                imgSentido.setImageResource(R.mipmap.circuito);
            } else if (subRutaSeleccion.get(position).getSentido() == 1) {
                imgSentido.setImageResource(R.mipmap.bussubida);
            } else if (subRutaSeleccion.get(position).getSentido() == 2) {
                imgSentido.setImageResource(R.mipmap.busbajada);
            } else {
                imgSentido.setImageResource(R.mipmap.linea_blanco);
            }
            // Shows an arrow for swiping when there is more than one page. The last page shows a
            // left arrow, and a single page hides the arrow. Example: with 3 sub-routes, pages 0
            // and 1 show right and page 2 shows left.
            if (subRutaSeleccion.size() > 1) {
                imgSiguiente.setImageResource(R.mipmap.right);
                if (position == (subRutaSeleccion.size() - 1)) {
                    imgSiguiente.setImageResource(R.mipmap.left);
                }
            } else if (subRutaSeleccion.size() == 1) {
                imgSiguiente.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException unless getColor is a form it
            // accepts, such as "#RRGGBB".
            contSentido.setBackgroundColor(Color.parseColor(subRutaSeleccion.get(position)
                    .getColor()));

            // Opens the stations screen with this sub-route's id when online; offline, it shows
            // the retry alert.
            contEstaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectivityReceiver.isConnected(getActivity())) {
                        mensaje();
                        ocultarProgressDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), Estaciones.class);
                        intent.putExtra("idRuta", subRutaSeleccion.get(position).getIdRuta());
                        startActivity(intent);
                    }
                }
            });

            // Passes the sub-route's id, code, name, colour and direction to the schedule screen
            // when online.
            contHorario.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectivityReceiver.isConnected(getActivity())) {
                        mensaje();
                        ocultarProgressDialog();
                    } else {
                        Intent intent = new Intent(getActivity(), HorarioRuta.class);
                        intent.putExtra("idRuta", subRutaSeleccion.get(position).getIdRuta());
                        intent.putExtra("codigoRuta", subRutaSeleccion.get(position).getCodigo());
                        intent.putExtra("nombreRuta", subRutaSeleccion.get(position).getRuta());
                        intent.putExtra("colorRuta", subRutaSeleccion.get(position).getColor());
                        intent.putExtra("sentidoRuta", subRutaSeleccion.get(position).getSentido());
                        startActivity(intent);
                    }
                }
            });

            // Switches the visibility back to list mode, the same change regresarListaRutas makes
            // at its end. It does not cancel the timer or rebuild the list.
            imgCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openmapview.setVisibility(View.GONE);
                    viewpagerrutaestacionhorario.setVisibility(View.GONE);
                    contBuscador.setVisibility(View.VISIBLE);
                }
            });
            container.addView(view);

            return view;
        }

        /**
         * Reads subRutaSeleccion directly, so the pager must be given this adapter only after a
         * route is chosen.
         */
        @Override
        public int getCount() {
            return subRutaSeleccion.size();
        }

        /**
         * instantiateItem returns the inflated View itself, so the page key and the view are the
         * same object.
         */
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }


    /**
     * Loads the route list and builds a new adapter with three callbacks: a sub-route click, a
     * route click and an expand. It then attaches the adapter to the list. If the list comes back
     * null, the adapter already on the list stays in place.
     */
    public void obtenerListaRuta() {
        listRutas = funciones.obtenerListaRuta(getActivity()).getListaRuta();
        if (listRutas != null) {
            adaptadorRutaCiudad = new AdaptadorRutaCiudad(getActivity(),
                    listRutas, new AdaptadorRutaCiudad.OnItemClicklistenerSubRuta() {
                @Override
                public void onClicSubRuta(SubRuta subRuta, final int posicion) {

                    // The parent route is the one in listRutas that holds subRuta. Here posicion
                    // is the index within that route's sub-routes, not within listRutas.
                    for (int i = 0; i < listRutas.size(); i++) {
                        if (listRutas.get(i).getSubRutas() != null
                                && listRutas.get(i).getSubRutas().contains(subRuta)) {
                            posicionSeleccionRuta = i;
                        }
                    }
                    // Example: with three routes and the clicked sub-route held by the third,
                    // posicionSeleccionRuta becomes 2 and that route's sub-routes become
                    // subRutaSeleccion.
                    if (listRutas.get(posicionSeleccionRuta).getSubRutas() != null) {
                        if (listRutas.get(posicionSeleccionRuta).getSubRutas().size() > 0) {
                            cerrarTeclado(editBuscador);
                            // Assigned before the connectivity check, so the selection changes
                            // even when offline, although nothing is drawn then.
                            subRutaSeleccion = listRutas.get(posicionSeleccionRuta).getSubRutas();
                            if (!ConnectivityReceiver.isConnected(getActivity())) {
                                mensaje();
                                ocultarProgressDialog();
                            } else {
                                // Enters map mode: the map and pager are shown and the search box
                                // is hidden.
                                openmapview.setVisibility(View.VISIBLE);
                                contBuscador.setVisibility(View.GONE);
                                viewpagerrutaestacionhorario.setVisibility(View.VISIBLE);

                                if (subRutaSeleccion != null) {
                                    if (subRutaSeleccion.size() > 0) {
                                        // posicion indexes the parent's sub-routes, so it must be
                                        // within subRutaSeleccion's size.
                                        trazadoRuta = subRutaSeleccion.get(posicion).getTrazado();
                                        paradaRutas = subRutaSeleccion.get(posicion).getParadas();
                                    }
                                }
                                // The old timer is cancelled before a new one is created, so two
                                // polling tasks never run side by side.
                                if (mTimer1 != null) {
                                    mTimer1.cancel();
                                    mTimer1.purge();
                                }
                                //Se instacia una clase de tipo Timer y TimerTaks
                                mTimer1 = new Timer();
                                mTt1 = new TimerTask() {
                                    public void run() {
                                        mTimerHandler.post(new Runnable() {
                                            public void run() {
                                                presenterRastreoBus.rastreoBus(
                                                        subRutaSeleccion.get(posicion).getIdRuta());
                                            }
                                        });
                                    }
                                };
                                //Aqui se establece el tiempo para que se ejecute el timer
                                mTimer1.schedule(mTt1, 1, 20000);
                                // The old start/end markers are removed first, because
                                // fijarMarcadoresInicioFinRuta overwrites these fields with new
                                // markers.
                                if (trazadoRuta != null && trazadoRuta.size() != 0) {
                                    if (marcadorIdaInicio != null) {
                                        marcadorIdaInicio.remove();
                                    }
                                    if (marcadorIdaFin != null) {
                                        marcadorIdaFin.remove();
                                    }
                                    if (marcadorVueltaFin != null) {
                                        marcadorVueltaFin.remove();
                                    }
                                    if (marcadorVueltaInicio != null) {
                                        marcadorVueltaInicio.remove();
                                    }
                                    mapViewConfig.trazarParadaRutaIda(getActivity(), mapaGoogle,
                                            subRutaSeleccion.get(posicion).getColor(),
                                            subRutaSeleccion.get(posicion).getColorV(),
                                            trazadoRuta, false);

                                    trazarRuta(trazadoRuta,
                                            subRutaSeleccion.get(posicion).getColor(),
                                            subRutaSeleccion.get(posicion).getColorV());
                                    fijarMarcadoresInicioFinRuta(trazadoRuta);
                                } else {
                                    Toast.makeText(getActivity(),
                                            "Trazado de ruta no disponible",
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (paradaRutas != null) {
                                    addMarketEstaciones(mapaGoogle, paradaRutas);
                                }
                                // The sub-route's own id is kept, matching the id that the polling
                                // task sends.
                                idRuta = subRutaSeleccion.get(posicion).getIdRuta();
                                if (subRutaSeleccion != null) {
                                    if (subRutaSeleccion.size() > 0) {
                                        if (viewpagerrutaestacionhorario != null) {
                                            // Setting the adapter resets the pager to page 0.
                                            // Moving it to a non-zero posicion then triggers
                                            // onPageSelected, which redraws the map and
                                            // reschedules polling for the same sub-route.
                                            viewpagerrutaestacionhorario.setAdapter(myViewPagerAdapter);
                                            viewpagerrutaestacionhorario.addOnPageChangeListener(viewPagerPageChangeListener);
                                        }
                                        viewpagerrutaestacionhorario.setCurrentItem(posicion);
                                    }

                                }
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    "No hay rutas que mostrar",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(),
                                "No hay rutas que mostrar",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }, new AdaptadorRutaCiudad.OnItemClicklistenerRuta() {
                @Override
                public void onClicRuta(final RutaAux rutaAux, final int posicion) {
                    // posicion indexes the shown (maybe filtered) list, so the route is read from
                    // rutaAux. The first sub-route (index 0) is the one drawn and polled.
                    if (rutaAux.getSubRutas() != null) {
                        if (rutaAux.getSubRutas().size() > 0) {
                            cerrarTeclado(editBuscador);
                            // Assigned before the connectivity check, as in the sub-route handler.
                            subRutaSeleccion = rutaAux.getSubRutas();
                            if (!ConnectivityReceiver.isConnected(getActivity())) {
                                mensaje();
                                ocultarProgressDialog();
                            } else {
                                openmapview.setVisibility(View.VISIBLE);
                                contBuscador.setVisibility(View.GONE);
                                viewpagerrutaestacionhorario.setVisibility(View.VISIBLE);

                                if (subRutaSeleccion != null) {
                                    if (subRutaSeleccion.size() > 0) {
                                        // The route's first sub-route is the one drawn, matching
                                        // the pager page 0 chosen below.
                                        trazadoRuta = subRutaSeleccion.get(0).getTrazado();
                                        paradaRutas = subRutaSeleccion.get(0).getParadas();
                                    }
                                }
                                if (mTimer1 != null) {
                                    mTimer1.cancel();
                                    mTimer1.purge();
                                }
                                //Se instacia una clase de tipo Timer y TimerTaks
                                mTimer1 = new Timer();
                                mTt1 = new TimerTask() {
                                    public void run() {
                                        mTimerHandler.post(new Runnable() {
                                            public void run() {
                                                // Polls the first sub-route of the clicked route.
                                                // The id is read from rutaAux, not from
                                                // subRutaSeleccion.
                                                presenterRastreoBus.rastreoBus(
                                                        rutaAux.getSubRutas().get(0).getIdRuta());
                                            }
                                        });
                                    }
                                };
                                //Aqui se establece el tiempo para que se ejecute el timer
                                mTimer1.schedule(mTt1, 1, 20000);
                                // The old start/end markers are removed before the first
                                // sub-route's path is drawn, because fijarMarcadoresInicioFinRuta
                                // replaces these fields.
                                if (trazadoRuta != null && trazadoRuta.size() != 0) {
                                    if (marcadorIdaInicio != null) {
                                        marcadorIdaInicio.remove();
                                    }
                                    if (marcadorIdaFin != null) {
                                        marcadorIdaFin.remove();
                                    }
                                    if (marcadorVueltaFin != null) {
                                        marcadorVueltaFin.remove();
                                    }
                                    if (marcadorVueltaInicio != null) {
                                        marcadorVueltaInicio.remove();
                                    }
                                    mapViewConfig.trazarParadaRutaIda(getActivity(), mapaGoogle,
                                            subRutaSeleccion.get(0).getColor(),
                                            subRutaSeleccion.get(0).getColorV(),
                                            trazadoRuta, false);

                                    trazarRuta(trazadoRuta, subRutaSeleccion.get(0).getColor(),
                                            subRutaSeleccion.get(0).getColorV());
                                    fijarMarcadoresInicioFinRuta(trazadoRuta);
                                } else {
                                    Toast.makeText(getActivity(),
                                            "Trazado de ruta no disponible",
                                            Toast.LENGTH_SHORT).show();
                                }
                                if (paradaRutas != null) {
                                    addMarketEstaciones(mapaGoogle, paradaRutas);
                                }
                                // The parent route's id is kept here, while the polling task above
                                // uses the first sub-route's id.
                                idRuta = rutaAux.getIdRuta();
                                if (subRutaSeleccion != null) {
                                    if (subRutaSeleccion.size() > 0) {
                                        if (viewpagerrutaestacionhorario != null) {
                                            viewpagerrutaestacionhorario.setAdapter(myViewPagerAdapter);
                                            viewpagerrutaestacionhorario.addOnPageChangeListener(viewPagerPageChangeListener);
                                        }
                                    }
                                    // Always shows the first page, the sub-route that was drawn
                                    // above.
                                    viewpagerrutaestacionhorario.setCurrentItem(0);

                                }
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    "No hay rutas que mostrar",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getActivity(),
                                "No hay rutas que mostrar",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }, new AdaptadorRutaCiudad.OnItemClicklistenerExpandRuta() {
                // Only logs the position. Expanding a route changes nothing in this fragment.
                @Override
                public void onClicExpandRuta(int position) {
                    Log.e("position", "onClicExpandRuta: rutaciudad   " + position);
                    // position indexes the shown (maybe filtered) list; a sub-route click finds
                    // its parent in listRutas itself.
                }
            });
            if (adaptadorRutaCiudad != null) {
                if (recyclerRuta != null) {
                    recyclerRuta.setAdapter(adaptadorRutaCiudad);
                }
            }


        }

    }

    /**
     * Finds four points in one pass over the path. The outbound start is the point at index 0, the
     * outbound end is the last point with getRegreso 0, the return start is the first point with
     * any other value, and the return end is the last such point. Example: values [0,0,1,1] at
     * points A,B,C,D give A, B, C and D. A group with no points leaves its markers at (0,0).
     */
    public void fijarMarcadoresInicioFinRuta(List<PuntoRutaAux> trazadoRuta) {

        double latitudIdaInicio = 0;
        double longitudIdaInicio = 0;

        double latiudIdaFin = 0;
        double longitudIdaFin = 0;

        double latitudVueltaInicio = 0;
        double longitudVueltaInicio = 0;

        double latiudVueltaFin = 0;
        double longitudVueltaFin = 0;

        // The return start is detected through the (0,0) starting value, so a return point at
        // exactly (0,0) is not taken as the start. Index 0 is used as the outbound start even when
        // that point has a non-zero regreso.
        for (int i = 0; i < trazadoRuta.size(); i++) {

            if (trazadoRuta.get(i).getRegreso() == 0) {
                latitudIdaInicio = trazadoRuta.get(0).getLat();
                longitudIdaInicio = trazadoRuta.get(0).getLon();
                latiudIdaFin = trazadoRuta.get(i).getLat();
                longitudIdaFin = trazadoRuta.get(i).getLon();
            } else {
                if (latitudVueltaInicio == 0 && longitudVueltaInicio == 0) {
                    latitudVueltaInicio = trazadoRuta.get(i).getLat();
                    longitudVueltaInicio = trazadoRuta.get(i).getLon();
                }
                latiudVueltaFin = trazadoRuta.get(i).getLat();
                longitudVueltaFin = trazadoRuta.get(i).getLon();
            }
        }

        // A marker is added only when the map is ready; otherwise the marker fields keep their
        // previous values.
        LatLng latLngIdaInicio = new LatLng(latitudIdaInicio, longitudIdaInicio);
        if (mapaGoogle != null) {
            marcadorIdaInicio = mapaGoogle.addMarker(new MarkerOptions().position(latLngIdaInicio)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_ida_inicio))
                    .title("Inicio de ruta ida").anchor(0.5f, 0.5f));
            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
        }

        LatLng latLngIdaFin = new LatLng(latiudIdaFin, longitudIdaFin);
        if (mapaGoogle != null) {
            marcadorIdaFin = mapaGoogle.addMarker(new MarkerOptions().position(latLngIdaFin)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_ida_fin))
                    .title("Fin ruta ida").anchor(0.5f, 0.5f));
            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
        }

        LatLng latLngVueltaInicio = new LatLng(latitudVueltaInicio, longitudVueltaInicio);
        if (mapaGoogle != null) {
            marcadorVueltaInicio = mapaGoogle.addMarker(new MarkerOptions().position(latLngVueltaInicio)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_vuelta_inicio))
                    .title("Inicio de ruta vuelta").anchor(0.5f, 0.5f));
            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
        }

        LatLng latLngVueltaFin = new LatLng(latiudVueltaFin, longitudVueltaFin);
        if (mapaGoogle != null) {
            marcadorVueltaFin = mapaGoogle.addMarker(new MarkerOptions().position(latLngVueltaFin)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pin_vuelta_fin))
                    .title("Fin ruta vuelta").anchor(0.5f, 0.5f));
            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
        }
    }

    /**
     * Returns false so the SearchView handles the change itself. The list is filtered by the
     * TextWatcher set in buscador.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Returns false, leaving any submitted query to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
