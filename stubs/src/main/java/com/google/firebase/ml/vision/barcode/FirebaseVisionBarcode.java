// Stand-in for com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode (firebase-ml-vision,
// not served): one code found in an image.
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

/**
 * Only text and box; the library's barcode adds corner points and types.
 */
public class FirebaseVisionBarcode {

    public static final int FORMAT_QR_CODE = 256;

    private final String rawValue;
    private final Rect boundingBox;

    FirebaseVisionBarcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    /** The text encoded in the code. */
    public String getRawValue() {
        return rawValue;
    }

    /** Where the code lies in the (upright) image, in pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
