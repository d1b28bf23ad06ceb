/*
 * Opens Acerca and Tarjeta from the drawer menu and checks that the text shown on each is exactly
 * its title and then its body string. It walks the content view tree depth first, collecting the
 * text of every shown TextView.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnevel.siutungurahua.Clase.Acerca;
import com.solnevel.siutungurahua.Clase.Tarjeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Acerca and Tarjeta show their title and text from strings.xml. */
@RunWith(RobolectricTestRunner.class)
public class InformacionTest extends PruebaApp {

    @Test
    public void acercaYTarjeta() {
        Activity acerca = abrirDesdeMenu(R.id.nav_acerca, Acerca.class);
        // Comparing the whole list means no other shown text may appear on the screen.
        assertEquals(Arrays.asList(app.getString(R.string.titulo_acerca), app.getString(R.string.texto_acerca)),
                textos(acerca.findViewById(android.R.id.content), new ArrayList<>()));
        Activity tarjeta = abrirDesdeMenu(R.id.nav_tarjeta, Tarjeta.class);
        assertEquals(Arrays.asList(app.getString(R.string.titulo_tarjeta), app.getString(R.string.texto_tarjeta)),
                textos(tarjeta.findViewById(android.R.id.content), new ArrayList<>()));
    }

    /** The texts on screen, in order. */
    private static List<String> textos(View v, List<String> lista) {
        // Hidden views and everything under them are skipped; a TextView subclass such as a Button
        // would be collected too, so any extra visible label breaks the equality.
        if (v.isShown() && v instanceof TextView) {
            lista.add(((TextView) v).getText().toString());
        } else if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                textos(((ViewGroup) v).getChildAt(i), lista);
            }
        }
        return lista;
    }
}
