/*
 * Runs a three-page map screen with a button bar, a navigation drawer, location checks and a
 * route-list update. onCreate binds the views, starts a location-settings check through a
 * GoogleApiClient, asks Gps for a position, builds the pager and asks PresenterValidacionListaRuta
 * for the server's route-list version. A location fix comes back through locationListener, which
 * calls centrarUbicacionGps again so that the last known position goes to the fragment of the page
 * held in currentPage. The version answer in respuestaValidacionListaRuta may start a download
 * through PresenterRutaCiudad. The answer to that download, in respuestaRuta, passes the version
 * and the list through the shared Preferencia to guardarVersionRuta and guardarListaRuta.
 */
package com.solnevel.siutungurahua.Clase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.solnevel.siutungurahua.Modelo.ValidacionListaRuta;
import com.solnevel.siutungurahua.Presenter.PresenterRutaCiudad;
import com.solnevel.siutungurahua.Presenter.PresenterValidacionListaRuta;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionRuta;
import com.solnevel.siutungurahua.Servicio.OnComunicacionValidacionRuta;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.CustomViewPager;
import com.solnevel.siutungurahua.Util.Funciones;
import com.solnevel.siutungurahua.Util.Gps;
import com.solnevel.siutungurahua.Util.MapViewConfig;
import com.solnevel.siutungurahua.Util.Preferencia;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives drawer selections, client connection callbacks, both presenter answers and the trip
 * fragment's callback, and the same instance is handed to each source as its listener.
 */
public class MapActivity extends Funciones
        implements
        NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnComunicacionValidacionRuta,
        OnComunicacionRuta,
        ViajeFragment.OnClickOptions {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navView;
    @BindView(R.id.cont_menu)
    LinearLayout contMenu;
    @BindView(R.id.img_regresar)
    ImageView imgRegresar;
    @BindView(R.id.img_menu)
    ImageView imgMenu;
    @BindView(R.id.img_localizacion_viaje)
    ImageView imgLocalizacionViaje;
    @BindView(R.id.btn_destino)
    LinearLayout btnDestino;
    @BindView(R.id.btn_linea)
    LinearLayout btnLinea;
    @BindView(R.id.btn_cercana)
    LinearLayout btnCercana;
    @BindView(R.id.img_viaje)
    ImageView imgViaje;
    @BindView(R.id.img_ruta)
    ImageView imgRuta;
    @BindView(R.id.img_parada)
    ImageView imgParada;
    @BindView(R.id.txt_viaje_menu)
    TextView txtViajeMenu;
    @BindView(R.id.txt_ruta_menu)
    TextView txtRutaMenu;
    @BindView(R.id.txt_parada_menu)
    TextView txtParadaMenu;
    @BindView(R.id.container)
    CustomViewPager container;
    /**
     * Request code for the runtime location permission, which onRequestPermissionsResult matches
     * against. It is kept apart from REQUEST_LOCATION, which tags the settings resolution.
     */
    private int requestLocation = 100;
    /**
     * Null until a location method runs with the permission granted. While it is null those
     * methods only create it; once it is set they read its last location instead.
     */
    Gps gps;
    /**
     * Replaced on each verificacionGPS call after the old one is disconnected; onDestroy
     * disconnects the latest one.
     */
    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected PendingResult<LocationSettingsResult> result;
    /**
     * Request code of the settings resolution started in onConnected; onActivityResult acts on
     * this code and no other.
     */
    protected static final int REQUEST_LOCATION = 199;
    /**
     * Pager position of the visible page: 0 Viaje, 1 Rutas, 2 Paradas, in the order setupViewPager
     * adds them. centrarUbicacionGps uses this value to pick the fragment that gets a location.
     */
    protected int currentPage = 0;
    /**
     * Last position handed on by centrarUbicacionGps, the only place that writes it.
     */
    protected LatLng latLng;
    protected MapViewConfig mapViewConfig;
    /**
     * Created in setupViewPager, or replaced there by the instance the fragment manager restored.
     * The button handlers and location methods reach the pages through these fields.
     */
    private ViajeFragment fragmentViaje;
    private LineaFragment fragmentLinea;
    private CercanaFragment fragmentCercana;
    /**
     * Shared by the two presenter answers: respuestaValidacionListaRuta puts the new version in
     * it, and respuestaRuta adds the list before saving.
     */
    private Preferencia preferencia;
    private PresenterValidacionListaRuta presenterValidacionListaRuta;
    private PresenterRutaCiudad presenterRutaCiudad;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        // Binding must follow setContentView because it looks up the annotated views in that
        // layout. Every listener set below uses those fields.
        ButterKnife.bind(MapActivity.this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mapViewConfig = new MapViewConfig();
        // The client connects asynchronously, so the settings check runs later in onConnected and
        // this method does not wait for it.
        verificacionGPS();
        // gps is still null here, so this call only asks for the permission or creates the Gps.
        // The position reaches a fragment later, through locationListener.
        centrarUbicacionGps();

        navView.setNavigationItemSelectedListener(this);

        // Page changes in this class come from the three buttons in setupViewPager calling
        // setCurrentItem.
        container.setPagingEnabled(false);
        setupViewPager(container);

        presenterValidacionListaRuta = new PresenterValidacionListaRuta(MapActivity.this);
        presenterRutaCiudad = new PresenterRutaCiudad(MapActivity.this);
        preferencia = new Preferencia();

        // Sent only after preferencia is assigned, because the answer writes the server version
        // into it.
        presenterValidacionListaRuta.validacionListaRuta(Comunicacion.IDEMPRESA);

        // Recentres on demand: it shows a waiting dialog, restarts the settings check and asks for
        // the position again. centrarUbicacionGps calls ocultarProgressDialog once a last location
        // is available.
        imgLocalizacionViaje.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                mostrarDialog("Espere...");
                verificacionGPS();
                centrarUbicacionGps();

                // Hiding the keyboard needs the window token of a focused view; when nothing has
                // focus, the step is skipped.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // Keeps currentPage and the button backgrounds in step with the page the pager reports as
        // selected.
        container.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (position == 0) {
                    btnDestino.setBackgroundResource(R.color.colorAmarilloSolnevel);
                    btnLinea.setBackgroundResource(R.color.colorPrimarySolnevel);
                    btnCercana.setBackgroundResource(R.color.colorPrimarySolnevel);
                } else if (position == 1) {
                    btnLinea.setBackgroundResource(R.color.colorAmarilloSolnevel);
                    btnDestino.setBackgroundResource(R.color.colorPrimarySolnevel);
                    btnCercana.setBackgroundResource(R.color.colorPrimarySolnevel);
                } else {
                    btnCercana.setBackgroundResource(R.color.colorAmarilloSolnevel);
                    btnLinea.setBackgroundResource(R.color.colorPrimarySolnevel);
                    btnDestino.setBackgroundResource(R.color.colorPrimarySolnevel);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            public final int getCurrentPage() {
                return currentPage;
            }
        });

        imgRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the drawer from the left, the same side onBackPressed checks, then hides
                // the keyboard the same way the location button does.
                drawerLayout.openDrawer(Gravity.LEFT);
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop on the first fix; a screen left before it stops them here.
        if (gps != null) {
            gps.stopLocationUpdates();
        }
        // Disconnects the client left by the latest verificacionGPS call; earlier clients were
        // disconnected when they were replaced.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The map item starts nothing and only closes the drawer. Each other item opens its screen
        // only when connected. Offline, mensaje and ocultarProgressDialog run instead and the user
        // stays here.
        int id = item.getItemId();

        if (id == R.id.nav_mapa) {
        } else if (id == R.id.nav_linea) {
            if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                mensaje();
                ocultarProgressDialog();
            } else {
                Intent intent = new Intent(MapActivity.this, ConsultarBus.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_acerca) {
            if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                mensaje();
                ocultarProgressDialog();
            } else {
                Intent intent = new Intent(MapActivity.this, Acerca.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_sugerencias) {
            if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                mensaje();
                ocultarProgressDialog();
            } else {
                Intent intent = new Intent(MapActivity.this, Sugerencia.class);
                startActivity(intent);
            }
        } else if (id == R.id.nav_ayuda) {
            if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                mensaje();
                ocultarProgressDialog();
            } else {
                Intent intent = new Intent(MapActivity.this, BienvenidaAyuda.class);
                startActivity(intent);
            }

        } else if (id == R.id.nav_tarjeta) {
            if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                mensaje();
                ocultarProgressDialog();
            } else {
                Intent intent = new Intent(MapActivity.this, Tarjeta.class);
                startActivity(intent);
            }
        }
        // The drawer closes for every item. Returning true lets the navigation view show the item
        // as selected.
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    /**
     * Wires the three buttons to the pages and fills the adapter. The click handlers read the
     * fragment fields at click time, so they use the instances assigned further down.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setupViewPager(final ViewPager viewPager) {
        // The button handlers capture this adapter so they can call notifyDataSetChanged after
        // changing the page.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        btnDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {
                // Resets the trip page's address panel before showing it again, and shows the
                // location button that the other two buttons hide.
                fragmentViaje.cerrarContDirecciones();
                imgLocalizacionViaje.setVisibility(View.VISIBLE);

                // The selected button gets colorAmarilloSolnevel, its selected icon tinted
                // colorPrimaryDarkSolnevel and text #0280c6. The other two get
                // colorPrimarySolnevel, plain icons tinted colorAmarilloSolnevel and white text.
                // The other handlers use the same scheme.
                btnDestino.setBackgroundResource(R.color.colorAmarilloSolnevel);
                btnLinea.setBackgroundResource(R.color.colorPrimarySolnevel);
                btnCercana.setBackgroundResource(R.color.colorPrimarySolnevel);
                imgViaje.setImageResource(R.mipmap.viajemenuselec);
                imgRuta.setImageResource(R.mipmap.rutasmenu);
                imgParada.setImageResource(R.mipmap.paradasmenu);
                imgViaje.setColorFilter(getApplication().getResources().getColor(R.color.colorPrimaryDarkSolnevel));
                imgRuta.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));
                imgParada.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));
                txtViajeMenu.setTextColor(Color.parseColor("#0280c6"));
                txtRutaMenu.setTextColor(Color.parseColor("#ffffff"));
                txtParadaMenu.setTextColor(Color.parseColor("#ffffff"));

                viewPager.setCurrentItem(0);
                adapter.notifyDataSetChanged();

                // A known last position goes straight to the trip page. If gps is still null this
                // only creates it, and the later fix goes through centrarUbicacionGps, which finds
                // currentPage set to 0 just below.
                obtenerUbicacionDestino();
                // Set here as well as in onPageSelected, so the value is right even when the pager
                // reports no new selection.
                currentPage = 0;
            }
        });

        btnLinea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the route page to its list and hides the location button for this page.
                fragmentLinea.regresarListaRutas();
                imgLocalizacionViaje.setVisibility(View.GONE);

                btnLinea.setBackgroundResource(R.color.colorAmarilloSolnevel);
                btnDestino.setBackgroundResource(R.color.colorPrimarySolnevel);
                btnCercana.setBackgroundResource(R.color.colorPrimarySolnevel);
                imgRuta.setImageResource(R.mipmap.rutasmenuselec);
                imgViaje.setImageResource(R.mipmap.viajemenu);
                imgParada.setImageResource(R.mipmap.paradasmenu);

                imgViaje.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));
                imgRuta.setColorFilter(getApplication().getResources().getColor(R.color.colorPrimaryDarkSolnevel));
                imgParada.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));
                txtViajeMenu.setTextColor(Color.parseColor("#ffffff"));
                txtRutaMenu.setTextColor(Color.parseColor("#0280c6"));
                txtParadaMenu.setTextColor(Color.parseColor("#ffffff"));

                viewPager.setCurrentItem(1);
                adapter.notifyDataSetChanged();
                // Same pattern as the trip button, with centrarUbicacionLinea handing the position
                // to the route page.
                centrarUbicacionLinea();
                currentPage = 1;
            }
        });

        btnCercana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the stop page's open snippet before the page is shown again.
                fragmentCercana.cerrarSnippet();
                imgLocalizacionViaje.setVisibility(View.GONE);
                btnCercana.setBackgroundResource(R.color.colorAmarilloSolnevel);
                btnLinea.setBackgroundResource(R.color.colorPrimarySolnevel);
                btnDestino.setBackgroundResource(R.color.colorPrimarySolnevel);
                imgParada.setImageResource(R.mipmap.paradasmenuselec);
                imgViaje.setImageResource(R.mipmap.viajemenu);
                imgRuta.setImageResource(R.mipmap.rutasmenu);

                txtViajeMenu.setTextColor(Color.parseColor("#ffffff"));
                txtRutaMenu.setTextColor(Color.parseColor("#ffffff"));
                txtParadaMenu.setTextColor(Color.parseColor("#0280c6"));

                imgParada.setColorFilter(getApplication().getResources().getColor(R.color.colorPrimaryDarkSolnevel));
                imgViaje.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));
                imgRuta.setColorFilter(getApplication().getResources().getColor(R.color.colorAmarilloSolnevel));

                viewPager.setCurrentItem(2);
                adapter.notifyDataSetChanged();
                // Hands the last known position to the stop page. A first fix goes instead through
                // centrarUbicacionGps, with currentPage at 2.
                obtenerParadasCercanas();
                currentPage = 2;
            }
        });

        // Fresh instances are created first, so without saved state the fields are never null when
        // a button is clicked.
        fragmentViaje = new ViajeFragment();
        fragmentLinea = new LineaFragment();
        fragmentCercana = new CercanaFragment();
        // After a recreation the pager shows the fragments that the fragment manager restored,
        // not new ones, so the fields point at those.
        for (Fragment restaurado : getSupportFragmentManager().getFragments()) {
            if (restaurado instanceof ViajeFragment) {
                fragmentViaje = (ViajeFragment) restaurado;
            } else if (restaurado instanceof LineaFragment) {
                fragmentLinea = (LineaFragment) restaurado;
            } else if (restaurado instanceof CercanaFragment) {
                fragmentCercana = (CercanaFragment) restaurado;
            }
        }

        // The add order fixes positions 0, 1 and 2, which setCurrentItem, onPageSelected and
        // currentPage use, and each title shares its page's index.
        adapter.addFrag(fragmentViaje, "Viaje");
        adapter.addFrag(fragmentLinea, "Rutas");
        adapter.addFrag(fragmentCercana, "Paradas");
        // The adapter is set last, so the pager asks for pages only after all three are added.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void ocultarImgLocalicazion(boolean valor) {
        if (valor) {
            imgLocalizacionViaje.setVisibility(View.VISIBLE);
        } else {
            imgLocalizacionViaje.setVisibility(View.GONE);
        }
    }


    /**
     * Keeps fragments and titles in two lists that addFrag extends together, so one index gives a
     * page and its title. A position at or past the size throws IndexOutOfBoundsException from the
     * list.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public List<Fragment> getmFragmentList() {
            return mFragmentList;
        }

        public List<String> getmFragmentTitleList() {
            return mFragmentTitleList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added at that index, never a new one, so the pager and the
            // activity's field refer to the same fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Three after setupViewPager, which adds exactly three pages.
            return mFragmentList.size();
        }

        /**
         * Appends to both lists together, keeping their indexes aligned; a fragment added twice
         * becomes two pages.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Builds and connects a new client on every call, after disconnecting the previous one. The
     * settings check runs in onConnected once the connection succeeds.
     */
    public void verificacionGPS() {
        // The previous client is disconnected before its field is overwritten, so it is not left
        // connected.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // The activity is both the connection listener and the failure listener, so onConnected
        // runs the settings check once this client connects. The failure and suspension callbacks
        // take no action.
        mGoogleApiClient = new GoogleApiClient.Builder(MapActivity.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(MapActivity.this)
                .addOnConnectionFailedListener(MapActivity.this)
                .build();
        // connect returns at once, and onConnected or onConnectionFailed follows.
        mGoogleApiClient.connect();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void centrarUbicacionGps() {
        // Without the permission this only asks for it; onRequestPermissionsResult calls this
        // method again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestLocation);
        } else {
            if (gps == null) {
                // The first call only creates the Gps with locationListener. Its first fix calls
                // this method again, gps is then set, and the else branch hands the position on.
                gps = new Gps(getApplicationContext(), locationListener);
            } else {
                // A null last location skips ocultarProgressDialog and hands nothing on.
                Location location = gps.getLastLocation();
                if (location != null) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    ocultarProgressDialog();
                    // The position goes to the page in currentPage. For the trip page the activity
                    // also registers itself as listener, so ocultarImgLocalicazion can be called
                    // back.
                    if (currentPage == 0) {
                            fragmentViaje.ubicarViaje(latLng);
                            fragmentViaje.setListener(this);
                    } else if (currentPage == 1) {
                        fragmentLinea.ubicarLinea(latLng);
                    } else if (currentPage == 2) {
                            fragmentCercana.ubicarCercana(latLng);
                    }
                }
            }
        }
    }

    /**
     * Initialised with the instance, before onCreate runs, so it is never null when a Gps is built
     * with it.
     */
    Gps.LocationListener locationListener = new Gps.LocationListener() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onLocationChange(Location location) {
            // The first fix is used once: centrarUbicacionGps reads the last location and hands it
            // on, then updates stop. If gps is still null, only a new settings check starts and
            // the fix is not handed on.
            if (gps != null) {
                centrarUbicacionGps();
                // gps stays assigned after stopping, so later calls read its last location instead
                // of starting new updates.
                gps.stopLocationUpdates();
                gps.onstop();
            } else {
                verificacionGPS();
            }
        }

        @Override
        public void onGpsDisableNewApi(final Status status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        status.startResolutionForResult(MapActivity.this, 1);
                    } catch (IntentSender.SendIntentException exception) {
                        exception.printStackTrace();
                    }


                }
            });
        }

        @Override
        public void onGpsDisable() {
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this);
                                  builder.setTitle(getString(R.string.msg_sericios_ubicacion_deshabilitados));
                                  builder.setMessage(getString(R.string.msg_activar_sericios_ubicacion));
                                  builder.setPositiveButton(getString(R.string.str_ajustes), new Dialog.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                          startActivity(intent);
                                      }
                                  });
                                  builder.setNegativeButton(getString(R.string.str_ignorar), new Dialog.OnClickListener() {

                                      public void onClick(DialogInterface dialog, int which) {
                                          dialog.cancel();
                                      }
                                  });
                                  builder.show();
                              }
                          }
            );
        }

        @Override
        public void onGooglePlayServicesDisable(int status) {

        }
    };

    /**
     * Same flow as centrarUbicacionGps but always for the route page. It uses a local position,
     * leaving the latLng field unchanged, and a Gps created here gets the activity rather than the
     * application context.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void centrarUbicacionLinea() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestLocation);
        } else {
            if (gps == null) {
                gps = new Gps(MapActivity.this, locationListener);
            } else {
                Location location = gps.getLastLocation();
                if (location != null) {
                    ocultarProgressDialog();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    fragmentLinea.ubicarLinea(latLng);
                }
            }
        }
    }

    /**
     * Same flow as centrarUbicacionLinea, handing the position to the stop page instead.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void obtenerParadasCercanas() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestLocation);
        } else {
            if (gps == null) {
                gps = new Gps(MapActivity.this, locationListener);
            } else {
                Location location = gps.getLastLocation();
                if (location != null) {
                    ocultarProgressDialog();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    fragmentCercana.ubicarCercana(latLng);
                }
            }
        }
    }

    /**
     * Same flow, handing the position to the trip page. Unlike centrarUbicacionGps, it does not
     * register the activity as that page's listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void obtenerUbicacionDestino() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestLocation);
        } else {
            if (gps == null) {
                gps = new Gps(MapActivity.this, locationListener);
            } else {
                Location location = gps.getLastLocation();
                if (location != null) {
                    ocultarProgressDialog();
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    fragmentViaje.ubicarViaje(latLng);
                }
            }
        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // This request only asks whether the device settings can serve high-accuracy updates every
        // 30000 ms, at fastest 5000 ms; it starts no updates itself.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        // The pending result is kept in a field, and its callback runs once the check completes.
        result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED leads to an action: it shows the system dialog, whose
                // answer returns to onActivityResult with REQUEST_LOCATION. Any other status code
                // falls through and nothing is done.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(MapActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }


    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both OK and CANCELED go on to centrarUbicacionGps, so a refusal still asks Gps for a
        // position. Other result codes do nothing.
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // All required changes were successfully made
                        centrarUbicacionGps();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        // The user was asked to change settings, but chose not to; the check is
                        // not started again, so the dialog does not come back at once.
                        centrarUbicacionGps();
                        break;
                    }

                    default: {
                        break;
                    }
                }
                break;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs only when the permission was granted: after a denial, or a cancellation (empty
        // arrays, a request made while another is pending), asking again from here would
        // recurse without end.
        if (requestCode == requestLocation && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Rebuilds the client for the settings check. centrarUbicacionGps then finds the
            // permission granted and creates or reads the Gps.
            verificacionGPS();
            centrarUbicacionGps();
        }
    }

    @Override
    public void respuestaValidacionListaRuta(List<ValidacionListaRuta> validacionListaRuta) {
        // Only items with id 1 count. A stored version of 0 always starts a download; otherwise a
        // download starts only when the server version differs. Example: stored 3 and server 4
        // downloads, while stored 3 and server 3 only logs. A null list does nothing. Several id-1
        // items are each checked, and the last setVersion wins.
        if (validacionListaRuta != null) {
            for (ValidacionListaRuta item : validacionListaRuta) {
                if (item.getId() == 1) {
                    if (obtenerVersionRuta(getApplicationContext()).getVersion() == 0) {
                        // The new version is saved only once respuestaRuta has stored the list, so
                        // a failed download is tried again on the next launch. The same
                        // Preferencia instance carries the route list to guardarListaRuta.
                        preferencia.setVersion(item.getVersion());
                        mostrarDialog("Descargando información. Espere por favor...");
                        // Downloads the list for the same IDEMPRESA whose version was just
                        // checked.
                        presenterRutaCiudad.listaRutaCiudad(Comunicacion.IDEMPRESA);
                    } else {
                        if (obtenerVersionRuta(getApplicationContext()).getVersion() == item.getVersion()) {
                            Log.e("version","bien3");
                        } else {
                            preferencia.setVersion(item.getVersion());
                            mostrarDialog("Descargando información. Espere por favor...");
                            presenterRutaCiudad.listaRutaCiudad(Comunicacion.IDEMPRESA);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void respuestaRuta(ResponseRuta response) {
        // Any answer ends the download, so its dialog is closed.
        ocultarProgressDialog();
        Log.e("'INFO_RUTAS'","respuestaRuta : "+(response != null ? response.getEn() : "null"));
        // A null response is only logged, and the saved version and list stay as they were.
        if (response != null) {
            Log.e("'INFO_RUTAS'","respuestaRuta : 1111");
            // Only en == 1 counts as success. Only then is the data considered.
            if (response.getEn() == 1) {
                Log.e("'INFO_RUTAS'","respuestaRuta : 2222");
                // With null data nothing is stored, and the saved version stays as it was.
                if (response.getData() != null) {
                    // Saved before the list goes into the same Preferencia.
                    guardarVersionRuta(getApplicationContext(), preferencia);
                    Log.e("'INFO_RUTAS'","respuestaRuta : 3333");
                    preferencia.setListaRuta(response.getData());
                    Log.e("INFO_RUTAS", "respuestaRuta: "+response.getData().size());
                    Log.e("INFO_RUTAS", "respuestaRuta: "+response.getData().toString());
                    guardarListaRuta(getApplicationContext(), preferencia);
                }
            }
        }else {
            Log.e("'INFO_RUTAS'","response : NULL");
        }
    }

    @Override
    public void onError(String msg) {
        // A failed download closes its dialog; the saved version is left as it was.
        ocultarProgressDialog();
        Log.e("'INFO_RUTAS'","respuestaRuta : "+msg);
    }

}
