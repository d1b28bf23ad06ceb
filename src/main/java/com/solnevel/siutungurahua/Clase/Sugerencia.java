/*
 * Collects a suggestion and an optional address, then checks the text and connectivity. It sends
 * them through PresenterSugerencia with the company id, user 0 and the device's last known
 * coordinates as strings. ultimaUbicacion reads only cached fixes and never requests a new one, so
 * the coordinates can be old or missing. respuestaSugerencia closes the progress dialog and shows
 * the server's message, or the connectivity message when the response is null.
 */
package com.solnevel.siutungurahua.Clase;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevel.siutungurahua.Presenter.PresenterSugerencia;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseSugerencia;
import com.solnevel.siutungurahua.Servicio.OnComunicacionSugerencia;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.Funciones;

/**
 * Sends a suggestion with an address and the last known location (0, 0 without one).
 */
public class Sugerencia extends Funciones implements OnComunicacionSugerencia {

    @BindView(R.id.edit_sugerencia)
    EditText editSugerencia;
    @BindView(R.id.edit_direccion)
    EditText editDireccion;
    @BindView(R.id.btn_enviar)
    Button btnEnviar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugerencia);
        ButterKnife.bind(Sugerencia.this);

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto = editSugerencia.getText().toString().trim();
                if (texto.isEmpty()) {
                    Toast.makeText(Sugerencia.this, "Escriba su sugerencia", Toast.LENGTH_SHORT).show();
                } else if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                    mensaje();
                } else {
                    cerrarTeclado(editSugerencia);
                    // These stay 0 when no fix exists, so String.valueOf sends "0.0" for each.
                    double lat = 0;
                    double lon = 0;
                    Location location = ultimaUbicacion();
                    if (location != null) {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                    }
                    mostrarDialog("Enviando...");
                    // The app has no login: user 0.
                    new PresenterSugerencia(Sugerencia.this).enviarSugerencia(Comunicacion.IDEMPRESA, 0,
                            String.valueOf(lat), String.valueOf(lon), texto,
                            editDireccion.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Last fix of the GPS provider, else of the network provider; null without the permission.
     */
    private Location ultimaUbicacion() {
        // Only the fine location permission is checked; without it no provider is queried.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix comes first; the network fix is the fallback only when GPS has none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    @Override
    public void respuestaSugerencia(ResponseSugerencia responseSugerencia) {
        ocultarProgressDialog();
        // A null response is treated as a connectivity failure.
        if (responseSugerencia == null) {
            mensaje();
        } else {
            // The server's msj is shown whatever code the response carries.
            new AlertDialog.Builder(Sugerencia.this)
                    .setMessage(responseSugerencia.getMsj())
                    .setPositiveButton("ACEPTAR", null)
                    .show();
        }
    }
}
