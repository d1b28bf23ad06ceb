/*
 * Runs a map screen where the user fixes an origin, then a destination, by dragging the map under
 * a centred pin, and then picks a candidate bus trip and follows it. A touch release stores the
 * camera target for whichever pin is visible and looks up its street names; confirming the
 * destination requests trips. The reply handlers fill a trip pager, draw walking legs, traces and
 * stops through MapViewConfig, and list directions. Picking a trip replaces the single Timer,
 * mTimer1, which then polls that trip's bus every 10 seconds through mTimerHandler.
 */
package com.solnevel.siutungurahua.Clase;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnevel.siutungurahua.Adaptador.AdaptadorDireccion;
import com.solnevel.siutungurahua.Modelo.DatosDireccion;
import com.solnevel.siutungurahua.Modelo.Direccion;
import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.Modelo.PuntoRutaAux;
import com.solnevel.siutungurahua.Modelo.Trayecto;
import com.solnevel.siutungurahua.Modelo.TrayectoOrigenDestino;
import com.solnevel.siutungurahua.Presenter.DireccionPresenter;
import com.solnevel.siutungurahua.Presenter.PresenterRastreoBusViaje;
import com.solnevel.siutungurahua.Presenter.PresenterTrayecto;
import com.solnevel.siutungurahua.Presenter.PresenterTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Presenter.PresenterViaje;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseRastreoBusViaje;
import com.solnevel.siutungurahua.Response.ResponseTrayecto;
import com.solnevel.siutungurahua.Response.ResponseTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Response.ResponseViaje;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRastreoBusViaje;
import com.solnevel.siutungurahua.Servicio.OnComunicacionTrayecto;
import com.solnevel.siutungurahua.Servicio.OnComunicacionTrazadoOrigenDestino;
import com.solnevel.siutungurahua.Servicio.OnComunicacionViaje;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.CustomEventMapView;
import com.solnevel.siutungurahua.Util.Funciones;
import com.solnevel.siutungurahua.Util.MapViewConfig;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity.checkSelfPermission, used in onMapReady and ubicarViaje, exists only from API level 23,
 * which matches this annotation. The class is the callback target of four presenters, each built
 * with this. It also owns all map state, so every reply handler reads and writes the same fields.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class ViajeFragment extends Fragment implements OnComunicacionTrayecto, OnComunicacionViaje, OnComunicacionRastreoBusViaje, OnComunicacionTrazadoOrigenDestino {

    /**
     * ButterKnife fills these fields in onCreateView through bind(this, view) and clears them
     * again on unbind in onDestroyView. They are null outside that window, which is why several
     * callbacks that can arrive late check them for null first.
     */
    @BindView(R.id.openmapview)
    CustomEventMapView openmapview;
    @BindView(R.id.txt_inicio)
    TextView txtInicio;
    @BindView(R.id.img_cerrar_inicio)
    ImageView imgCerrarInicio;
    @BindView(R.id.cont_marcador_inicial)
    LinearLayout contMarcadorInicial;
    @BindView(R.id.fabInicio)
    LinearLayout fabInicio;
    @BindView(R.id.txt_destino)
    TextView txtDestino;
    @BindView(R.id.img_cerrar_destino)
    ImageView imgCerrarDestino;
    @BindView(R.id.cont_marcador_destino)
    LinearLayout contMarcadorDestino;
    @BindView(R.id.fabDestino)
    LinearLayout fabDestino;
    @BindView(R.id.cont_direccion)
    LinearLayout contDireccion;
    @BindView(R.id.cont_direccion_inicio_destino)
    CardView contDireccionInicioDestino;
    @BindView(R.id.codigo_ruta)
    TextView codigoRuta;
    @BindView(R.id.nombre_ruta)
    TextView nombreRuta;


    @BindView(R.id.cont_ruta_direccion)
    CardView contRutaDireccion;
    @BindView(R.id.cont_trayecto_direccion)
    LinearLayout contTrayectoDireccion;
    @BindView(R.id.tiempo_arribo)
    TextView tiempoArribo;
    @BindView(R.id.recyclerDireccion)
    RecyclerView recyclerDireccion;
    @BindView(R.id.txt_info_tiempo)
    TextView txtInfoTiempo;
    @BindView(R.id.txt_aviso_bus)
    TextView txtAvisoBus;
    @BindView(R.id.viewpagerRuta)
    ViewPager viewpagerRuta;
    @BindView(R.id.txt_aprox)
    TextView txtAprox;
    @BindView(R.id.img_sentido)
    ImageView imgSentido;
    @BindView(R.id.img_sentido2)
    ImageView imgSentido2;
    @BindView(R.id.txt_localizacion)
    TextView txtLocalizacion;

    /**
     * One adapter instance serves every trip list. It reads trayectoList on each call, so
     * assigning a new list and setting the adapter again is enough to show new pages.
     */
    protected MyViewPagerAdapter myViewPagerAdapter;
    protected PresenterTrayecto presenterTrayecto;
    protected PresenterViaje presenterViaje;
    protected PresenterRastreoBusViaje presenterRastreoBusViaje;
    /**
     * Candidate trips from the last successful respuestaTrayecto. Index 0 is preselected when the
     * list arrives, and posicionRastreoBus indexes into it when a poll result comes back.
     */
    protected List<Trayecto> trayectoList;
    private GoogleMap mapaGoogle;
    protected MapViewConfig mapViewConfig;
    /**
     * Each field holds the single marker of its kind. The add methods remove the previous marker
     * before adding, so only one of each is placed through these fields. Removing a marker does
     * not null the field, so the null checks on these fields stay true after the first add.
     */
    protected Marker marcadorUsuarioInicial, marcadorUsuarioDestino, marcadorRastreoBus, marcadorParadaCercana, marcadorParadaFinal;
    protected Trayecto trayecto;
    /**
     * Camera targets captured on a touch release while the matching pin is visible, or by
     * ubicarViaje for the origin. They stay null until then, and the confirm buttons refuse to
     * proceed while they are null.
     */
    protected LatLng iGeoPointPosicionInicial, iGeoPointPosicionDestino;
    /**
     * Chosen origin and destination coordinates. They are 0 until something sets them. Every
     * walking leg, every trip query and the camera fit in respuestaTrayecto read these values.
     */
    protected double latitudInicio, longitudInicio, latitudDestino, longitudDestino;
    protected Funciones f = new Funciones();
    /**
     * SeleccionRuta and ParadaFin hold the first and last stop of the trip being previewed.
     * ParadaInicio and ParadaDestino come from the first and last direction steps in respuetaViaje
     * and are used to hide the walking legs drawn there.
     */
    protected double latitudSeleccionRuta, longitudSeleccionRuta, latitudParadaFin, longitudParadaFin, latitudParadaInicio, longitudParadaInicio, latitudParadaDestino, longitudParadaDestino;
    /**
     * Points at the time label of whichever page the adapter inflated last, which need not be the
     * page on screen.
     */
    protected TextView txt_tiempo;
    protected ProgressDialog progressDialog;
    protected String callePrincipalInicio, calleSecundariaInicio;
    protected String callePrincipalDestino, calleSecundariaDestino;
    protected AlertDialog alertDialog;
    protected AdaptadorDireccion adaptadorDireccion;
    protected List<Direccion> direccionesList = new ArrayList<>();
    /**
     * Text, colour and stop of the trip whose card was tapped, copied from that card's labels so
     * respuetaViaje can fill the directions header after its reply arrives.
     */
    protected String nombreSeleccionRuta, nombreRutaFin, nombreRutaSeleccionTrayecto, codigoRutaSeleccionTrayecto, colorRutaSeleccionTrayecto;
    protected int idRuta, idEstacion, sentidoRuta;
    private int idParadaIni;
    /**
     * Ride trace of the direction step whose getTt() is 2. The loop in respuetaViaje builds a new
     * list for each such step, so with several of them the field ends up holding the last one.
     */
    protected List<LatLng> puntos;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. Posting to it moves each Timer tick off the Timer's own background thread before
     * the presenter and views are touched.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Only this one polling timer is kept. Every place that creates a new Timer cancels and purges
     * the old one first; without that, the old timer's thread would keep polling a trip that is no
     * longer selected.
     */
    private Timer mTimer1;
    private TimerTask mTt1;
    /**
     * Page whose trip is being polled. respuestaRastreoBusViaje writes the arrival time into
     * trayectoList at this index, and onPageSelected compares against it to ignore re-selecting
     * the same page.
     */
    protected int posicionRastreoBus;
    protected String paradaRutaSeleccionTrayecto;
    protected List<Marker> marcadorSeleccionRuta = new ArrayList<>();
    private double lg_mapa;
    private double lt_mapa;
    /**
     * Set to 2 by the destination button and by ubicarSeleccionDestino. dialogInformacion reads 1
     * or 2 to decide which pin container to show again; with 0 it restores neither.
     */
    protected int posicionActual = 0;
    /**
     * Set through setListener. The close-origin and confirm-origin handlers call it without a null
     * check, so it must be set before those buttons can be tapped.
     */
    private OnClickOptions onClickOptions;
    /**
     * Stop markers added by addMarketEstaciones. eliminarMarcadoresParadas removes them from the
     * map but leaves them in the list, so later calls remove the same markers again and the list
     * keeps growing with each directions reply.
     */
    protected List<Marker> marcadorParadas = new ArrayList<>();
    private PresenterTrazadoOrigenDestino presenterTrazadoOrigenDestino;


    /**
     * Geolocalizacion convertir a direccion posicion gps
     */
    private DireccionPresenter direccionPresenter = new DireccionPresenter(new DireccionPresenter.DireccionListner() {
        @Override
        public void onResponseDireccion(DatosDireccion direccion) {
            Log.e("direccion", String.valueOf(direccion));
            if (direccion != null) {
                String st1 = direccion.getSt1();
                String st2 = direccion.getSt2();

                if (st1 != null && st2 != null) {
                    if (st1.contains("Carrera") || st1.contains("carrera")) {
                        callePrincipalInicio = st2;
                        calleSecundariaInicio = st1;
                    } else {
                        callePrincipalInicio = st1;
                        calleSecundariaInicio = st2;
                    }


                    // The secondary name cannot be null here, because both names were checked at
                    // the branch above. Only its first letter, upper or lower case, decides the
                    // conjunction.
                    if (calleSecundariaInicio.startsWith("I") || calleSecundariaInicio.startsWith("i")) {
                        if (callePrincipalInicio != null && calleSecundariaInicio != null && txtInicio != null) {
                            txtInicio.setText(callePrincipalInicio + " e " + calleSecundariaInicio);
                            txtInicio.setTextColor(Color.parseColor("#333333"));
                        }
                    } else {
                        if (callePrincipalInicio != null && calleSecundariaInicio != null && txtInicio != null) {
                            txtInicio.setText(callePrincipalInicio + " y " + calleSecundariaInicio);
                            txtInicio.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                } else {
                    // With only one name, the label is replaced only if callePrincipalInicio was
                    // already set by an earlier reply. Otherwise the label keeps whatever text it
                    // had before.
                    if (st1 != null && st2 == null) {
                        if (callePrincipalInicio != null) {
                            callePrincipalInicio = st1;
                            txtInicio.setText(st1);
                            txtInicio.setTextColor(Color.parseColor("#333333"));
                        }
                    } else {
                        if (st1 == null && st2 != null) {
                            if (callePrincipalInicio != null) {
                                callePrincipalInicio = st2;
                                txtInicio.setText(st2);
                                txtInicio.setTextColor(Color.parseColor("#333333"));
                            }
                        }
                    }
                }
            }
        }

        // Lookup failures and exceptions are ignored, so the origin label keeps its previous text.
        @Override
        public void onError(String message) {

        }

        @Override
        public void onException() {

        }
    });


    /**
     * Geolocalizacion convertir a direccion posicion gps
     */
    private DireccionPresenter direccionPresenterDestino = new DireccionPresenter(new DireccionPresenter.DireccionListner() {
        // Same ordering and joining rules as the origin lookup, applied to the destination fields
        // and txtDestino. Example: st1 "Carrera 3" and st2 "Bolivar" swap to principal "Bolivar",
        // secondary "Carrera 3", and give "Bolivar y Carrera 3".
        @Override
        @SuppressLint("SetTextI18n")
        public void onResponseDireccion(DatosDireccion datosDireccion) {

            if (datosDireccion != null) {
                String st1 = datosDireccion.getSt1();
                String st2 = datosDireccion.getSt2();
                if (st1 != null && st2 != null) {
                    if (st1.contains("Carrera") || st1.contains("carrera")) {
                        callePrincipalDestino = st2;
                        calleSecundariaDestino = st1;
                    } else {
                        callePrincipalDestino = st1;
                        calleSecundariaDestino = st2;
                    }


                    if (calleSecundariaDestino.startsWith("I") || calleSecundariaDestino.startsWith("i")) {
                        if (callePrincipalDestino != null && calleSecundariaDestino != null) {
                            txtDestino.setText(callePrincipalDestino + " e " + calleSecundariaDestino);
                            txtDestino.setTextColor(Color.parseColor("#333333"));
                        }

                    } else {
                        if (callePrincipalDestino != null && calleSecundariaDestino != null) {
                            txtDestino.setText(callePrincipalDestino + " y " + calleSecundariaDestino);
                            txtDestino.setTextColor(Color.parseColor("#333333"));
                        }

                    }
                } else {
                    // As with the origin, a single name is shown only when callePrincipalDestino
                    // already holds a value from an earlier reply.
                    if (st1 != null && st2 == null) {
                        if (callePrincipalDestino != null) {
                            callePrincipalDestino = st1;
                            txtDestino.setText(st1);
                            txtDestino.setTextColor(Color.parseColor("#333333"));
                        }
                    } else {
                        if (st1 == null && st2 != null) {
                            if (callePrincipalDestino != null) {
                                callePrincipalDestino = st2;
                                txtDestino.setText(st2);
                                txtDestino.setTextColor(Color.parseColor("#333333"));
                            }
                        }
                    }
                }

            }

        }

        // Failures leave the destination label unchanged.
        @Override
        public void onError(String message) {

        }

        @Override
        public void onException() {

        }
    });
    @BindView(R.id.cont_trayecto)
    LinearLayout contTrayecto;

    /**
     * Returned by ButterKnife.bind and kept so that onDestroyView can release the bound views.
     */
    Unbinder unbinder;

    /**
     * Last stop and closing route of the trip whose card was tapped. onClicCerrar passes them
     * again to the trace request when the user returns from directions to the preview.
     */
    private int idParadaFin;

    private int idRutaFin;
    private LatLng positionDireccion;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before the origin buttons are used; see onClickOptions.
     */
    public void setListener(OnClickOptions listener) {
        onClickOptions = listener;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here: the layout is inflated and bound first, because checkConnection
        // and everything after it reach bound views or the host activity.
        View view = inflater.inflate(R.layout.fragment_destino, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Runs before the map exists. When offline it shows the retry dialog. Otherwise it casts
        // the host to MapActivity, so the fragment must be attached to a MapActivity or the cast
        // throws ClassCastException.
        checkConnection();

        // The map view receives its own onCreate with the saved state here. The lifecycle
        // overrides further down forward the matching start, resume, pause, stop, low-memory, save
        // and destroy calls.
        openmapview.onCreate(savedInstanceState);
        mapViewConfig = new MapViewConfig();
        presenterTrazadoOrigenDestino = new PresenterTrazadoOrigenDestino(this);

        // The map arrives asynchronously. Until onMapReady runs, mapaGoogle is null, which is why
        // most methods test it before drawing.
        openmapview.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mapaGoogle = googleMap;
                // A fixed starting centre at zoom 17, shown until a GPS position or ubicarViaje
                // moves the camera.
                LatLng latLng = new LatLng(-4.014765, -79.205271);
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                try {
                    // Customise the styling of the base map using a JSON object defined
                    // in a raw resource file.
                    boolean success = googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(
                                    getActivity(), R.raw.style_json));

                    // setMapStyle returns false when the JSON cannot be parsed. The failure is
                    // only logged, and the map keeps its default style.
                    if (!success) {
                        Log.e("style mapa", "Style parsing failed.");
                    }
                } catch (Resources.NotFoundException e) {
                    Log.e("style map", "Can't find style. Error: ", e);
                }
                if (mapaGoogle != null) {
                    mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(17));
                    mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                    mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                    mapaGoogle.getUiSettings().setCompassEnabled(false);
                    // Without either location permission the callback returns here. That skips the
                    // my-location layer and also the click, camera and marker listeners installed
                    // below.
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mapaGoogle.setMyLocationEnabled(true);
                }

                // Any tap on the map turns zoom and scroll gestures back on.
                mapaGoogle.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                        mapaGoogle.getUiSettings().setScrollGesturesEnabled(true);
                    }
                });
                // Records the latest camera centre into lt_mapa and lg_mapa on every camera
                // change.
                mapaGoogle.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        lt_mapa = cameraPosition.target.latitude;
                        lg_mapa = cameraPosition.target.longitude;

                    }
                });

                // Returning false keeps the map's default marker behaviour, which shows the info
                // window and centres the marker. The connectivity call's result is discarded.
                mapaGoogle.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        ConnectivityReceiver.isConnected(getActivity());
                        return false;
                    }
                });
            }
        });


        myViewPagerAdapter = new MyViewPagerAdapter();

        // The listener field is set in its declaration, which runs during construction, so it
        // already exists when it is attached here.
        viewpagerRuta.addOnPageChangeListener(viewPagerPageChangeListener);

        presenterRastreoBusViaje = new PresenterRastreoBusViaje(this);
        presenterTrayecto = new PresenterTrayecto(this);
        presenterViaje = new PresenterViaje(this);
        // Direction steps are laid out in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerDireccion.setLayoutManager(layoutManager);
        // Offline, only the retry dialog is shown. Online, it clears the whole journey: the bus,
        // stop and destination markers, the directions and trip panels, and the walking legs and
        // traces. It then returns to choosing an origin.
        imgCerrarInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
                if (!isConnected) {
                    mensaje();
                    ocultarProgressDialog();
                } else {
                    // The trip's bus is no longer polled; its next tick would put it back.
                    if (mTimer1 != null) {
                        mTimer1.cancel();
                        mTimer1.purge();
                    }
                    if (marcadorRastreoBus != null) {
                        eliminarRastreoBus();
                    }
                    if (marcadorSeleccionRuta != null) {
                        eliminarMarcadorSeleccionRuta();
                    }
                    if (marcadorParadaFinal != null) {
                        eliminarMarcadorParadaFin();
                    }
                    // The MapViewConfig calls here repeat, with false, the calls that drew these
                    // items with true, using the same stored positions. The pairing shows what
                    // each false call undoes.
                    if (contDireccion.getVisibility() == View.VISIBLE) {
                        contDireccion.setVisibility(View.GONE);
                        // Position.fromCoordinates takes longitude first and latitude second, so
                        // every Position in this class is built as (longitud, latitud, 0).
                        Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                        Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);

                        Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                        Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                        if (mapaGoogle != null) {
                            mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, false);
                            mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, false);
                            mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
                            if (puntos != null) {
                                mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, false);
                            }
                        }

                        eliminarMarcadoresParadas();
                        if (puntos != null) {
                            eliminarRutaParadas(puntos);
                        }
                    }
                    if (contTrayecto.getVisibility() == View.VISIBLE) {
                        contTrayecto.setVisibility(View.GONE);
                    }

                    // When an origin had been confirmed, the origin pin and its button come back,
                    // the destination pin is hidden, and the walking-leg and trip traces are
                    // erased.
                    if (marcadorUsuarioInicial != null) {
                        marcadorUsuarioInicial.remove();
                        contMarcadorInicial.setVisibility(View.VISIBLE);
                        fabInicio.setVisibility(View.VISIBLE);

                        contMarcadorDestino.setVisibility(View.GONE);
                        fabDestino.setVisibility(View.GONE);
                        mapViewConfig.borrarTrazadoPrimeraParada(mapaGoogle);
                        mapViewConfig.borrarTrazadoParadaFinal(mapaGoogle);
                        mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
                    }
                    if (marcadorUsuarioDestino != null) {
                        marcadorUsuarioDestino.remove();
                    }

                    // Resets the destination label to its grey placeholder and hides the close
                    // icon, whether or not a destination had been set.
                    txtDestino.setText("Destino - Selecciona tu destino");
                    txtDestino.setTextColor(Color.parseColor("#666666"));
                    imgCerrarDestino.setVisibility(View.GONE);

                    // The listener receives true when the screen returns to origin selection and
                    // false when the origin is confirmed.
                    onClickOptions.ocultarImgLocalicazion(true);
                }
            }
        });

        imgCerrarDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                cerrarDestino();
            }
        });


        // Confirms the origin. It requires a camera target captured by a touch release or by
        // ubicarViaje; without one it only shows a toast. It then places the origin marker and
        // switches the pins to destination selection.
        fabInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
                if (!isConnected) {
                    mensaje();
                    ocultarProgressDialog();
                } else {
                    if (marcadorSeleccionRuta != null) {
                        eliminarMarcadorSeleccionRuta();
                    }
                    if (marcadorParadaFinal != null) {
                        eliminarMarcadorParadaFin();
                    }
                    if (iGeoPointPosicionInicial != null) {
                        imgCerrarDestino.setVisibility(View.GONE);
                        contMarcadorInicial.setVisibility(View.GONE);
                        latitudInicio = iGeoPointPosicionInicial.latitude;
                        longitudInicio = iGeoPointPosicionInicial.longitude;
                        // fabInicio must be hidden before ubicarSeleccionInicio runs, because that
                        // method does nothing while the button is visible.
                        fabInicio.setVisibility(View.GONE);

                        ubicarSeleccionInicio(latitudInicio, longitudInicio);
                        contMarcadorDestino.setVisibility(View.VISIBLE);
                        fabDestino.setVisibility(View.VISIBLE);
                        onClickOptions.ocultarImgLocalicazion(false);
                    } else {
                        Toast.makeText(getActivity(), "Mueva el mapa y fije su posición de origen", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // posicionActual is set to 2 before the connectivity check, so it changes even when the
        // device is offline.
        fabDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posicionActual = 2;
                boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
                if (!isConnected) {
                    mensaje();
                    ocultarProgressDialog();
                } else {

                    if (marcadorSeleccionRuta != null) {
                        eliminarMarcadorSeleccionRuta();
                    }
                    if (marcadorParadaFinal != null) {
                        eliminarMarcadorParadaFin();
                    }
                    if (iGeoPointPosicionDestino != null) {
                        imgCerrarDestino.setVisibility(View.VISIBLE);
                        contMarcadorDestino.setVisibility(View.GONE);
                        // fabDestino is hidden before ubicarSeleccionDestino, which only places
                        // the marker and queries trips while that button is not visible.
                        fabDestino.setVisibility(View.GONE);
                        latitudDestino = iGeoPointPosicionDestino.latitude;
                        longitudDestino = iGeoPointPosicionDestino.longitude;
                        ubicarSeleccionDestino(latitudDestino, longitudDestino);
                    } else {
                        Toast.makeText(getActivity(), "Mueva el mapa y fije su posición de destino", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // The custom map view reports raw touch events here, alongside the map's own gesture
        // handling.
        openmapview.setOnTouchListerner(new CustomEventMapView.onTouchListerner() {
            @Override
            public void onTouch(MotionEvent ev) {
                // Masking with ACTION_MASK drops the pointer index bits, so multi-touch events
                // compare correctly against the plain action constants.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    // Only the release reads the camera target, so each drag triggers a single
                    // address lookup rather than one per move event. Whichever pin container is
                    // visible decides whether the origin or the destination is updated.
                    case MotionEvent.ACTION_UP:
                        if (openmapview != null) {
                            if (contMarcadorInicial.getVisibility() == View.VISIBLE) {
                                iGeoPointPosicionInicial = mapaGoogle.getCameraPosition().target;

                                latitudInicio = iGeoPointPosicionInicial.latitude;
                                longitudInicio = iGeoPointPosicionInicial.longitude;
                                direccionPresenter.obtenerDireccion(latitudInicio, longitudInicio);

                            } else {
                                if (contMarcadorDestino.getVisibility() == View.VISIBLE) {
                                    iGeoPointPosicionDestino = mapaGoogle.getCameraPosition().target;

                                    latitudDestino = iGeoPointPosicionDestino.latitude;
                                    longitudDestino = iGeoPointPosicionDestino.longitude;
                                    direccionPresenterDestino.obtenerDireccion(latitudDestino, longitudDestino);

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    /**
     * al ingresar al mapa se coloca el iman en la ubicacion especificada
     *
     * @param ll = posicion en el mapa que se apunta
     */

    public void ubicarViaje(LatLng ll) {

        // Centres on ll at zoom 18 and puts the screen back into origin selection. It hides the
        // walking legs drawn for the stored coordinates, removes any origin marker, shows the
        // origin pin and button, and starts an address lookup. It does nothing until both the map
        // view and the map exist.
        if (openmapview != null) {
            if (mapaGoogle != null) {
                LatLng latLng = new LatLng(ll.latitude, ll.longitude);

                Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                Position positionSeleccion = Position.fromCoordinates(longitudSeleccionRuta, latitudSeleccionRuta, 0);

                Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                Position positionParadaFin = Position.fromCoordinates(longitudParadaFin, latitudParadaFin, 0);
                mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionSeleccion, mapaGoogle, false);
                mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaFin, mapaGoogle, false);

                if (marcadorUsuarioInicial != null) {

                    marcadorUsuarioInicial.remove();
                    mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(18));
                    mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                    mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                    mapaGoogle.getUiSettings().setCompassEnabled(true);
                    // Without location permission it returns here. That skips the address lookup,
                    // the stored camera target and showing the origin pin.
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mapaGoogle.setMyLocationEnabled(true);
                    direccionPresenter.obtenerDireccion(latLng.latitude, latLng.longitude);
                    // moveCamera takes effect immediately, so the target read here is ll. That
                    // gives fabInicio a position even before the user touches the map.
                    iGeoPointPosicionInicial = mapaGoogle.getCameraPosition().target;

                    contMarcadorInicial.setVisibility(View.VISIBLE);
                    fabInicio.setVisibility(View.VISIBLE);

                } else {
                    mapaGoogle.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(18));
                    mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                    mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                    mapaGoogle.getUiSettings().setCompassEnabled(true);
                    if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // In this branch the pin and button are shown before the address lookup;
                    // otherwise the steps match the branch above, minus removing a marker.
                    mapaGoogle.setMyLocationEnabled(true);

                    fabInicio.setVisibility(View.VISIBLE);
                    contMarcadorInicial.setVisibility(View.VISIBLE);
                    direccionPresenter.obtenerDireccion(latLng.latitude, latLng.longitude);

                    iGeoPointPosicionInicial = mapaGoogle.getCameraPosition().target;

                }
            }
        }

    }

    /**
     * Se marca en el mapa la ubicacion de inicio seleccionada
     *
     * @param lat = latitud del inicio que se selecciono
     * @param lng = longitud del inicio que se selecciono
     */
    public void ubicarSeleccionInicio(double lat, double lng) {
        // Acts only while fabInicio is hidden, so callers must hide it first. It replaces any
        // earlier origin marker and zooms to 18 without recentring, because the camera already
        // sits on the chosen point.
        if (openmapview != null) {
            if (fabInicio.getVisibility() != View.VISIBLE) {
                LatLng ll = new LatLng(lat, lng);
                latitudInicio = ll.latitude;
                longitudInicio = ll.longitude;
                // The Location only carries the two coordinates into the marker. Its provider
                // string is a label with no other use.
                Location loc = new Location("Mi ubicación");
                loc.setLatitude(latitudInicio);
                loc.setLongitude(longitudInicio);
                if (marcadorUsuarioInicial != null) {
                    marcadorUsuarioInicial.remove();
                }
                marcadorUsuarioInicial = mapaGoogle.addMarker(new MarkerOptions()
                        .position(new LatLng(loc.getLatitude(), loc.getLongitude()))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.pininicial))
                        .title("Mi posición actual")
                        .anchor(.5f, .5f));

                mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(18));
                mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                mapaGoogle.getUiSettings().setCompassEnabled(true);
            }
        }
    }

    /**
     * Se marca en el mapa la ubicacion del destino del dispositivo
     */
    public void ubicarSeleccionDestino(double lat, double lng) {
        // posicionActual becomes 2 even when the method returns early. With fabDestino hidden, it
        // places the destination marker, shows the progress dialog and requests trips between the
        // stored origin and destination.
        if (openmapview != null) {
            posicionActual = 2;
            if (fabDestino.getVisibility() != View.VISIBLE) {
                LatLng ll = new LatLng(lat, lng);
                if (marcadorUsuarioDestino != null) {
                    marcadorUsuarioDestino.remove();
                }
                imgCerrarDestino.setImageResource(R.mipmap.cerrar_azul);
                marcadorUsuarioDestino = mapaGoogle.addMarker(new MarkerOptions()
                        .position(new LatLng(ll.latitude, ll.longitude))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.pindestino))
                        .title("Mi destino")
                        .anchor(.5f, .5f));

                mapaGoogle.moveCamera(CameraUpdateFactory.zoomTo(18));
                mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
                mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
                mapaGoogle.getUiSettings().setCompassEnabled(true);

                // The dialog is shown before the request. respuestaTrayecto dismisses it on both
                // of its reply codes.
                mostrarDialog("Consultando trayectos. Espere por favor...");
                // The reply to this request arrives in respuestaTrayecto.
                presenterTrayecto.listaTrayecto(Comunicacion.IDEMPRESA, latitudInicio, longitudInicio, latitudDestino, longitudDestino, 400, 1000);

            }
        }
    }


    /**
     * Se marca en el mapa la parada inicial seleccionada y el camino a pie hasta ella
     *
     * @param latitud  = Ubicacion de la parada
     * @param longitud = ubicacion de la parada
     * @param nombre   = nombre de la parada
     */
    public void addMarcadorSeleccionRuta(double latitud, double longitud, String nombre, int idRuta) {
        // Replaces the first-stop marker, stores the stop coordinates for ubicarViaje and
        // onClicCerrar, and draws the walking leg from the stored origin. Without a map it still
        // removes the old marker but adds nothing.
        eliminarMarcadorSeleccionRuta();
        if (mapaGoogle != null) {
            marcadorParadaCercana = mapaGoogle.addMarker(new MarkerOptions()
                    .position(new LatLng(latitud, longitud))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.parada))
                    .title("Parada")
                    .snippet(nombre)
                    .anchor(.5f, .5f));

            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
            longitudSeleccionRuta = longitud;
            latitudSeleccionRuta = latitud;
            Position user = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
            Position seleccion = Position.fromCoordinates(longitudSeleccionRuta, latitudSeleccionRuta, 0);
            // The OD walking-leg calls serve the trip preview. The directions view uses
            // routeCaminandoPrimeraParada and routeCaminandoParadaFinal instead.
            mapViewConfig.routeCaminandoPrimeraParadaOD(user, seleccion, mapaGoogle, true);
        }

    }

    /**
     * Se marca en el mapa la parada final y el camino a pie desde ella hasta el destino
     *
     * @param latitud  = Ubicacion de la parada
     * @param longitud = ubicacion de la parada
     * @param nombre   = nombre de la parada
     */
    public void addMarcadorParadaFinal(double latitud, double longitud, String nombre, int idRuta) {
        // Replaces the last-stop marker, stores its coordinates, and draws the walking leg between
        // the stored destination and that stop.
        eliminarMarcadorParadaFin();
        if (mapaGoogle != null) {
            marcadorParadaFinal = mapaGoogle.addMarker(new MarkerOptions()
                    .position(new LatLng(latitud, longitud))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.parada))
                    .title("Parada")
                    .snippet(nombre)
                    .anchor(.5f, .5f));

            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);
            longitudParadaFin = longitud;
            latitudParadaFin = latitud;
            Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
            Position positionParadaFin = Position.fromCoordinates(longitudParadaFin, latitudParadaFin, 0);
            mapViewConfig.routeCaminandoParadaFinalOD(positionDestino, positionParadaFin, mapaGoogle, true);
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
    public void respuetaViaje(ResponseViaje viaje) {
        // When getE() is 1, it swaps the trip panel for the directions panel and reads the
        // boarding and alighting stops from the first and last steps. It then draws the walking
        // legs, the ride trace and its stops, and fills the horizontal list. A null reply or any
        // other code changes nothing here.
        if (viaje != null) {
            if (viaje.getE() == 1) {
                ocultarProgressDialog();
                if (contTrayecto != null) {
                    contTrayecto.setVisibility(View.GONE);
                }
                if (contDireccion != null) {
                    contDireccion.setVisibility(View.VISIBLE);
                }
                if (contRutaDireccion != null) {
                    contRutaDireccion.setVisibility(View.VISIBLE);
                }
                if (contDireccionInicioDestino != null) {
                    contDireccionInicioDestino.setVisibility(View.GONE);
                }
                // The data must hold at least one step, because get(0) throws on an empty list.
                // With a single step, the boarding and alighting stops are the same point, since
                // both use getLatFin and getLonFin.
                direccionesList = viaje.getData();
                latitudParadaInicio = direccionesList.get(0).getLatFin();
                longitudParadaInicio = direccionesList.get(0).getLonFin();
                latitudParadaDestino = direccionesList.get(direccionesList.size() - 1).getLatFin();
                longitudParadaDestino = direccionesList.get(direccionesList.size() - 1).getLonFin();
                nombreRuta.setText(nombreRutaSeleccionTrayecto);
                codigoRuta.setText(codigoRutaSeleccionTrayecto);
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so the route colour must be a form it accepts, such as "#RRGGBB".
                contTrayectoDireccion.setBackgroundColor(Color.parseColor(colorRutaSeleccionTrayecto));
                // A sentido of 0, 1 or 2 selects the circuito, bussubida or busbajada icon; any
                // other value shows linea_blanco. The adapter pages use the same mapping.
                if (sentidoRuta == 0) {
                    imgSentido2.setImageResource(R.mipmap.circuito);
                } else {
                    if (sentidoRuta == 1) {
                        imgSentido2.setImageResource(R.mipmap.bussubida);
                    } else if (sentidoRuta == 2) {
                        imgSentido2.setImageResource(R.mipmap.busbajada);
                    } else {
                        imgSentido2.setImageResource(R.mipmap.linea_blanco);
                    }
                }

                txtInfoTiempo.setText("Bus pasa en:");
                Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);
                if (mapaGoogle != null) {

                    mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, true);
                }

                Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                if (mapaGoogle != null) {
                    mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, true);
                }

                // Only steps whose getTt() is 2 contribute a ride trace, an arrival time and stop
                // markers. The other steps appear only in the list.
                for (final Direccion direccion : direccionesList) {
                    if (direccion.getTt() == 2) {

                        puntos = new ArrayList<>();

                        for (PuntoRutaAux puntoRutaAux : direccion.getTrazadoRuta()) {
                            LatLng l = new LatLng(puntoRutaAux.getLon(), puntoRutaAux.getLat());
                            puntos.add(l);
                        }

                        tiempoArribo.setText(f.tiempoArriboDireccion(direccion.getVehiculo().getTiempo()));
                        dibujarRutaParadas(puntos);
                        addMarketEstaciones(direccion.getParadas());

                    }
                }

                // Tapping a step does nothing. Only the close action has a handler.
                adaptadorDireccion = new AdaptadorDireccion(getActivity(), direccionesList, new AdaptadorDireccion.OnClicklistener() {
                    @Override
                    public void onClic(Direccion direccion) {

                    }
                }, new AdaptadorDireccion.OnClicklistenerCerrar() {
                    // Returns from directions to the preview of the same trip. It stops polling,
                    // clears the directions overlays, redraws both stop markers from the stored
                    // coordinates, requests the origin-to-destination trace again, and restarts
                    // polling for idParadaIni and idRuta.
                    @Override
                    public void onClicCerrar(Direccion direccion) {
                        if (mTimer1 != null) {
                            mTimer1.cancel();
                            mTimer1.purge();
                        }

                        if (marcadorParadas != null) {
                            eliminarMarcadoresParadas();
                        }

                        if (marcadorRastreoBus != null) {
                            eliminarRastreoBus();
                        }
                        if (contDireccion != null) {
                            contDireccion.setVisibility(View.GONE);
                        }
                        if (contTrayecto != null) {
                            contTrayecto.setVisibility(View.VISIBLE);
                        }

                        if (contRutaDireccion != null) {
                            contRutaDireccion.setVisibility(View.GONE);
                        }
                        if (contDireccionInicioDestino != null) {
                            contDireccionInicioDestino.setVisibility(View.VISIBLE);
                        }
                        Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                        Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);

                        Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                        Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                        mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, false);
                        mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, false);

                        if (puntos != null) {
                            mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, false);
                        }

                        eliminarMarcadoresParadas();
                        if (marcadorSeleccionRuta != null) {
                            eliminarMarcadorSeleccionRuta();
                        }
                        if (marcadorParadaFinal != null) {
                            eliminarMarcadorParadaFin();
                        }
                        // Reuses the stop coordinates and names stored when the card was tapped
                        // and when the trip was previewed, so no new request is needed for the
                        // markers.
                        addMarcadorSeleccionRuta(latitudSeleccionRuta, longitudSeleccionRuta, nombreSeleccionRuta, idRuta);
                        addMarcadorParadaFinal(latitudParadaFin, longitudParadaFin, nombreRutaFin, idRuta);
                        presenterTrazadoOrigenDestino.trazadoOrigenDestino(idRuta, idParadaIni, idParadaFin, idRutaFin);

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
                                        presenterRastreoBusViaje.rastreoBusViaje(idParadaIni, idRuta);
                                    }
                                });

                            }

                        };
                        // The first poll runs after 1 ms, then every 10 000 ms. This task reads
                        // idParadaIni and idRuta at each tick, so later changes to those fields
                        // change what is polled.
                        mTimer1.schedule(mTt1, 1, 10000);

                    }
                });
                // A new adapter is created on every reply, replacing the list shown for any
                // earlier trip.
                recyclerDireccion.setAdapter(adaptadorDireccion);

            }
        }
    }

    /**
     * Dialog para informacion que debuelve el servicio
     */
    public AlertDialog dialogInformacion(String mensaje) {
        // Builds, without showing, a non-cancellable dialog with the server message. Its close
        // icon dismisses the alertDialog field, so the caller must store the result there before
        // showing it. The close handler then resets the screen the way cerrarDestino does, without
        // the connectivity check or the timer.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_informacion, null);
        final ImageView imgCerrar = view.findViewById(R.id.img_cerra);
        TextView txtMensaje = view.findViewById(R.id.txt_mensaje);
        txtMensaje.setText(mensaje);
        imgCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (marcadorRastreoBus != null) {
                    eliminarRastreoBus();
                }

                if (marcadorSeleccionRuta != null) {
                    eliminarMarcadorSeleccionRuta();
                }
                if (marcadorParadaFinal != null) {
                    eliminarMarcadorParadaFin();
                }
                if (contDireccion.getVisibility() == View.VISIBLE) {
                    contDireccion.setVisibility(View.GONE);
                    Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                    Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);
                    mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, false);
                    Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                    Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                    mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, false);

                    if (puntos != null) {
                        mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, false);
                    }

                    eliminarMarcadoresParadas();
                    if (puntos != null) {
                        eliminarRutaParadas(puntos);
                    }

                }
                if (contTrayecto.getVisibility() == View.VISIBLE) {
                    contTrayecto.setVisibility(View.GONE);
                }


                // The pin shown again depends on posicionActual, and only when an origin marker
                // exists: 1 restores the origin pin and 2 the destination pin.
                if (marcadorUsuarioInicial != null) {
                    if (posicionActual == 1) {
                        contMarcadorInicial.setVisibility(View.VISIBLE);
                        fabInicio.setVisibility(View.VISIBLE);
                    } else {
                        if (posicionActual == 2) {
                            contMarcadorDestino.setVisibility(View.VISIBLE);
                            fabDestino.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (marcadorUsuarioDestino != null) {
                    marcadorUsuarioDestino.remove();
                }
                txtDestino.setText("Destino - Selecciona tu destino");
                txtDestino.setTextColor(Color.parseColor("#666666"));
                imgCerrarDestino.setVisibility(View.GONE);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    /**
     * Draws the ride trace only when it has at least one point.
     */
    private void dibujarRutaParadas(List<LatLng> latLngs) {
        if (!latLngs.isEmpty() && latLngs != null) {
            mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, latLngs, true);
        }
    }

    /**
     * Hides the ride trace through the same call with false, and only when the list is non-empty.
     */
    private void eliminarRutaParadas(List<LatLng> latLngs) {
        if (!latLngs.isEmpty()) {
            mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, latLngs, false);
        }
    }

    /**
     * Adds one stop marker per station and records each one in marcadorParadas. Stations are
     * skipped while the map is not ready. No anchor is set, so these markers use the default
     * bottom-centre anchor, unlike the other stop markers.
     */
    public void addMarketEstaciones(List<Estacion> estaciones) {
        for (Estacion estacion : estaciones) {
            if (mapaGoogle != null) {
                Marker marcador = mapaGoogle.addMarker(new MarkerOptions()
                        .position(new LatLng(estacion.getLatitud(), estacion.getLongitud()))
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.parada))
                        .title("Parada")
                        .snippet(estacion.getEstacion()));
                marcadorParadas.add(marcador);
            }
        }

    }

    /**
     * Removes every recorded stop marker from the map; the list itself is left as it was.
     */
    public void eliminarMarcadoresParadas() {
        for (Marker marcador : marcadorParadas) {
            marcador.remove();
        }
    }

    /**
     * Closes the directions from outside the fragment. It hides the soft keyboard if a view has
     * focus. Only while directions are showing does it switch back to the address card and run
     * cerrarDestino.
     */
    public void cerrarContDirecciones() {


        if (contDireccion != null) {
            View viewf = getActivity().getCurrentFocus();
            if (viewf != null) {
                viewf.clearFocus();
                // The keyboard is hidden through the window token of the focused view, which is
                // why focus is read before clearFocus runs.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewf.getWindowToken(), 0);
            }
            if (contDireccion.getVisibility() == View.VISIBLE) {
                contDireccion.setVisibility(View.GONE);
                contRutaDireccion.setVisibility(View.GONE);
                contDireccionInicioDestino.setVisibility(View.VISIBLE);
                // cerrarDestino runs after contDireccion is already GONE, so its own directions
                // cleanup is skipped. The stop markers, legs and trace are cleared here instead.
                cerrarDestino();
                if (marcadorParadas != null) {
                    eliminarMarcadoresParadas();
                }
                Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);
                mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, false);
                Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, false);
                mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, false);
            }
        }
    }

    /**
     * Applies one poll result. With getE() 1 and data, it updates the arrival label, stores the
     * time into the polled trip, rebuilds the pager and moves the bus marker. Without data it
     * shows the no-bus notice. With any other code it only removes the bus marker.
     */
    @Override
    public void respuestaRastreoBusViaje(ResponseRastreoBusViaje viaje) {
        if (viaje != null) {
            if (viaje.getE() == 1) {

                if (viaje.getData() != null) {
                    if (marcadorRastreoBus != null) {
                        eliminarRastreoBus();
                    }
                    if (txtAvisoBus != null) {
                        txtAvisoBus.setVisibility(View.GONE);
                    }


                    // A time of 0 is shown as "--", and the approximate label is hidden until a real
                    // time comes back.
                    if (viaje.getData().getTiempo() != 0) {

                        if (tiempoArribo != null) {
                            tiempoArribo.setText(f.tiempoArriboDireccion(viaje.getData().getTiempo()));
                            txtAprox.setVisibility(View.VISIBLE);
                        }

                    } else {
                        tiempoArribo.setText("--");
                        txtAprox.setVisibility(View.GONE);
                    }

                    // posicionRastreoBus must be a valid index into the current trayectoList. It
                    // is set together with each new polling task, so it matches the trip being
                    // polled.
                    trayectoList.get(posicionRastreoBus).settProximoVehiculo(viaje.getData().getTiempo());
                    // PagerAdapter's default getItemPosition keeps pages that already exist, so
                    // notifyDataSetChanged alone would not redraw the times. Setting the adapter
                    // again re-inflates the pages, and setCurrentItem returns to the polled page.
                    myViewPagerAdapter.notifyDataSetChanged();
                    if (viewpagerRuta != null) {
                        viewpagerRuta.setAdapter(myViewPagerAdapter);
                        viewpagerRuta.setCurrentItem(posicionRastreoBus);
                    }

                    // A coordinate of exactly 0 on either axis counts as no position, so the bus
                    // marker is removed instead of being drawn there.
                    if (viaje.getData().getLatitud() != 0 && viaje.getData().getLongitud() != 0) {
                        addMarcadorRastreoRuta(viaje.getData().getLatitud(), viaje.getData().getLongitud(), viaje.getData().getRegistro());

                    } else {
                        if (marcadorRastreoBus != null) {
                            eliminarRastreoBus();
                        }

                    }

                } else {
                    if (marcadorRastreoBus != null) {
                        eliminarRastreoBus();
                    }
                    txtAvisoBus.setVisibility(View.VISIBLE);

                }

            } else {
                if (marcadorRastreoBus != null) {
                    eliminarRastreoBus();
                }

            }
        }
    }


    /**
     * Rastrear el bus de la ruta y direccion que se selecciono
     *
     * @param lat      = latitud del bus
     * @param lng      = longitud del bus
     * @param registro = registro del bus
     */
    public void addMarcadorRastreoRuta(double lat, double lng, String registro) {
        // Removes the previous bus marker first, so each poll leaves one bus marker at its latest
        // position with the registro as its snippet.
        eliminarRastreoBus();
        LatLng latLng = new LatLng(lat, lng);

        if (mapaGoogle != null) {
            marcadorRastreoBus = mapaGoogle.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.rastreo))
                    .title("Bus")
                    .snippet(registro)
                    .anchor(.5f, .5f));

            mapaGoogle.getUiSettings().setZoomControlsEnabled(false);
            mapaGoogle.getUiSettings().setZoomGesturesEnabled(true);
            mapaGoogle.getUiSettings().setCompassEnabled(true);

        }

    }

    /**
     * Removes the marker from the map; the field keeps the removed marker, so the callers' null
     * checks keep passing and remove is called again harmlessly.
     */
    public void eliminarRastreoBus() {
        if (marcadorRastreoBus != null) {
            marcadorRastreoBus.remove();
        }
    }


    /**
     * Dialog con un progress bar mientras se consume el servicio
     */
    public void mostrarDialog(final String mensaje) {
        // The dialog is created in a Runnable posted to the UI thread, so it may appear after this
        // method returns. Each call stores a new dialog in progressDialog, and
        // ocultarProgressDialog dismisses only that latest one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(mensaje);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /**
     * Cerrar el dialog cuando ya se ha consumido el servicio
     */
    public void ocultarProgressDialog() {
        // If this runs before the Runnable from mostrarDialog has executed, progressDialog is not
        // yet showing and nothing is dismissed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
        if (!isConnected) {
            mensaje();
            ocultarProgressDialog();
        } else {
            // The host activity must be a MapActivity, which is asked to centre on the GPS
            // position; the map is not touched here.
            MapActivity mainActivity = (MapActivity) getActivity();
            mainActivity.centrarUbicacionGps();
        }
    }

    /**
     * Ventana de aviso cuando no hay conexion, con opcion de reintentar la consulta o salir
     */
    public void mensaje() {
        /*
         * Clase para crear una ventana de dialogo
         */
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        /*
         * Titulo y descripcion del AlertDialog; el boton REINTENTAR
         * vuelve a comprobar la conexion
         */
        alert.setTitle("Aviso").setMessage("No se pudo realizar la consulta, revise su conexión e intente nuevamente.").setCancelable(false)
                .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                    // Builder buttons dismiss their own dialog. This call dismisses whatever
                    // dialog alertDialog holds, which this method never sets, and checkConnection
                    // then tries again, opening a new warning if still offline.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        checkConnection();
                    }
                });
        /* Evento OnClick para el boton SALIR */
        alert.setNegativeButton("SALIR", new DialogInterface.OnClickListener() {
            // Leaving finishes the whole host activity, not just this fragment.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Cerrar la actividad */

                getActivity().finish();
            }
        });
        /* Mostrar el AlertDialog */
        alert.show();
    }

    /**
     * These overrides only forward lifecycle calls to the map view, skipping them once unbind has
     * cleared the field.
     */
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
        // Polling stops when the fragment stops. onStart and onResume do not restart it; it starts
        // again only when a trip is picked.
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1.purge();
        }

        if (openmapview != null) {
            openmapview.onStop();
        }
        // Dismissing the progress dialog here avoids leaving a dialog attached to a window that is
        // going away.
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
     * Clears the destination and everything derived from it, keeping the origin marker. It stops
     * polling, removes the stop, bus and destination markers, hides the panels, erases legs and
     * traces, and shows the destination pin again. Offline, it only shows the retry dialog.
     */
    public void cerrarDestino() {
        boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
        if (!isConnected) {
            mensaje();
            ocultarProgressDialog();
        } else {
            // The old trayecto's bus is no longer polled; its next tick would put it back.
            if (mTimer1 != null) {
                mTimer1.cancel();
                mTimer1.purge();
            }
            if (marcadorRastreoBus != null) {
                eliminarRastreoBus();
            }
            if (marcadorSeleccionRuta != null) {
                eliminarMarcadorSeleccionRuta();
            }
            if (marcadorParadaFinal != null) {
                eliminarMarcadorParadaFin();
            }
            if (contDireccion.getVisibility() == View.VISIBLE) {
                contDireccion.setVisibility(View.GONE);
                Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);
                mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, false);
                Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, false);
                mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
                mapViewConfig.borrarTrazadoPrimeraParada(mapaGoogle);
                mapViewConfig.borrarTrazadoParadaFinal(mapaGoogle);
                if (puntos != null) {
                    mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, false);
                }

                eliminarMarcadoresParadas();
                if (puntos != null) {
                    eliminarRutaParadas(puntos);
                }

            }
            if (contTrayecto.getVisibility() == View.VISIBLE) {
                contTrayecto.setVisibility(View.GONE);
            }

            if (marcadorUsuarioDestino != null) {
                marcadorUsuarioDestino.remove();

            }
            txtDestino.setText("Destino - Selecciona tu destino");
            txtDestino.setTextColor(Color.parseColor("#666666"));
            imgCerrarDestino.setVisibility(View.GONE);

            // Showing the pin and button here lets the next touch release capture a new
            // destination and the button confirm it.
            contMarcadorDestino.setVisibility(View.VISIBLE);
            fabDestino.setVisibility(View.VISIBLE);
            mapViewConfig.borrarTrazadoPrimeraParada(mapaGoogle);
            mapViewConfig.borrarTrazadoParadaFinal(mapaGoogle);
            mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
        }
    }

    /**
     * Fits origin and destination on screen. On a fresh reply it shows the trip pager with trip 0
     * preselected: both stop markers, its trace request and bus polling. If directions or the trip
     * panel are already showing, it stops after the camera move, leaving trayectoList unchanged.
     */
    @Override
    public void respuestaTrayecto(ResponseTrayecto trayecto) {
        if (trayecto != null) {
            if (trayecto.getE() == 1) {
                ocultarProgressDialog();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(latitudInicio, longitudInicio));
                builder.include(new LatLng(latitudDestino, longitudDestino));
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                // The padding is 40% of the screen width on every side. For example, a width of
                // 1080 px gives 432 px of padding, so both points sit well inside the visible
                // area.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) (width * 0.4));
                if (mapaGoogle != null) {
                    mapaGoogle.animateCamera(cu);
                }
                if (contDireccion != null) {
                    // While directions are open, a late trip reply only hides the trip panel.
                    if (contDireccion.getVisibility() == View.VISIBLE) {
                        contTrayecto.setVisibility(View.GONE);
                        return;
                    }

                    if (contTrayecto != null) {
                        if (contTrayecto.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        contTrayecto.setVisibility(View.VISIBLE);

                        // get(0) below needs at least one trip in the data.
                        trayectoList = trayecto.getData();
                        // Poll results go to the preselected first page, not to a page of an
                        // earlier list.
                        posicionRastreoBus = 0;

                        nombreSeleccionRuta = String.valueOf(trayectoList.get(0).getParadaIni().getEstacion());
                        nombreRutaFin = String.valueOf(trayectoList.get(0).getParadaFin().getEstacion());
                        idRuta = trayectoList.get(0).getRuta().getIdRuta();
                        idEstacion = trayectoList.get(0).getParadaIni().getIdEstacion();
                        addMarcadorSeleccionRuta(trayectoList.get(0).getParadaIni().getLatitud(), trayectoList.get(0).getParadaIni().getLongitud(), nombreSeleccionRuta, idRuta);
                        addMarcadorParadaFinal(trayectoList.get(0).getParadaFin().getLatitud(), trayectoList.get(0).getParadaFin().getLongitud(), nombreRutaFin, idRuta);
                        // The trace request takes the route, the first stop, the last stop and the
                        // closing route of trip 0; its reply is drawn in
                        // respuestaTrazadoOrigenDestino.
                        presenterTrazadoOrigenDestino.trazadoOrigenDestino(idRuta, trayectoList.get(0).getParadaIni().getIdEstacion(), trayectoList.get(0).getParadaFin().getIdEstacion(), trayectoList.get(0).getRutaFin().getIdRuta());
                        if (mTimer1 != null) {
                            mTimer1.cancel();
                            mTimer1.purge();
                        }
                        mTimer1 = new Timer();
                        // The task reads trayectoList.get(0) on every tick, so a later reply that
                        // replaces trayectoList changes which trip is polled.
                        mTt1 = new TimerTask() {
                            @Override
                            public void run() {
                                mTimerHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        presenterRastreoBusViaje.rastreoBusViaje(trayectoList.get(0).getParadaIni().getIdEstacion(), trayectoList.get(0).getRuta().getIdRuta());
                                    }
                                });

                            }

                        };
                        mTimer1.schedule(mTt1, 1, 10000);
                        if (trayectoList != null) {
                            if (trayectoList.size() > 0) {
                                viewpagerRuta.setAdapter(myViewPagerAdapter);

                            }
                        }
                    }
                }
            } else {
                // Any other code dismisses the progress dialog and, when the trip panel is bound,
                // hides it and shows the server message through dialogInformacion, stored in
                // alertDialog so its close icon can dismiss it.
                ocultarProgressDialog();
                if (contTrayecto != null) {
                    contTrayecto.setVisibility(View.GONE);
                    alertDialog = dialogInformacion(trayecto.getMsj());
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Eliminar el marcador de la parada inicial
     */
    public void eliminarMarcadorSeleccionRuta() {
        // Removes the first-stop marker held in marcadorParadaCercana; the field keeps the removed
        // marker afterwards.
        if (marcadorParadaCercana != null) {
            marcadorParadaCercana.remove();
        }


    }

    /**
     * Eliminar el marcador de la parada final
     */
    public void eliminarMarcadorParadaFin() {
        // Removes the last-stop marker; the field keeps pointing at it after removal.
        if (marcadorParadaFinal != null) {
            marcadorParadaFinal.remove();
        }


    }


    /**
     * Builds one page per trip: line code and name, direction icon, next bus time, travel time and
     * distance to the first stop. Tapping the card loads the directions for that trip. Each
     * inflation also overwrites the fragment's trayecto and txt_tiempo fields.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // The inflater is fetched from the activity for each page, so getActivity() must be
            // non-null whenever the pager builds pages.
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_rutas, container, false);
            TextView txt_codigo_linea = view.findViewById(R.id.txt_codigo_linea);
            TextView txt_linea = view.findViewById(R.id.txt_linea);
            txt_tiempo = view.findViewById(R.id.txt_tiempo);
            TextView txtDescTiempo = view.findViewById(R.id.txt_desc_tiempo);
            TextView txtTiempoViaje = view.findViewById(R.id.txt_tiempo_viaje);
            TextView txt_estacion = view.findViewById(R.id.txt_estacion);
            TextView txtDistanciaEstacion = view.findViewById(R.id.txt_distancia_estacion);
            ImageView imgSiguiente = view.findViewById(R.id.img_siguiente);
            ImageView imgSentidoItem = view.findViewById(R.id.img_sentido);
            LinearLayout contRuta = view.findViewById(R.id.cont_ruta);

            CardView contInfo = view.findViewById(R.id.cont_info);
            trayecto = trayectoList.get(position);

            txt_codigo_linea.setText(trayecto.getRuta().getCodigo());
            txt_linea.setText(trayecto.getRuta().getRuta());
            txtDescTiempo.setText("Bus pasa en:");
            if (trayecto.getRuta().getSentido() == 0) {
                imgSentidoItem.setImageResource(R.mipmap.circuito);
            } else {
                if (trayecto.getRuta().getSentido() == 1) {
                    imgSentidoItem.setImageResource(R.mipmap.bussubida);
                } else if (trayecto.getRuta().getSentido() == 2) {
                    imgSentidoItem.setImageResource(R.mipmap.busbajada);
                } else {
                    imgSentidoItem.setImageResource(R.mipmap.linea_blanco);
                }
            }

            txt_tiempo.setText(f.tiempoArribo(trayecto.gettProximoVehiculo()));

            txt_estacion.setText(trayecto.getParadaIni().getEstacion());
            txtTiempoViaje.setText(String.valueOf(trayecto.gettViaje() / 60) + " min.");

            // %.0f rounds to whole metres with the default locale, so a distance of 123.6 prints
            // as "124 m".
            txtDistanciaEstacion.setText(String.format("%.0f", f.calculoDistancia(latitudInicio, longitudInicio, trayecto.getParadaIni().getLatitud(), trayecto.getParadaIni().getLongitud())) + " m");


            // With several trips, every page shows the right arrow except the last, which shows
            // the left one. With 3 trips, pages 0 and 1 point right and page 2 points left. A
            // single trip hides the arrow.
            if (trayectoList.size() > 1) {
                imgSiguiente.setImageResource(R.mipmap.right);
                if (position == trayectoList.size() - 1) {
                    imgSiguiente.setImageResource(R.mipmap.left);
                }
            } else {
                if (trayectoList.size() == 1) {
                    imgSiguiente.setVisibility(View.GONE);
                }
            }

            contRuta.setBackgroundColor(Color.parseColor(trayecto.getRuta().getColor()));
            // Tapping the card switches from the trip preview to directions for this page's trip.
            contInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isConnected = ConnectivityReceiver.isConnected(getActivity());
                    if (!isConnected) {
                        mensaje();
                        ocultarProgressDialog();
                    } else {
                        // The preview's walking legs and origin-to-destination trace are erased
                        // before the directions request, so they do not overlap the directions
                        // overlays.
                        mapViewConfig.borrarTrazadoPrimeraParada(mapaGoogle);
                        mapViewConfig.borrarTrazadoParadaFinal(mapaGoogle);
                        mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
                        mostrarDialog("Consultando información. Espere por favor...");
                        // These ids and coordinates are stored so onClicCerrar can rebuild the
                        // preview without another trip query.
                        latitudSeleccionRuta = trayectoList.get(position).getParadaIni().getLatitud();
                        longitudSeleccionRuta = trayectoList.get(position).getParadaIni().getLongitud();
                        latitudParadaFin = trayectoList.get(position).getParadaFin().getLatitud();
                        longitudParadaFin = trayectoList.get(position).getParadaFin().getLongitud();
                        idParadaIni = trayectoList.get(position).getParadaIni().getIdEstacion();
                        idParadaFin = trayectoList.get(position).getParadaFin().getIdEstacion();
                        idRutaFin = trayectoList.get(position).getRutaFin().getIdRuta();
                        idRuta = trayectoList.get(position).getRuta().getIdRuta();
                        // Line name and code are read back from this page's labels, as trimmed
                        // strings.
                        nombreRutaSeleccionTrayecto = txt_linea.getText().toString().trim();
                        codigoRutaSeleccionTrayecto = txt_codigo_linea.getText().toString().trim();
                        colorRutaSeleccionTrayecto = trayectoList.get(position).getRuta().getColor();
                        sentidoRuta = trayectoList.get(position).getRuta().getSentido();
                        paradaRutaSeleccionTrayecto = txt_estacion.getText().toString().trim();
                        Position positionDestino = Position.fromCoordinates(longitudDestino, latitudDestino, 0);
                        Position positionParadaDestino = Position.fromCoordinates(longitudParadaDestino, latitudParadaDestino, 0);
                        Position positionUser = Position.fromCoordinates(longitudInicio, latitudInicio, 0);
                        Position positionParada = Position.fromCoordinates(longitudParadaInicio, latitudParadaInicio, 0);
                        if (mapaGoogle != null) {
                            mapViewConfig.routeCaminandoParadaFinal(positionDestino, positionParadaDestino, mapaGoogle, true);
                            mapViewConfig.routeCaminandoPrimeraParada(positionUser, positionParada, mapaGoogle, true);
                            if (puntos != null) {
                                mapViewConfig.trazadoRutaDireccion(getActivity(), mapaGoogle, puntos, true);
                            }
                        }

                        eliminarMarcadoresParadas();
                        if (puntos != null) {
                            eliminarRutaParadas(puntos);
                        }

                        if (marcadorSeleccionRuta != null) {
                            eliminarMarcadorSeleccionRuta();
                        }
                        if (marcadorParadaFinal != null) {
                            eliminarMarcadorParadaFin();
                        }

                        if (mTimer1 != null) {
                            mTimer1.cancel();
                            mTimer1.purge();
                        }
                        // posicionRastreoBus is updated before the new timer starts, so the first
                        // poll result is written to this page's trip.
                        posicionRastreoBus = position;
                        mTimer1 = new Timer();
                        mTt1 = new TimerTask() {
                            @Override
                            public void run() {
                                mTimerHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // position is final and captured by the task, so this
                                        // timer always polls the trip of the tapped page.
                                        presenterRastreoBusViaje.rastreoBusViaje(trayectoList.get(position).getParadaIni().getIdEstacion(), trayectoList.get(position).getRuta().getIdRuta());
                                    }
                                });

                            }

                        };
                        mTimer1.schedule(mTt1, 1, 10000);
                        // The reply arrives in respuetaViaje, which dismisses the progress dialog
                        // shown above when the code is 1.
                        presenterViaje.listaViaje(trayectoList.get(position).getRuta().getIdRuta(), trayectoList.get(position).getRutaFin().getIdRuta(), trayectoList.get(position).getParadaIni().getIdEstacion(), trayectoList.get(position).getParadaFin().getIdEstacion(),
                                latitudInicio, longitudInicio, latitudDestino, longitudDestino);

                    }
                }
            });


            // The page view itself is the key returned to the pager, which is what
            // isViewFromObject compares.
            container.addView(view);
            return view;
        }


        @Override
        public int getCount() {
            // trayectoList is null until the first trip reply. The adapter is only attached after
            // respuestaTrayecto assigns the list, so this is not reached before then.
            return trayectoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Switching pages previews the new trip: stop markers, a trace request and a new polling task,
     * all taken from trayectoList at the selected position.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(final int position) {
            // Re-selecting the page already polled does nothing. This also absorbs the
            // setCurrentItem call that respuestaRastreoBusViaje makes after resetting the adapter.
            if (posicionRastreoBus == viewpagerRuta.getCurrentItem()) {
                return;
            }
            if (marcadorSeleccionRuta != null) {
                eliminarMarcadorSeleccionRuta();
            }
            if (marcadorParadaFinal != null) {
                eliminarMarcadorParadaFin();
            }
            nombreSeleccionRuta = String.valueOf(trayectoList.get(position).getParadaIni().getEstacion());
            nombreRutaFin = String.valueOf(trayectoList.get(position).getParadaFin().getEstacion());
            addMarcadorSeleccionRuta(trayectoList.get(position).getParadaIni().getLatitud(), trayectoList.get(position).getParadaIni().getLongitud(), nombreSeleccionRuta, trayectoList.get(position).getRuta().getIdRuta());
            addMarcadorParadaFinal(trayectoList.get(position).getParadaFin().getLatitud(), trayectoList.get(position).getParadaFin().getLongitud(), nombreRutaFin, trayectoList.get(position).getRuta().getIdRuta());
            // The previous page's trace goes before this page's is requested.
            mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, false);
            presenterTrazadoOrigenDestino.trazadoOrigenDestino(trayectoList.get(position).getRuta().getIdRuta(), trayectoList.get(position).getParadaIni().getIdEstacion(), trayectoList.get(position).getParadaFin().getIdEstacion(), trayectoList.get(position).getRutaFin().getIdRuta());
            // Set before the timer starts, so poll results from the new task are stored on this
            // page's trip.
            posicionRastreoBus = position;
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
                            // The captured position fixes the polled trip to this page until
                            // another page or card replaces the timer.
                            presenterRastreoBusViaje.rastreoBusViaje(trayectoList.get(position).getParadaIni().getIdEstacion(), trayectoList.get(position).getRuta().getIdRuta());
                        }
                    });

                }

            };

            mTimer1.schedule(mTt1, 1, 10000);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Last origin-to-destination trace. It is null until the first successful reply and is
     * replaced, not merged, by each later one.
     */
    private List<LatLng> rutaOrigenDestino;

    /**
     * With getE() 1, it concatenates the trazadoRuta points of every data element in order into a
     * new rutaOrigenDestino and draws it; two legs of 30 and 20 points give one 50-point trace.
     * The earlier trace is not hidden here, so callers hide it before requesting a new one.
     */
    @Override
    public void respuestaTrazadoOrigenDestino(ResponseTrazadoOrigenDestino responseTrazadoOrigenDestino) {
        if (responseTrazadoOrigenDestino != null) {
            if (responseTrazadoOrigenDestino.getE() == 1) {
                rutaOrigenDestino = new ArrayList<LatLng>();
                List<TrayectoOrigenDestino.trazadoRuta> trazadoRorigenDestinos = new ArrayList<>();


                for (int i = 0; i < responseTrazadoOrigenDestino.getData().size(); i++) {
                    trazadoRorigenDestinos.addAll(responseTrazadoOrigenDestino.getData().get(i).getTrazadoRuta());
                }
                for (TrayectoOrigenDestino.trazadoRuta puntoRutaAux : trazadoRorigenDestinos) {
                    LatLng l = new LatLng(puntoRutaAux.getLon(), puntoRutaAux.getLat());
                    rutaOrigenDestino.add(l);
                }
                mapViewConfig.trazadoRutaDireccion(getContext(), mapaGoogle, rutaOrigenDestino, true);
            }
        }
    }

    /**
     * Errors are ignored, so the previous trace stays on the map and rutaOrigenDestino keeps its
     * old points.
     */
    @Override
    public void errorTrazadoOrigenDestino() {

    }

    /**
     * Implemented by the host to react when origin selection starts (true) or the origin is
     * confirmed (false).
     */
    public interface OnClickOptions {
        void ocultarImgLocalicazion(boolean ocultar);
    }
}
