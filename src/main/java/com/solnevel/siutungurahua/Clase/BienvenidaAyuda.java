/*
 * Decides at start whether to show the help slides. When the activity is the task root and
 * PrefManager says the first launch already happened, it jumps to MapActivity without inflating a
 * layout. Otherwise it shows a ViewPager of four slides built from the parallel titulos and textos
 * arrays. The skip button and the last-page button both end in terminarSlides. That method checks
 * isTaskRoot again: as the launcher it stores the flag and opens the map, and from the drawer it
 * only finishes.
 */
package com.solnevel.siutungurahua.Clase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solnevel.siutungurahua.R;
import com.solnevel.siutungurahua.Util.PrefManager;

/**
 * Launcher. On the first launch it shows the help slides and then opens MapActivity; later
 * launches go straight to MapActivity. Opened from the drawer it only shows the slides.
 */
public class BienvenidaAyuda extends AppCompatActivity {

    /**
     * Bound by ButterKnife in onCreate; never bound when onCreate takes the early return to the
     * map.
     */
    @BindView(R.id.view_pager_bienvenida)
    ViewPager viewPagerBienvenida;
    @BindView(R.id.btn_omitir)
    Button btnOmitir;
    @BindView(R.id.btn_siguiente)
    Button btnSiguiente;
    private PrefManager prefManager;
    /**
     * titulos and textos are parallel: index i of each fills slide i, and titulos.length sets the
     * page count, so both arrays must keep the same length.
     */
    private int[] titulos = {R.string.titulo_slide_1, R.string.titulo_slide_2,
            R.string.titulo_slide_3, R.string.titulo_slide_4};
    private int[] textos = {R.string.texto_slide_1, R.string.texto_slide_2,
            R.string.texto_slide_3, R.string.texto_slide_4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Started from the launcher after the first time: no slides.
        if (isTaskRoot() && !prefManager.isFirstTimeLaunch()) {
            abrirMapa();
            // Returns before setContentView, so ButterKnife never binds views that were not
            // inflated.
            return;
        }
        setContentView(R.layout.activity_bienvenida_ayuda);
        // Must come after setContentView, because the views it binds are used right below.
        ButterKnife.bind(BienvenidaAyuda.this);

        viewPagerBienvenida.setAdapter(new SlideAdapter());
        viewPagerBienvenida.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last slide ends the flow with its button.
                if (position == titulos.length - 1) {
                    // With four slides this branch runs only for position 3.
                    btnSiguiente.setText(getString(R.string.btn_entendido));
                } else {
                    btnSiguiente.setText(getString(R.string.btn_siguiente));
                }
            }
        });

        btnOmitir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                terminarSlides();
            }
        });

        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On index 2, siguiente is 3 and the pager moves forward; on index 3, siguiente is
                // 4, which is not below 4, so the flow ends.
                int siguiente = viewPagerBienvenida.getCurrentItem() + 1;
                if (siguiente < titulos.length) {
                    viewPagerBienvenida.setCurrentItem(siguiente);
                } else {
                    terminarSlides();
                }
            }
        });
    }

    /**
     * From the drawer the screen only closes; as the launcher it stores the first launch as done
     * and opens the map.
     */
    private void terminarSlides() {
        if (isTaskRoot()) {
            // Stored before leaving, so the next launch from the launcher takes the early return
            // in onCreate.
            prefManager.setFirstTimeLaunch(false);
            abrirMapa();
        } else {
            finish();
        }
    }

    private void abrirMapa() {
        startActivity(new Intent(BienvenidaAyuda.this, MapActivity.class));
        // finish removes this screen, so Back from the map does not return to the slides.
        finish();
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater comes from the activity, so string and layout lookups use this
            // activity's resources.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_slide_bienvenida, container, false);
            TextView txtTitulo = (TextView) view.findViewById(R.id.txt_titulo_slide);
            TextView txtTexto = (TextView) view.findViewById(R.id.txt_texto_slide);
            txtTitulo.setText(getString(titulos[position]));
            txtTexto.setText(getString(textos[position]));
            // instantiateItem must add the view to the container itself; the view it returns is
            // the key that isViewFromObject compares against.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return titulos.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
