// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, which needs the
// Google Play services app): marker images from bitmaps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
