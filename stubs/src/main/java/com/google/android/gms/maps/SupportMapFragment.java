// Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps, which needs the Google Play
// services app): a fragment whose view is a MapView; getMapAsync hands over that view's GoogleMap once the view
// exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private MapView mapView;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) {
            mapView.getMapAsync(callback);
        }
        waiting.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }

    /**
     * There is no thread check here; the real SupportMapFragment throws IllegalStateException when
     * getMapAsync is called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            waiting.add(callback);
        }
    }
}
