// Stand-in for com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
// (firebase-ml-vision, not served): size, pixel format and rotation of a camera frame.
package com.google.firebase.ml.vision.common;

/**
 * Values are fixed once built, and only the nested Builder makes one: it starts at NV21, no
 * rotation and zero size, and build() passes every value on unchecked.
 */
public class FirebaseVisionImageMetadata {

    /** android.graphics.ImageFormat.NV21 */
    public static final int IMAGE_FORMAT_NV21 = 17;
    /** android.graphics.ImageFormat.YV12 */
    public static final int IMAGE_FORMAT_YV12 = 842094169;

    /** Clockwise quarter turns that make the frame upright. */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    private FirebaseVisionImageMetadata(int width, int height, int format, int rotation) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {

        private int width;
        private int height;
        private int format = IMAGE_FORMAT_NV21;
        private int rotation = ROTATION_0;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(width, height, format, rotation);
        }
    }
}
