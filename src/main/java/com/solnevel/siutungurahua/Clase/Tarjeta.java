package com.solnevel.siutungurahua.Clase;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solnevel.siutungurahua.R;

/**
 * Information screen: its title and text come from strings.xml.
 */
public class Tarjeta extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tarjeta);
    }
}
