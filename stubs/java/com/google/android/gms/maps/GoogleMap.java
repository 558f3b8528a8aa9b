// Stand-in for Google Maps (com.google.android.gms.maps): a map that keeps its markers and camera, drawing nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private CameraUpdate mCamera;

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }
}
