/*
 * A two-step screen. The first button checks the plate field and connectivity, stores the plate
 * and asks PresenterBusInformacion for that bus; respuestaBusInformacion fills and shows the
 * information block when e is 1. The second button checks the complaint fields with the Funciones
 * helpers and sends a Denuncia carrying the stored plate through PresenterDenuncia. Each request
 * opens a progress dialog that its callback closes first, and a null response shows the
 * connectivity message.
 */
package com.solnevel.siutungurahua.Clase;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevel.siutungurahua.Modelo.Denuncia;
import com.solnevel.siutungurahua.Presenter.PresenterBusInformacion;
import com.solnevel.siutungurahua.Presenter.PresenterDenuncia;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseBusInformacion;
import com.solnevel.siutungurahua.Response.ResponseDenuncia;
import com.solnevel.siutungurahua.Servicio.OnComunicacionBusInformacion;
import com.solnevel.siutungurahua.Servicio.OnComunicacionDenuncia;
import com.solnevel.siutungurahua.Util.Comunicacion;
import com.solnevel.siutungurahua.Util.ConnectivityReceiver;
import com.solnevel.siutungurahua.Util.Funciones;

/**
 * Looks a bus up by its plate and, once found, sends a complaint about it.
 */
public class ConsultarBus extends Funciones implements OnComunicacionBusInformacion,
        OnComunicacionDenuncia {

    @BindView(R.id.edit_placa)
    EditText editPlaca;
    @BindView(R.id.btn_consultar)
    Button btnConsultar;
    @BindView(R.id.cont_informacion)
    LinearLayout contInformacion;
    @BindView(R.id.txt_registro)
    TextView txtRegistro;
    @BindView(R.id.txt_ubicacion)
    TextView txtUbicacion;
    @BindView(R.id.edit_cedula)
    EditText editCedula;
    @BindView(R.id.edit_correo)
    EditText editCorreo;
    @BindView(R.id.edit_denuncia)
    EditText editDenuncia;
    @BindView(R.id.btn_enviar_denuncia)
    Button btnEnviarDenuncia;
    /**
     * Plate of the bus last found; the complaint is about this bus.
     */
    private String placa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultar_bus);
        ButterKnife.bind(ConsultarBus.this);

        btnConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String texto = editPlaca.getText().toString().trim();
                if (texto.isEmpty()) {
                    Toast.makeText(ConsultarBus.this, "Ingrese la placa del bus", Toast.LENGTH_SHORT).show();
                } else if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                    mensaje();
                } else {
                    cerrarTeclado(editPlaca);
                    // Hides the previous result, so it does not stay visible while a different
                    // plate is looked up.
                    contInformacion.setVisibility(View.GONE);
                    // Stored before the request, so placa holds the typed text even if the lookup
                    // then fails.
                    placa = texto;
                    mostrarDialog("Espere...");
                    // Each click builds a new presenter with this activity as the callback; false
                    // is sent as the sinajuste field.
                    new PresenterBusInformacion(ConsultarBus.this)
                            .datosBusInformacion(Comunicacion.IDEMPRESA, placa, false);
                }
            }
        });

        btnEnviarDenuncia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cedula = editCedula.getText().toString().trim();
                String correo = editCorreo.getText().toString().trim();
                String texto = editDenuncia.getText().toString().trim();
                // The checks run in order (all fields filled, cédula, email, connectivity); the
                // first one that fails shows its toast and stops the send.
                if (cedula.isEmpty() || correo.isEmpty() || texto.isEmpty()) {
                    Toast.makeText(ConsultarBus.this, "Complete todos los campos", Toast.LENGTH_SHORT).show();
                } else if (!verificarCedula(cedula)) {
                    Toast.makeText(ConsultarBus.this, "Cédula no válida", Toast.LENGTH_SHORT).show();
                } else if (!correovalido(correo)) {
                    Toast.makeText(ConsultarBus.this, "Correo no válido", Toast.LENGTH_SHORT).show();
                } else if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
                    mensaje();
                } else {
                    cerrarTeclado(editDenuncia);
                    Denuncia denuncia = new Denuncia();
                    denuncia.setIdCooperativa(Comunicacion.IDEMPRESA);
                    // Uses the plate from the last lookup, not whatever is now typed in the plate
                    // field.
                    denuncia.setPlaca(placa);
                    denuncia.setCedula(cedula);
                    denuncia.setCorreo(correo);
                    denuncia.setDenuncia(texto);
                    mostrarDialog("Enviando...");
                    new PresenterDenuncia(ConsultarBus.this).enviarDenucia(denuncia);
                }
            }
        });
    }

    @Override
    public void respuestaBusInformacion(ResponseBusInformacion responseBusInformacion) {
        // Closed before branching, so the dialog is dismissed on every path.
        ocultarProgressDialog();
        if (responseBusInformacion == null) {
            mensaje();
        } else if (responseBusInformacion.getE() == 1 && responseBusInformacion.getData() != null) {
            txtRegistro.setText(responseBusInformacion.getData().getRegistro());
            // A latitude of -1.24 and a longitude of -78.62 display as "Ubicación: -1.24, -78.62".
            txtUbicacion.setText("Ubicación: " + responseBusInformacion.getData().getLatitud()
                    + ", " + responseBusInformacion.getData().getLongitud());
            contInformacion.setVisibility(View.VISIBLE);
        } else {
            mostrarRespuesta(responseBusInformacion.getMsj());
        }
    }

    @Override
    public void respuestaDenuncia(ResponseDenuncia responseDenuncia) {
        ocultarProgressDialog();
        // A null response is treated as a connectivity problem; any other response shows its msj,
        // whatever its code.
        if (responseDenuncia == null) {
            mensaje();
        } else {
            mostrarRespuesta(responseDenuncia.getMsj());
        }
    }

    /**
     * Shows the server's message.
     */
    private void mostrarRespuesta(String msj) {
        // A null button listener just dismisses the dialog.
        new AlertDialog.Builder(ConsultarBus.this)
                .setMessage(msj)
                .setPositiveButton("ACEPTAR", null)
                .show();
    }
}
