// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, which needs the Google Play
// services app): an image for a marker, made by BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
