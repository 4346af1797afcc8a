// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps, which needs the Google Play
// services app): hears when a map view's GoogleMap can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
