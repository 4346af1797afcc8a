// Stand-in for com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions
// (firebase-ml-vision, not served): the barcode formats a detector looks for.
package com.google.firebase.ml.vision.barcode;

public class FirebaseVisionBarcodeDetectorOptions {

    private final int formats;

    private FirebaseVisionBarcodeDetectorOptions(int formats) {
        this.formats = formats;
    }

    /** The formats as a bit set of FirebaseVisionBarcode.FORMAT_* values. */
    public int getBarcodeFormats() {
        return formats;
    }

    public static class Builder {

        /**
         * Defaults to QR only, where the library's builder defaults to all formats.
         */
        private int formats = FirebaseVisionBarcode.FORMAT_QR_CODE;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            formats = format;
            for (int f : moreFormats) {
                formats |= f;
            }
            return this;
        }

        public FirebaseVisionBarcodeDetectorOptions build() {
            return new FirebaseVisionBarcodeDetectorOptions(formats);
        }
    }
}
