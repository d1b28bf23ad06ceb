// Stand-in for the Google Play services class com.google.android.gms.maps.model.Polyline.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a GoogleMap stand-in; remove() takes it out of that map's list.
 */
public final class Polyline {

    private final List<Polyline> map;
    private final List<LatLng> points;
    private final int color;

    /**
     * Built by GoogleMap.addPolyline, with the map's polyline list. The options are copied, as
     * the real map does, so later changes to them do not reach the line.
     */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
    }

    public void remove() {
        map.remove(this);
    }

    // The getters below are read by tests.

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }
}
