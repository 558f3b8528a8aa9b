// Stand-in for Google Maps (com.google.android.gms.maps.model): where a marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }
}
