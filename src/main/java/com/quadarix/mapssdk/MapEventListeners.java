package com.quadarix.mapssdk;

import com.google.android.gms.maps.GoogleMap;

/**
 * Util interface listing different event handlers
 */

interface MapEventListeners extends
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnInfoWindowCloseListener,
        GoogleMap.OnInfoWindowLongClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener
{
}
