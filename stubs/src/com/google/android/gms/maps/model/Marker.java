// Stands in for Google Maps (Play services), which cannot run here: a plain map with no drawing.
// showInfoWindow builds the info window's view through the map's adapter, as the real map does
// (getInfoWindow first, getInfoContents when that returns null), and keeps it.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private boolean infoWindowShown;
    private View infoWindowView;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindowView = adapter.getInfoWindow(this);
            if (infoWindowView == null) {
                infoWindowView = adapter.getInfoContents(this);
            }
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** The view the adapter gave for the info window; null before showInfoWindow or without an adapter. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
