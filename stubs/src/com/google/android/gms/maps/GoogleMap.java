// Stands in for Google Maps (Play services), which cannot run here: a plain map with no drawing.
// It keeps what the app sets (map type, my-location flag, info-window adapter, markers, camera
// updates) so that it can be read back through plain getters.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private final List<Marker> markers = new ArrayList<>();
    private final List<CameraUpdate> cameraUpdates = new ArrayList<>();
    private CameraPosition cameraPosition;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /** The camera moves at once to the update's position. */
    public void animateCamera(CameraUpdate update) {
        cameraUpdates.add(update);
        cameraPosition = update.getCameraPosition();
    }

    public List<CameraUpdate> getCameraUpdates() {
        return cameraUpdates;
    }

    /** Null until the first camera update. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
