// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImage (firebase-ml-vision,
// not served): an upright image, kept as a bitmap (camera frames as their grey Y plane, which is
// all the barcode detector reads).
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class FirebaseVisionImage {

    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        return new FirebaseVisionImage(bitmap);
    }

    /** An NV21 or YV12 frame: both begin with the full-size Y (luminance) plane. */
    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        int format = metadata.getFormat();
        if (format != FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21
                && format != FirebaseVisionImageMetadata.IMAGE_FORMAT_YV12) {
            throw new IllegalArgumentException("Unsupported image format: " + format);
        }
        int w = metadata.getWidth();
        int h = metadata.getHeight();
        if (data.length < w * h) {
            throw new IllegalArgumentException("Frame smaller than " + w + "x" + h);
        }
        int rotation = metadata.getRotation();
        // Turned clockwise by the metadata's quarter turns, each Y byte becomes a grey pixel.
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int v = data[row * w + col] & 0xff;
                int grey = 0xff000000 | (v << 16) | (v << 8) | v;
                switch (rotation) {
                    case FirebaseVisionImageMetadata.ROTATION_90:
                        pixels[col * h + (h - 1 - row)] = grey;
                        break;
                    case FirebaseVisionImageMetadata.ROTATION_180:
                        pixels[(h - 1 - row) * w + (w - 1 - col)] = grey;
                        break;
                    case FirebaseVisionImageMetadata.ROTATION_270:
                        pixels[(w - 1 - col) * h + row] = grey;
                        break;
                    default:
                        pixels[row * w + col] = grey;
                }
            }
        }
        boolean quarterTurn = rotation == FirebaseVisionImageMetadata.ROTATION_90
                || rotation == FirebaseVisionImageMetadata.ROTATION_270;
        return new FirebaseVisionImage(quarterTurn
                ? Bitmap.createBitmap(pixels, h, w, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
    }

    public static FirebaseVisionImage fromByteBuffer(ByteBuffer data, FirebaseVisionImageMetadata metadata) {
        ByteBuffer copy = data.duplicate();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return fromByteArray(bytes, metadata);
    }

    /** The upright image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
