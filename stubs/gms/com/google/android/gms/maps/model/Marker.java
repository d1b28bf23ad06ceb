// Stand-in for the Google Play services class com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap stand-in; remove() takes it out of that map's list.
 */
public final class Marker {

    private final List<Marker> map;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;

    /**
     * Built by GoogleMap.addMarker, with the map's marker list. The options are copied, as the
     * real map does.
     */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public void remove() {
        map.remove(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    // The getters below are read by tests.

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
