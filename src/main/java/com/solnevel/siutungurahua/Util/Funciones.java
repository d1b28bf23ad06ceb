/*
 * Supplies helpers to activities that extend it: a blocking progress dialog, a connectivity check
 * that keeps offering a retry dialog until a connection exists, a ten-digit ID check with a mod-10
 * check digit, an email pattern test, great-circle distance, text formatting of durations and
 * distances, and Gson storage of Preferencia objects. The two stored objects live in separate
 * SharedPreferences files, each under the same key "config", so saving or clearing one never
 * touches the other.
 */
package com.solnevel.siutungurahua.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Funciones extends AppCompatActivity {
    private ProgressDialog progress;
    private AlertDialog alertDialog;
    /**
     * Shared by every caller: controlarCedula writes the digits and verificarCedula reads them
     * right after, so the two must run as a pair without another check in between.
     */
    private static int ced[] = new int[10];
    private final String preferenceConfig = "config";
    /**
     * Building the dialog on the UI thread lets background threads call this; each call replaces
     * the progress reference, so ocultarProgressDialog dismisses only the latest dialog.
     */
    public void mostrarDialog(final String mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(Funciones.this);
                progress.setMessage(mensaje);
                progress.setIndeterminate(false);
                progress.setCancelable(false);
                progress.show();
            }
        });
    }

    protected void ocultarProgressDialog() {
        if (progress != null) {
            if (progress.isShowing())
                progress.dismiss();
        }
    }

    public void checkConnection() {
        // When offline the progress dialog is hidden and the retry dialog shown; when online any
        // retry dialog still open is dismissed.
        if (!ConnectivityReceiver.isConnected(getApplicationContext())) {
            mensaje();
            ocultarProgressDialog();
        } else {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }

    }

    public void mensaje() {
        // Each call builds a new dialog and overwrites alertDialog, so only the most recent one
        // can be dismissed through the field.
        alertDialog = new AlertDialog.Builder(Funciones.this)
                .setTitle("Aviso")
                .setMessage("No se pudo realizar la consulta, revise su conexión e intente nuevamente.")
                .setCancelable(true)
                .setPositiveButton("REINTENTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // Retrying rechecks the connection, which shows a fresh dialog if still
                        // offline, so the user can retry until it succeeds.
                        checkConnection();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Both rejected numbers pass the check-digit test: for all twos the doubled even positions
     * give 20, the odd ones 8, total 28, and 10 − 8 = 2 matches the last digit. cedula must not be
     * null.
     */
    private static boolean controlarCedula(String cedula) {
        boolean verificar = false;
        if (cedula.equals("2222222222"))
            return false;
        if (cedula.equals("1212121212"))
            return false;
        if (cedula.length() == 10) {
            for (int i = 0; i < cedula.length(); i++) {
                if (Character.isLetter(cedula.charAt(i)))
                    return verificar;
                // Only letters are refused; every other character's numeric value is stored as the
                // digit.
                ced[i] = Character.getNumericValue(cedula.charAt(i));
            }
            verificar = true;
        }
        return verificar;
    }

    public static boolean verificarCedula(String cedula) {
        boolean verificar = false;
        int sumaPares = 0, sumaImpares = 0;
        if (controlarCedula(cedula)) {
            // Only the first nine digits are summed; the tenth is the check digit, compared after
            // the loop.
            for (int i = 0; i < 9; i++) {
                if (i % 2 == 0) {
                    // A doubled digit of 10 or more is reduced by 9, so 6 doubled to 12 adds 3 and
                    // 9 doubled to 18 adds 9.
                    if ((ced[i] * 2) >= 10) {
                        sumaPares += (ced[i] * 2) - 9;
                    } else {
                        sumaPares += ced[i] * 2;
                    }
                }
                if (i % 2 != 0) {
                    sumaImpares += ced[i];
                }
            }
            int digitoVerificador = (sumaPares + sumaImpares) % 10;
            // The check digit is 10 minus the sum mod 10, or 0 when the sum is a multiple of 10. A
            // sum of 27 accepts only 3.
            if (digitoVerificador == 0 && ced[9] == 0) {
                verificar = true;
            } else if ((10 - digitoVerificador) == ced[9]) {
                verificar = true;
            }
        }
        return verificar;
    }

    public boolean correovalido(String correo) {
        // Accepts word characters, dots and hyphens before the @, needs at least one dotted domain
        // label, and ends with 2 to 4 letters in any case, so a six-letter ending is refused.
        Pattern pattern =
                Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$",
                        Pattern.CASE_INSENSITIVE);
        Matcher mather = pattern.matcher(correo);
        return mather.matches();
    }

    /**
     * @param lt1 Latitud usuario
     * @param ln1 Longitud usuario
     * @param lt2 Latitud Dispositivo
     * @param ln2 Longitud Dispositivo
     */
    public double calculoDistancia(double lt1, double ln1, double lt2, double ln2) {
        // Haversine formula with the Earth's mean radius in metres, so the result is in metres;
        // one degree of latitude at the same longitude gives about 111195 m.
        double Radius = 6371000;
        double dLat = Math.toRadians(lt2 - lt1);
        double dLng = Math.toRadians(ln2 - ln1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double va1 = sindLat * sindLat
                + Math.cos(Math.toRadians(lt1)) * Math.cos(Math.toRadians(lt2)) * sindLng * sindLng;
        return Math.asin(Math.sqrt(va1)) * 2 * Radius;
    }

    public void cerrarTeclado(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * t is in seconds and leftover seconds are dropped: 3725 gives hr 1, min 2, "01h02 aprox."; 45
     * gives "1 min. aprox." rather than zero; 36000 gives "10h00 aprox." with no leading zero.
     */
    public String tiempoArribo(int t) {
        String t1;
        int hr = t / 3600;
        int min = (t - (3600 * hr)) / 60;
        if (hr < 10 && hr >= 1) {
            t1 = "0" + hr + "h";
            if (min < 10) {
                t1 = t1 + "0" + min;
            } else {
                t1 = t1 + min;
            }
            t1 = t1 + " aprox.";
        } else if (hr == 0) {
            if (min == 0) {
                t1 = "1 min. aprox.";
            } else {
                t1 = min + " min. aprox.";
            }
        } else {
            t1 = hr + "h";
            if (min < 10) {
                t1 = t1 + "0" + min;
            } else {
                t1 = t1 + min;
            }
            t1 = t1 + " aprox.";
        }
        return t1;
    }

    /**
     * Same rounding as tiempoArribo, but " aprox." is added only when hours reach 10 or more: 3725
     * gives "01h02" and 600 gives "10 min.".
     */
    public String tiempoArriboDireccion(int t) {
        String t1;
        int hr = t / 3600;
        int min = (t - (3600 * hr)) / 60;
        if (hr < 10 && hr >= 1) {
            t1 = "0" + hr + "h";
            if (min < 10) {
                t1 = t1 + "0" + min;
            } else {
                t1 = t1 + min;
            }
        } else if (hr == 0) {
            if (min == 0) {
                t1 = "1 min.";
            } else {
                t1 = min + " min.";
            }
        } else {
            t1 = hr + "h";
            if (min < 10) {
                t1 = t1 + "0" + min;
            } else {
                t1 = t1 + min;
            }
            t1 = t1 + " aprox.";
        }
        return t1;
    }

    public String metrosKilometros(int m) {
        String dist;
        if (m < 1000) {
            dist = String.format("%.0f", (double) m) + " m";
        } else {
            // m / 1000 is integer division before formatting, so 1999 gives "1 km"; any value
            // under 1000 is shown in whole metres.
            dist = String.format("%.0f", (double) (m / 1000)) + " km";
        }
        return dist;
    }
    public static final String preferenceListaRuta = "listaRuta";
    public static final String preferenceVersionRuta = "versionListaRuta";
    public void guardarListaRuta(Context context, Preferencia item) {
        SharedPreferences sp = context.getSharedPreferences(preferenceListaRuta, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(item);
        editor.putString(preferenceConfig, json);
        editor.apply();
    }

    public Preferencia obtenerListaRuta(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(preferenceListaRuta, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Nothing saved yields the empty default, which Gson turns into null, so a new empty
        // Preferencia is returned instead.
        Preferencia data = gson.fromJson(sharedPrefs.getString(preferenceConfig, ""), Preferencia.class);
        if (data == null)
            return new Preferencia();
        else {
            return data;
        }
    }

    public void clearListaRuta(Context context) {
        // Clearing removes everything in this preferences file, so obtenerListaRuta returns an
        // empty Preferencia afterwards.
        context.getSharedPreferences(preferenceListaRuta, Context.MODE_PRIVATE).edit().clear().apply();
    }


    public void guardarVersionRuta(Context context, Preferencia item) {
        SharedPreferences sp = context.getSharedPreferences(preferenceVersionRuta, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(item);
        editor.putString(preferenceConfig, json);
        editor.apply();
    }

    public Preferencia obtenerVersionRuta(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(preferenceVersionRuta, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Same fallback as obtenerListaRuta: a missing entry yields a new empty Preferencia rather
        // than null.
        Preferencia data = gson.fromJson(sharedPrefs.getString(preferenceConfig, ""), Preferencia.class);
        if (data == null)
            return new Preferencia();
        else {
            return data;
        }
    }

    public void clearVersionRuta(Context context) {
        // Empties only the version file; the stored route list remains.
        context.getSharedPreferences(preferenceVersionRuta, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
