// Stands in for Google Maps (Play services), which cannot run here: a plain map with no drawing.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
