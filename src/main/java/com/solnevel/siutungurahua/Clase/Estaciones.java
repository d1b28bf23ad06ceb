/*
 * Reads idRuta from the launching intent, 0 when it is absent, and asks PresenterParadaRuta for
 * that route's stops behind a progress dialog. respuestaParadaRuta closes the dialog and fills the
 * list with an AdaptadorEstacionesCercana. Tapping a row does nothing here.
 */
package com.solnevel.siutungurahua.Clase;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevel.siutungurahua.Adaptador.AdaptadorEstacionesCercana;
import com.solnevel.siutungurahua.Modelo.Estacion;
import com.solnevel.siutungurahua.Presenter.PresenterParadaRuta;
import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Response.ResponseEstacion;
import com.solnevel.siutungurahua.Servicio.OnComunicacionParadaRuta;
import com.solnevel.siutungurahua.Util.Funciones;

/**
 * Lists the stops of the route given in the extra idRuta.
 */
public class Estaciones extends Funciones implements OnComunicacionParadaRuta {

    @BindView(R.id.recycler_estaciones)
    RecyclerView recyclerEstaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estaciones);
        ButterKnife.bind(Estaciones.this);

        // A vertical, non-reversed list, one stop per row.
        recyclerEstaciones.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        int idRuta = getIntent().getIntExtra("idRuta", 0);
        mostrarDialog("Espere...");
        new PresenterParadaRuta(Estaciones.this).listaParadaRuta(idRuta);
    }

    @Override
    public void respuestaParadaRuta(ResponseEstacion responseEstacion) {
        // Closed first, so no branch leaves the dialog open.
        ocultarProgressDialog();
        // A failed request arrives as e = 5.
        if (responseEstacion == null || responseEstacion.getE() == 5) {
            mensaje();
        } else if (responseEstacion.getE() == 1 && responseEstacion.getData() != null) {
            recyclerEstaciones.setAdapter(new AdaptadorEstacionesCercana(Estaciones.this,
                    responseEstacion.getData(), new AdaptadorEstacionesCercana.OnClicklistener() {
                @Override
                public void onClic(Estacion estacion) {
                }
            }));
        }
    }
}
