/*
 * Fills the route header from the intent extras, then asks PresenterHorario for the schedule of
 * idRuta behind a progress dialog. When the response has e == 1 and data, the items are shown in a
 * plain one-line ListView.
 */
package com.solnevel.siutungurahua.Clase;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevel.siutungurahua.Presenter.PresenterHorario;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseHorario;
import com.solnevel.siutungurahua.Servicio.OnComunicacionHorario;
import com.solnevel.siutungurahua.Util.Funciones;

/**
 * The route's header from the extras (codigoRuta, nombreRuta, colorRuta, sentidoRuta) and the
 * departure times of idRuta.
 */
public class HorarioRuta extends Funciones implements OnComunicacionHorario {

    @BindView(R.id.cont_sentido)
    LinearLayout contSentido;
    @BindView(R.id.img_sentido)
    ImageView imgSentido;
    @BindView(R.id.txt_codigo_ruta)
    TextView txtCodigoRuta;
    @BindView(R.id.txt_nombre_ruta)
    TextView txtNombreRuta;
    @BindView(R.id.list_horario)
    ListView listHorario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horario_ruta);
        ButterKnife.bind(HorarioRuta.this);

        // getStringExtra returns null for a missing extra, and TextView shows null as empty text.
        txtCodigoRuta.setText(getIntent().getStringExtra("codigoRuta"));
        txtNombreRuta.setText(getIntent().getStringExtra("nombreRuta"));
        // Same colour string LineaFragment parses for the sub-route page.
        contSentido.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("colorRuta")));
        // The same icons as the sub-route pages: 0 circuit, 1 up, 2 down, else a plain line.
        int sentido = getIntent().getIntExtra("sentidoRuta", -1);
        if (sentido == 0) {
            imgSentido.setImageResource(R.mipmap.circuito);
        } else if (sentido == 1) {
            imgSentido.setImageResource(R.mipmap.bussubida);
        } else if (sentido == 2) {
            imgSentido.setImageResource(R.mipmap.busbajada);
        } else {
            imgSentido.setImageResource(R.mipmap.linea_blanco);
        }

        // 0 when the launching intent carries no idRuta.
        int idRuta = getIntent().getIntExtra("idRuta", 0);
        mostrarDialog("Espere...");
        new PresenterHorario(HorarioRuta.this).listaHorario(idRuta);
    }

    @Override
    public void respuetaHorario(ResponseHorario responseHorario) {
        ocultarProgressDialog();
        // Only a null response shows the connectivity message; any e other than 1 leaves the list
        // empty without a message.
        if (responseHorario == null) {
            mensaje();
        } else if (responseHorario.getE() == 1 && responseHorario.getData() != null) {
            // ArrayAdapter shows each item's toString() in simple_list_item_1, so the row text
            // depends on the element type of the data list.
            listHorario.setAdapter(new ArrayAdapter<>(HorarioRuta.this,
                    android.R.layout.simple_list_item_1, responseHorario.getData()));
        }
    }
}
