/*
 * Pins the helper rules in Funciones: the cédula check, e-mail checking, the text for arrival
 * times and distances, the distance in meters between two coordinates, and saving and clearing the
 * route version and route list. verificarCedula is static; the others are called on one shared
 * Funciones. The storage test starts from an empty store, so it expects version 0 and a null list
 * both before saving and after clearing.
 */
package com.solnevel.siutungurahua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solnevel.siutungurahua.Modelo.RutaAux;
import com.solnevel.siutungurahua.Util.Funciones;
import com.solnevel.siutungurahua.Util.Preferencia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules in Funciones that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FuncionesTest extends PruebaApp {

    private final Funciones f = new Funciones();

    @Test
    public void verificarCedula() {
        // Digit sum 26: the check digit is 10 - 6 = 4.
        assertTrue(Funciones.verificarCedula("1710034164"));
        assertFalse(Funciones.verificarCedula("1710034165"));
        // Nor is the digit sum mod 10 itself.
        assertFalse(Funciones.verificarCedula("1710034166"));
        // Digit sum 20: the check digit is 0.
        assertTrue(Funciones.verificarCedula("1210034060"));
        // The cédula must be exactly ten characters, all digits.
        assertFalse(Funciones.verificarCedula("171003416"));
        assertFalse(Funciones.verificarCedula("17100341644"));
        assertFalse(Funciones.verificarCedula("17100341a4"));
        // Passes the digit check but is refused by name.
        assertFalse(Funciones.verificarCedula("2222222222"));
    }

    @Test
    public void correoValido() {
        // A one-letter and a nine-letter ending are refused, as are a missing @, a missing dot
        // after it, and a space.
        assertTrue(f.correovalido("ana.perez-1@correo.example.com"));
        assertTrue(f.correovalido("ANA@CORREO.EC"));
        assertFalse(f.correovalido("ana.correo.example.com"));
        assertFalse(f.correovalido("ana@correo"));
        assertFalse(f.correovalido("ana@correo.c"));
        assertFalse(f.correovalido("ana@correo.comunidad"));
        assertFalse(f.correovalido("ana perez@correo.com"));
    }

    @Test
    public void tiemposDeArribo() {
        // Under an hour the text is whole minutes rounded down, but never below 1: 119 s gives 1
        // and 120 s gives 2.
        assertEquals("1 min. aprox.", f.tiempoArribo(0));
        assertEquals("1 min. aprox.", f.tiempoArribo(119));
        assertEquals("2 min. aprox.", f.tiempoArribo(120));
        assertEquals("59 min. aprox.", f.tiempoArribo(3599));
        // From an hour on it shows zero-padded hours and minutes: 3725 s is 1 h 2 min 5 s, shown
        // as 01h02 with the seconds dropped.
        assertEquals("01h00 aprox.", f.tiempoArribo(3600));
        assertEquals("01h02 aprox.", f.tiempoArribo(3725));
        assertEquals("09h59 aprox.", f.tiempoArribo(35999));
        assertEquals("10h00 aprox.", f.tiempoArribo(36000));
        assertEquals("10h11 aprox.", f.tiempoArribo(36660));

        // The address version leaves out "aprox." below ten hours but keeps it from 36000 s on.
        assertEquals("1 min.", f.tiempoArriboDireccion(59));
        assertEquals("10 min.", f.tiempoArriboDireccion(600));
        assertEquals("01h02", f.tiempoArriboDireccion(3725));
        assertEquals("09h59", f.tiempoArriboDireccion(35999));
        assertEquals("10h00 aprox.", f.tiempoArriboDireccion(36000));
    }

    @Test
    public void distancias() {
        // Below 1000 the value is shown in meters, and from there in whole kilometers rounded
        // down, so 1999 m reads as 1 km.
        assertEquals("0 m", f.metrosKilometros(0));
        assertEquals("999 m", f.metrosKilometros(999));
        assertEquals("1 km", f.metrosKilometros(1000));
        assertEquals("1 km", f.metrosKilometros(1999));
        assertEquals("12 km", f.metrosKilometros(12000));

        assertEquals(0, f.calculoDistancia(LAT, LON, LAT, LON), 0);
        // Arguments are latitude, longitude, latitude, longitude, and the result is in meters;
        // 0.01 degree of latitude is about 1112 m, checked to within 1 m.
        assertEquals(1112, f.calculoDistancia(-4.00, LON, -4.01, LON), 1);
        // 0.01 degree of longitude near the equator: about 1109 m.
        assertEquals(1109, f.calculoDistancia(LAT, -79.20, LAT, -79.21), 1);
    }

    @Test
    public void listaYVersionGuardadas() {
        // Nothing is stored yet, and both readers still return an object, reading as version 0 and
        // a null list.
        assertEquals(0, f.obtenerVersionRuta(app).getVersion());
        assertNull(f.obtenerListaRuta(app).getListaRuta());

        Preferencia p = new Preferencia();
        p.setVersion(7);
        // The list is built from JSON, so the nested subRutas must survive saving and reading
        // back.
        p.setListaRuta(Arrays.asList(new Gson().fromJson(
                "[{\"idRuta\":1,\"codigo\":\"1\",\"ruta\":\"Norte\",\"color\":\"#1565C0\",\"sentido\":0,"
                        + "\"subRutas\":[{\"idRuta\":11}]}]", RutaAux[].class)));
        f.guardarVersionRuta(app, p);
        f.guardarListaRuta(app, p);
        assertEquals(7, f.obtenerVersionRuta(app).getVersion());
        RutaAux r = f.obtenerListaRuta(app).getListaRuta().get(0);
        assertEquals("Norte", r.getRuta());
        assertEquals("#1565C0", r.getColor());
        assertEquals(11, r.getSubRutas().get(0).getIdRuta());

        // Clearing brings both back to their empty readings.
        f.clearVersionRuta(app);
        f.clearListaRuta(app);
        assertEquals(0, f.obtenerVersionRuta(app).getVersion());
        assertNull(f.obtenerListaRuta(app).getListaRuta());
    }
}
