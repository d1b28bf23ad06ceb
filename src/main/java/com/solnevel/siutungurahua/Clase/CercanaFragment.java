/*
 * Shows a map of transit stops near a given point, with a bottom sheet that lists those stops and,
 * for a chosen stop, the buses expected there. ubicarCercana starts the flow: it stores the start
 * point and asks PresenterEstaciones for stops, while a delayed thread places the user's marker;
 * respuestaEstaciones then draws the stop markers and fills the list. Tapping a stop marker or a
 * list row starts a Timer that repeatedly asks PresenterProximoBus about that stop, and
 * respuestaProximoBus redraws the bus markers and the bus list. Only one Timer is held, in
 * mTimer1, so each new poll, the close button, cerrarSnippet and onStop cancel the previous one
 * first. The fragment forwards its lifecycle calls to the MapView.
 */
package com.solnevel.siutungurahua.Clase;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.solnevel.siutungurahua.Adaptador.AdaptadorEstacionesCercana;
import com.solnevel.siutungurahua.Adaptador.AdaptadorProximoBus;
import com.solnevel.siutungurahua.Modelo.Bus;
import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.Modelo.RutaEstacion;
import com.solnevel.siutungurahua.Presenter.PresenterEstaciones;
import com.solnevel.siutungurahua.Presenter.PresenterProximoBus;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Response.ResponseProximoBus;
import com.solnevel.siutungurahua.Servicio.OnComunicacionEstaciones;
import com.solnevel.siutungurahua.Servicio.OnComunicacionProximoBus;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.CustomEventMapView;
import com.solnevel.siutungurahua.Util.MapViewConfig;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives both presenters' answers itself, through respuestaEstaciones and respuestaProximoBus,
 * unless a filter choice swaps the bus presenter for one with its own callback.
 */
public class CercanaFragment extends Fragment implements OnComunicacionEstaciones, OnComunicacionProximoBus {

    @BindView(R.id.txt_titulo)
    TextView txtTitulo;
    @BindView(R.id.img_filtro)
    ImageView imgFiltro;
    @BindView(R.id.img_cerrar)
    ImageView imgCerrar;
    @BindView(R.id.recycler_linea_paradas)
    RecyclerView recyclerLineaParadas;
    @BindView(R.id.img_bajar_sheet)
    ImageView imgBajarSheet;
    @BindView(R.id.recycler_paradas_cercanas)
    RecyclerView recyclerParadasCercanas;
    @BindView(R.id.bottomSheet)
    LinearLayout bottomSheet;
    @BindView(R.id.openmapview)
    CustomEventMapView openmapview;
    @BindView(R.id.cont_info)
    LinearLayout contInfo;

    protected ProgressDialog progressDialog;
    /**
     * The point passed to ubicarCercana; the close actions and the stop-list rows use it as the
     * route origin.
     */
    protected double latInicio, lonInicio;
    /**
     * Updated with the camera target on every camera change, once that listener has been set in
     * the first map callback.
     */
    private double lt_mapa, lg_mapa;
    private LatLng latLngUbicacion;
    protected PresenterEstaciones presenterEstaciones;
    private GoogleMap mapaGoogle;
    protected MapViewConfig mapViewConfig;
    /**
     * The stop markers of the last search, each tagged with its station id.
     */
    private List<Marker> markerParadas = new ArrayList<>();
    /**
     * marcadorRastreoBus holds only the bus marker added last; all the bus markers are kept in
     * rastreoBus.
     */
    protected Marker marcadorRastreoBus, marcadorUsuarioInicio, markerClick;
    protected BottomSheetBehavior sheetBehavior;
    protected AdaptadorEstacionesCercana adaptadorEstacionesCercana;
    /**
     * The bus markers of the last bus answer; it stays null until the first one, which is why
     * every loop over it checks for null.
     */
    private List<Marker> rastreoBus;
    /**
     * The single polling timer shared by marker taps, list taps and filter choices; whoever starts
     * a new one cancels this one first, so only one stop is polled at a time.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Timer tasks run on the Timer's own thread, so each tick posts its presenter call through
     * this handler, which belongs to the thread that built the fragment, instead of calling the
     * presenter directly.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * A marker tap sets both ids and its timer reads idEstacionSeleccionada; a list tap sets only
     * idEstacion, which is the id the filter timers poll.
     */
    private int idEstacionSeleccionada, idEstacion;
    private PresenterProximoBus presenterProximoBus;
    private AlertDialog alertDialog;
    /**
     * The first and last station of the last stop answer, used as the two corners of the camera
     * bounds in addMarketEstaciones.
     */
    private double latParadaIni, lonParadaIni, latParadaFin, lonParadaFin;
    private String nombreEstacion;
    /**
     * Index 0 keeps routes in the order they arrive, and index 1 sorts them by their first bus;
     * the filter dialog branches on that index.
     */
    private String[] opcionesFiltro = {"Ordenar por ruta", "Ordenar por tiempo"};
    private AdaptadorProximoBus adaptadorProximoBus;

    // Unbinder evita fugas en memoria al manejar los botterkninfe
    Unbinder unbinder;

    public CercanaFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cercana, container, false);
        // Binding has to come first, because every @BindView field, openmapview included, is null
        // until it runs.
        unbinder = ButterKnife.bind(this, view);
        // The MapView needs onCreate with the saved state before getMapAsync or any other
        // lifecycle call is forwarded to it.
        openmapview.onCreate(savedInstanceState);

        mapViewConfig = new MapViewConfig();

        openmapview.getMapAsync(new OnMapReadyCallback() {
            // checkSelfPermission on an Activity exists from API 23 on, which is why this callback
            // requires that level.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapaGoogle = googleMap;
                // The map starts centred here at zoom 18 until hiloCargarUbicacion moves it to the
                // user's position at zoom 15.
                LatLng latLngCuenca = new LatLng(-4.014765, -79.205271);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                try {
                    // setMapStyle returns false when the JSON is read but cannot be parsed, and a
                    // missing raw resource throws instead; either case is only logged and the
                    // default style stays.
                    boolean estilo = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.style_json));
                    if (!estilo) {
                        Log.e("style mapa", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e("style map", "Can't find style. Error: ", e);
                }

                if (mapaGoogle != null) {
                    mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(18));
                    mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(latLngCuenca));
                    mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                    mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                    mapaGoogle.getUiSettings().setCompassEnabled(false);
                    // Without either location permission the callback returns here, so the
                    // map-click, camera-change and first marker-click listeners below are never
                    // set and the blue my-location dot stays off.
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mapaGoogle.setMyLocationEnabled(true);
                }
                mapaGoogle.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap anywhere on the map turns zoom and scroll gestures back on.
                        mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                        mapaGoogle.getUiSettings().setScrollGesturesEnabled(true);
                    }
                });

                mapaGoogle.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        lt_mapa = cameraPosition.target.latitude;
                        lg_mapa = cameraPosition.target.longitude;
                    }
                });

                mapaGoogle.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The connectivity result is not used, and returning false keeps the map's
                        // default behaviour of centring the marker and opening its info window.
                        ConnectivityReceiver.isConnected(getActivity());
                        return false;
                    }
                });
            }
        });

        presenterEstaciones = new PresenterEstaciones(this);
        presenterProximoBus = new PresenterProximoBus(this);
        // Each RecyclerView needs its own LayoutManager instance; one manager cannot serve two
        // lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerParadasCercanas.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerLineaParadas.setLayoutManager(layoutManager1);

        // Registered once the map is ready, after the listener set in the first callback, which
        // it replaces. A stop marker carries its station id as its tag.
        openmapview.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Markers that are not stops, such as the user's pin and the bus markers,
                        // fall through untouched.
                        if (markerParadas.contains(marker)) {
                            // The tag holds the station id as an Integer, set in
                            // addMarketEstaciones; the cast would fail for a stop marker built
                            // without one.
                            idEstacionSeleccionada = (Integer) marker.getTag();
                            idEstacion = idEstacionSeleccionada;
                            // The snippet holds the station name, which becomes the sheet title.
                            nombreEstacion = marker.getSnippet();
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                                mTimer1.purge();
                            }

                            mTimer1 = new Timer();
                            mTt1 = new TimerTask() {
                                @Override
                                public void run() {
                                    mTimerHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reads the field at every tick, so a later tap on
                                            // another stop marker changes what is polled even
                                            // before this timer is replaced.
                                            presenterProximoBus.listaProximoBus(idEstacionSeleccionada);
                                        }
                                    });

                                }
                            };
                            // A delay of 1 ms asks almost at once, and the request then repeats
                            // every 30 seconds until the timer is cancelled.
                            mTimer1.schedule(mTt1, 1, 30000);

                            recyclerLineaParadas.setVisibility(View.VISIBLE);
                            recyclerParadasCercanas.setVisibility(View.GONE);
                            txtTitulo.setText(nombreEstacion);
                            imgCerrar.setVisibility(View.VISIBLE);
                            imgFiltro.setVisibility(View.VISIBLE);

                            // Only a collapsed sheet is opened; an expanded one stays as it is.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }
                        return false;
                    }
                });
            }
        });

        sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swaps the arrow icon to match the new state: subir once the sheet is collapsed,
                // bajar once it is expanded, and nothing for dragging or settling states.
                if (sheetBehavior != null) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        if (imgBajarSheet != null) {
                            imgBajarSheet.setImageResource(R.mipmap.subir);
                        }
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        if (imgBajarSheet != null) {
                            imgBajarSheet.setImageResource(R.mipmap.bajar);
                        }
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        imgCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the sheet and the stop markers as they are, and takes off only the bus
                // markers and the polling of the picked stop.
                if (rastreoBus != null) {
                    for (Marker marker : rastreoBus) {
                        marker.remove();
                    }
                }

                if (mTimer1 != null) {
                    mTimer1.cancel();
                    mTimer1.purge();
                }

                if (openmapview != null) {
                    // Origin and destination are the same start point, and the false flag sets
                    // this call apart from the true passed when a list row is tapped.
                    LatLng ubi = new LatLng(latInicio, lonInicio);
                    Position latlongOrigen = Position.fromCoordinates(lonInicio, latInicio);
                    Position latlongDestino = Position.fromCoordinates(ubi.longitude, ubi.latitude);
                    mapViewConfig.getRoute(latlongOrigen, latlongDestino, mapaGoogle, false);
                    txtTitulo.setText("Paradas cercanas");
                    // Dropping the adapter empties the bus list, and the nearby-stops list shows
                    // again in its place.
                    recyclerLineaParadas.setAdapter(null);
                    imgCerrar.setVisibility(View.GONE);
                    imgFiltro.setVisibility(View.GONE);
                    recyclerParadasCercanas.setVisibility(View.VISIBLE);
                    contInfo.setVisibility(View.GONE);
                }
            }
        });

        imgBajarSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between expanded and collapsed; a sheet that is being dragged or
                // settling ignores the tap.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    if (imgBajarSheet != null) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                } else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (imgBajarSheet != null) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });

        imgFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("Opciones");
                builder.setItems(opcionesFiltro, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // With "Ordenar por ruta", routes are shown in the order the answer
                            // gives them, and no bus markers are drawn from these answers.
                            OnComunicacionProximoBus onComunicacionProximoBus = new OnComunicacionProximoBus() {
                                @Override
                                public void respuestaProximoBus(ResponseProximoBus responseProximoBus) {
                                    // An empty or failed answer leaves the list that is already
                                    // showing in place.
                                    if (responseProximoBus != null && responseProximoBus.getData() != null && responseProximoBus.getData().size() > 0) {
                                        adaptadorProximoBus = new AdaptadorProximoBus(getActivity(), responseProximoBus.getData(), new AdaptadorProximoBus.OnClicklistener() {
                                            @Override
                                            public void onClic(RutaEstacion rutaEstacion) {

                                            }
                                        });
                                        if (recyclerLineaParadas != null) {
                                            recyclerLineaParadas.setAdapter(adaptadorProximoBus);
                                        }
                                    }
                                }
                            };

                            // The shared field is replaced, so later ticks of any timer, a marker
                            // tap's included, report to this callback instead of
                            // respuestaProximoBus until the fragment is created again.
                            presenterProximoBus = new PresenterProximoBus(onComunicacionProximoBus);
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                                mTimer1.purge();
                            }

                            mTimer1 = new Timer();
                            mTt1 = new TimerTask() {
                                @Override
                                public void run() {
                                    mTimerHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Polls idEstacion, which is the stop picked last from
                                            // either the list or a marker.
                                            presenterProximoBus.listaProximoBus(idEstacion);
                                        }
                                    });
                                }
                            };
                            // The filter polls every 10 seconds, faster than the 20 and 30 seconds
                            // used by list and marker taps.
                            mTimer1.schedule(mTt1, 1, 10000);
                        } else if (which == 1) {
                            OnComunicacionProximoBus onComunicacionProximoBus = new OnComunicacionProximoBus() {
                                // This annotation marks the callback as needing API 24, although
                                // the code inside uses only Collections.sort and Integer.
                                @RequiresApi(api = Build.VERSION_CODES.N)
                                @Override
                                public void respuestaProximoBus(ResponseProximoBus responseProximoBus) {
                                    if (responseProximoBus != null && responseProximoBus.getData() != null && responseProximoBus.getData().size() > 0) {
                                        List<RutaEstacion> rutaEstaciones = responseProximoBus.getData();

                                        for (int i = 0; i < rutaEstaciones.size(); i++) {
                                            // The buses of each route are sorted by getTiempo, so
                                            // the first one is the soonest, and its time becomes
                                            // the route's sort key.
                                            List<Bus> buses = rutaEstaciones.get(i).getVehiculo();
                                            if (buses.size() > 0) {
                                                Collections.sort(buses, new Comparator<Bus>() {
                                                    @Override
                                                    public int compare(Bus bus, Bus t1) {
                                                        // Ascending order; for times 300 and 120 the bus
                                                        // with 120 moves to the front.
                                                        return new Integer(bus.getTiempo()).compareTo(new Integer(t1.getTiempo()));
                                                    }
                                                });
                                                rutaEstaciones.get(i).setVehiculo(buses);
                                                rutaEstaciones.get(i).setTiempoFirstBus(buses.get(0).getTiempo());
                                            } else {
                                                // A route with no buses gets 3600, so it sorts after
                                                // every route whose first bus comes in under 3600.
                                                rutaEstaciones.get(i).setTiempoFirstBus(3600);
                                            }
                                        }

                                        // Example: route A with buses 300 and 120 has key 120,
                                        // route B has none and gets 3600, route C with one bus at
                                        // 60 has key 60, so the order is C, A, B. Collections.sort
                                        // is stable, so equal keys keep the order of the answer.
                                        Collections.sort(rutaEstaciones, new Comparator<RutaEstacion>() {
                                            @Override
                                            public int compare(RutaEstacion rutaEstacion, RutaEstacion t1) {
                                                return new Integer(rutaEstacion.getTiempoFirstBus()).compareTo(new Integer(t1.getTiempoFirstBus()));
                                            }
                                        });

                                        adaptadorProximoBus = new AdaptadorProximoBus(getActivity(), rutaEstaciones, new AdaptadorProximoBus.OnClicklistener() {
                                            @Override
                                            public void onClic(RutaEstacion rutaEstacion) {

                                            }
                                        });
                                        if (recyclerLineaParadas != null) {
                                            recyclerLineaParadas.setAdapter(adaptadorProximoBus);
                                        }
                                    }
                                }
                            };

                            presenterProximoBus = new PresenterProximoBus(onComunicacionProximoBus);
                            if (mTimer1 != null) {
                                mTimer1.cancel();
                                mTimer1.purge();
                            }

                            mTimer1 = new Timer();
                            mTt1 = new TimerTask() {
                                @Override
                                public void run() {
                                    mTimerHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            presenterProximoBus.listaProximoBus(idEstacion);
                                        }
                                    });
                                }
                            };
                            // Same 10-second polling as the other option; only the callback that
                            // orders the list differs.
                            mTimer1.schedule(mTt1, 1, 10000);
                        }
                    }
                });
                builder.create().show();
            }
        });

        return view;
    }

    /**
     * Entry point for a new search around latLng: clears the bus markers, returns the sheet to the
     * nearby-stops view, stores the start point, asks for stops and then places the user's pin.
     * Nothing happens before the view has been created, while openmapview is still null.
     */
    public void ubicarCercana(LatLng latLng) {
        if (rastreoBus != null) {
            for (Marker marker : rastreoBus) {
                marker.remove();
            }
        }

        if (openmapview != null) {
            latLngUbicacion = latLng;
            txtTitulo.setText("Paradas cercanas");
            imgCerrar.setVisibility(View.GONE);
            imgFiltro.setVisibility(View.GONE);
            recyclerParadasCercanas.setVisibility(View.VISIBLE);
            contInfo.setVisibility(View.GONE);
            recyclerLineaParadas.setAdapter(null);
            latInicio = latLngUbicacion.latitude;
            lonInicio = latLngUbicacion.longitude;
            // A zero latitude or longitude stops the search: for (0, -79.2) the sheet is hidden
            // and no stops are asked for, though the user's pin is still placed below.
            if (latInicio != 0 && lonInicio != 0) {
                imgBajarSheet.setImageResource(R.mipmap.bajar);
                bottomSheet.setVisibility(View.VISIBLE);
                // Asks for stops of the Comunicacion.IDEMPRESA company around the start point,
                // passing 500 as the last argument; the answer arrives in respuestaEstaciones,
                // which closes the dialog opened next.
                presenterEstaciones.listaParadas(Comunicacion.IDEMPRESA, latInicio, lonInicio, 500);
                mostrarDialog("Espere por favor...");
            } else {
                imgBajarSheet.setImageResource(R.mipmap.subir);
                bottomSheet.setVisibility(View.GONE);
            }
            // Runs even when no search was made, so the user's pin and camera move always follow
            // the call.
            new hiloCargarUbicacion().start();
        }
    }

    /**
     * Waits off the UI thread and then posts the map work to mTimerHandler, because markers and
     * camera moves belong on the thread that built the fragment.
     */
    class hiloCargarUbicacion extends Thread {
        public void run() {
            try {
                // Espera un segundo antes de ubicar el marcador del usuario.
                sleep(1000);
                mTimerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapaGoogle != null) {
                            // Reads latLngUbicacion when the post runs, so a second ubicarCercana
                            // within the wait makes both posts use the newer point.
                            LatLng ubi = new LatLng(latLngUbicacion.latitude, latLngUbicacion.longitude);
                            Position latlongOrigen = Position.fromCoordinates(latLngUbicacion.longitude, latLngUbicacion.latitude);
                            Position latlongDestino = Position.fromCoordinates(ubi.longitude, ubi.latitude);
                            mapViewConfig.getRoute(latlongOrigen, latlongDestino, mapaGoogle, false);

                            // Only one user pin is kept: the one placed earlier is removed before
                            // the new one is added.
                            if (marcadorUsuarioInicio != null) {
                                marcadorUsuarioInicio.remove();
                            }
                            marcadorUsuarioInicio = mapaGoogle.addMarker(new MarkerOptions().position(new LatLng(latLngUbicacion.latitude, latLngUbicacion.longitude)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pininicial)).title("Mi posición actual").anchor(0.5f, 0.5f));
                            mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(ubi));
                            // Zoom is set after the move, so the camera ends on the user's
                            // position at zoom 15.
                            mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(15));
                            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                            mapaGoogle.getUiSettings().setCompassEnabled(true);
                        }
                    }
                });

            } catch (InterruptedException error) {
                error.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view goes with this view; onDestroy comes after unbind, when it is null.
        if (openmapview != null) {
            openmapview.onDestroy();
        }
        unbinder.unbind();
    }

    @Override
    public void respuestaEstaciones(ResponseEstacion responseEstacion) {
        // Answers with getE other than 1 show the info panel instead of markers; a null answer
        // changes nothing and leaves the progress dialog up.
        if (responseEstacion != null) {
            Log.e("respuesta", responseEstacion.toString());
            if (responseEstacion.getE() == 1) {
                ocultarProgressDialog();
                if (responseEstacion.getData() != null) {
                    ocultarProgressDialog();
                    if (responseEstacion.getData().size() > 0) {
                        ocultarProgressDialog();
                        if (contInfo != null) {
                            contInfo.setVisibility(View.GONE);
                        }
                        // Markers go first, and they also expand the sheet and frame the first and
                        // last station before the list is filled.
                        addMarketEstaciones(openmapview, responseEstacion.getData());
                        adaptadorEstacionesCercana = new AdaptadorEstacionesCercana(getActivity(), responseEstacion.getData(), new AdaptadorEstacionesCercana.OnClicklistener() {
                            @Override
                            public void onClic(final Estacion parada) {
                                // Without a connection the retry dialog shows and nothing else
                                // changes, so the previous polling goes on.
                                if (!ConnectivityReceiver.isConnected(getActivity())) {
                                    mensaje();
                                    ocultarProgressDialog();
                                } else {
                                    LatLng ubi = new LatLng(parada.getLatitud(), parada.getLongitud());
                                    Position latlongOrigen = Position.fromCoordinates(lonInicio, latInicio);
                                    Position latlongDestino = Position.fromCoordinates(ubi.longitude, ubi.latitude);
                                    // The route runs from the search's start point to the tapped
                                    // stop, with the true flag, unlike the false used when
                                    // closing.
                                    mapViewConfig.getRoute(latlongOrigen, latlongDestino, mapaGoogle, true);
                                    // Stored so a later filter choice polls this stop.
                                    idEstacion = parada.getIdEstacion();
                                    if (mTimer1 != null) {
                                        mTimer1.cancel();
                                        mTimer1.purge();
                                    }

                                    mTimer1 = new Timer();
                                    mTt1 = new TimerTask() {
                                        @Override
                                        public void run() {
                                            mTimerHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Uses the tapped stop's id captured here, not a
                                                    // field, so this timer keeps asking about the same
                                                    // stop; the presenter, though, is read from the
                                                    // field at every tick.
                                                    presenterProximoBus.listaProximoBus(parada.getIdEstacion());
                                                }
                                            });

                                        }
                                    };
                                    // First request after 1 ms, then every 20 seconds until
                                    // another poll, a close or onStop cancels it.
                                    mTimer1.schedule(mTt1, 1, 20000);

                                    txtTitulo.setText(parada.getEstacion());
                                    recyclerParadasCercanas.setVisibility(View.GONE);
                                    imgCerrar.setVisibility(View.VISIBLE);
                                    imgFiltro.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        if (txtTitulo != null) {
                            txtTitulo.setText(getString(R.string.txt_paradas_cercanas));
                        }
                        recyclerParadasCercanas.setAdapter(adaptadorEstacionesCercana);
                    } else {
                        // An empty stop list shows the info panel and leaves the old markers and
                        // adapter as they were.
                        contInfo.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ocultarProgressDialog();
                contInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces the "Parada" markers with one per station, tagged with its id; a tap on one reads
     * it. Without a map or MapView nothing is drawn and the sheet is not expanded.
     */
    public void addMarketEstaciones(final MapView mapView, List<Estacion> estaciones) {
        // A MapView is enough to clear the old markers and to expand the sheet; new markers need
        // mapaGoogle as well. If it is null the loop adds none and the corners keep their earlier
        // values, which are zero before the first search.
        if (mapView != null && markerParadas != null) {
            // The stops of an earlier search leave the map first.
            for (Marker markerParada : markerParadas) {
                markerParada.remove();
            }
            markerParadas.clear();
            for (int i = 0; i < estaciones.size(); i++) {
                if (mapaGoogle != null) {
                    // Only the first and last stations set the corners, so a stop in between can
                    // fall outside the framed area; with stations at indexes 0, 1 and 2, the
                    // bounds come from 0 and 2.
                    latParadaIni = estaciones.get(0).getLatitud();
                    lonParadaIni = estaciones.get(0).getLongitud();
                    latParadaFin = estaciones.get(estaciones.size() - 1).getLatitud();
                    lonParadaFin = estaciones.get(estaciones.size() - 1).getLongitud();

                    Marker marker = mapaGoogle.addMarker(new MarkerOptions()
                            .position(new LatLng(estaciones.get(i).getLatitud(), estaciones.get(i).getLongitud()))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.parada))
                            .title("Parada")
                            .snippet(estaciones.get(i).getEstacion())
                    );
                    // The id tag is what the stop-marker listener reads back on a tap.
                    marker.setTag(estaciones.get(i).getIdEstacion());
                    markerParadas.add(marker);
                }
            }
            LatLngBounds.Builder builderZoom = new LatLngBounds.Builder();
            builderZoom.include(new LatLng(latParadaIni, lonParadaIni));
            builderZoom.include(new LatLng(latParadaFin, lonParadaFin));
            final LatLngBounds boundsLatLng = builderZoom.build();
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;
            // The bounds fill a box the size of the screen with padding of 30 percent of its
            // width; for a 1080-pixel-wide screen that is 324 pixels on each side.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsLatLng, width, height, (int) (width * 0.3));
            if (mapaGoogle != null) {
                mapaGoogle.animateCamera(cu);
            }
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void respuestaProximoBus(ResponseProximoBus responseProximoBus) {
        // An answer that lands after onDestroyView has no views to fill and is dropped.
        if (responseProximoBus != null && responseProximoBus.getE() == 1 && contInfo != null) {
            ocultarProgressDialog();
            if (responseProximoBus.getData() != null) {
                if (responseProximoBus.getData().size() > 0) {
                    contInfo.setVisibility(View.GONE);
                    // The vehicles of every route are merged into one list for the map; two routes
                    // with two and one buses give three bus markers.
                    List<Bus> buses = new ArrayList<>();
                    List<RutaEstacion> rutaEstacion = responseProximoBus.getData();
                    for (int i = 0; i < rutaEstacion.size(); i++) {
                        buses.addAll(rutaEstacion.get(i).getVehiculo());
                    }
                    // The bus markers are redrawn on every poll, so they follow the buses' new
                    // positions every 20 or 30 seconds.
                    addMarcadorRastreoRuta(buses);

                    adaptadorProximoBus = new AdaptadorProximoBus(getActivity(), rutaEstacion, new AdaptadorProximoBus.OnClicklistener() {
                        @Override
                        public void onClic(RutaEstacion rutaEstacion) {

                        }
                    });

                    // Made visible here because a list-row tap hides only the nearby-stops list
                    // and does not show this one.
                    recyclerLineaParadas.setVisibility(View.VISIBLE);
                    recyclerLineaParadas.setAdapter(adaptadorProximoBus);
                } else {
                    recyclerLineaParadas.setVisibility(View.GONE);
                    contInfo.setVisibility(View.VISIBLE);
                }
            } else {
                ocultarProgressDialog();
                // With getE equal to 1 but no data list, the user gets a toast and the views stay
                // as they were.
                Toast.makeText(getActivity(), "No hay datos que mostrar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes the bus markers of the previous answer and draws one per bus; without a map
     * rastreoBus is left empty, so the next call has nothing to remove.
     */
    public void addMarcadorRastreoRuta(List<Bus> buses) {
        if (rastreoBus != null) {
            for (Marker marker : rastreoBus) {
                marker.remove();
            }
        }
        rastreoBus = new ArrayList<>();
        for (Bus bus : buses) {
            LatLng latLng = new LatLng(bus.getLatitud(), bus.getLongitud());
            if (mapaGoogle != null) {
                // The snippet shows the bus's registro, and the centre anchor puts the icon's
                // middle on the bus position.
                marcadorRastreoBus = mapaGoogle.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.rastreo)).title("Bus").snippet(bus.getRegistro()).anchor(0.5f, 0.5f));
                mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                mapaGoogle.getUiSettings().setCompassEnabled(true);
                rastreoBus.add(marcadorRastreoBus);
            }
        }
    }

    /**
     * A new dialog is built on every call and replaces the field, after the one still showing is
     * closed. It can be cancelled with back.
     */
    public void mostrarDialog(final String mensaje) {
        // Can be called from any thread, because the dialog work is always moved onto the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ocultarProgressDialog();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(mensaje);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        });
    }

    /**
     * Safe to call repeatedly or before any dialog exists; it only dismisses a dialog that is
     * showing.
     */
    public void ocultarProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stops polling the picked stop, hides the keyboard, then returns the sheet to the nearby-stops
     * list and clears the bus list.
     * Origin and destination are the same point.
     */
    public void cerrarSnippet() {
        // The picked stop is no longer polled; its next tick would bring its buses back.
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }
        // Unlike the close button, this keeps the bus markers, and it skips the route call when
        // the map is not ready.
        if (openmapview != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            LatLng ubi = new LatLng(latInicio, lonInicio);
            Position latlongOrigen = Position.fromCoordinates(lonInicio, latInicio);
            Position latlongDestino = Position.fromCoordinates(ubi.longitude, ubi.latitude);
            if (mapaGoogle != null) {
                mapViewConfig.getRoute(latlongOrigen, latlongDestino, mapaGoogle, false);
            }
            txtTitulo.setText("Paradas cercanas");
            imgCerrar.setVisibility(View.GONE);
            imgFiltro.setVisibility(View.GONE);
            recyclerParadasCercanas.setVisibility(View.VISIBLE);
            contInfo.setVisibility(View.GONE);
            recyclerLineaParadas.setAdapter(null);
        }
    }


    /**
     * Closes the warning only once the connection is back, and nothing is asked again; while there
     * is still no connection it builds a new warning dialog and closes the progress dialog.
     */
    public void checkConnection() {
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
     * Each call builds a new warning dialog and stores it in alertDialog, so checkConnection and
     * the retry button act on the latest one.
     */
    public void mensaje() {
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Aviso")
                .setMessage("No se pudo realizar la consulta, revise su conexión e intente nuevamente.")
                .setCancelable(true)
                .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before checking, so a failed retry ends with just the new
                        // dialog showing rather than two.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // REINTENTAR only rechecks the connection; it does not repeat the stop or
                        // bus request.
                        checkConnection();
                    }
                })
                .create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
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
        super.onDestroy();
        if (openmapview != null) {
            openmapview.onDestroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Polling stops here, so no presenter calls run while the fragment is not visible; a new
        // tap or search is needed to start it again.
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }

        if (openmapview != null) {
            openmapview.onStop();
        }
        // Only the reference is dropped and the marker itself is not removed, so the next
        // hiloCargarUbicacion has nothing to remove before adding its pin.
        marcadorUsuarioInicio = null;
        // The sheet is collapsed and hidden; ubicarCercana shows it again only when its start
        // point has no zero coordinate.
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setVisibility(View.GONE);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (openmapview != null) {
            // Lets the MapView store its own camera and state in the fragment's bundle, which
            // onCreateView hands back to openmapview.onCreate.
            openmapview.onSaveInstanceState(outState);
        }
    }
}
