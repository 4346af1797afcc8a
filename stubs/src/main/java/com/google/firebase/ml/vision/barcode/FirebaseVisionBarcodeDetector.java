// Stand-in for com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
// (firebase-ml-vision, not served): reads the QR codes in an image with ZXing (served).
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.detector.FinderPattern;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads only QR codes; other formats set in the options find nothing here, while the library's
 * detector reads many barcode formats.
 */
public class FirebaseVisionBarcodeDetector implements Closeable {

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    /**
     * Reads the image on the calling thread; the task is complete when returned (its listeners
     * run on the main thread, as the Tasks API does).
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        if ((options.getBarcodeFormats() & FirebaseVisionBarcode.FORMAT_QR_CODE) == 0) {
            return Tasks.forResult(Collections.<FirebaseVisionBarcode>emptyList());
        }
        try {
            return Tasks.forResult(readQrCodes(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static List<FirebaseVisionBarcode> readQrCodes(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Result[] results;
        try {
            results = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new FirebaseVisionBarcode(result.getText(), boundingBox(result.getResultPoints())));
        }
        return barcodes;
    }

    /**
     * The box around the finder patterns' centres, widened by half a finder pattern (3.5 modules)
     * on each side so that it covers the whole code.
     */
    private static Rect boundingBox(ResultPoint[] points) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        float margin = 0;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
            if (point instanceof FinderPattern) {
                margin = Math.max(margin, 3.5f * ((FinderPattern) point).getEstimatedModuleSize());
            }
        }
        if (left > right) {
            return null;
        }
        return new Rect(Math.round(left - margin), Math.round(top - margin),
                Math.round(right + margin), Math.round(bottom + margin));
    }

    /** Nothing is held between images. */
    @Override
    public void close() {
    }
}
