package com.solnevel.siutungurahua.Modelo;

import java.util.List;

/**
 * One leg of the trace between the boarding and the alighting stop.
 */
public class TrayectoOrigenDestino {

    private List<trazadoRuta> trazadoRuta;

    public List<trazadoRuta> getTrazadoRuta() {
        return trazadoRuta;
    }

    /**
     * A point of the leg's trace.
     */
    public static class trazadoRuta {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
