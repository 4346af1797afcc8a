/*
 * Draws a text label, optionally led by an icon bitmap, into a new ARGB bitmap sized to fit both.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

final class LabelRenderer {

    private static int textSize = 0;
    private static int padding, inset, bottomOffset;

    static Bitmap createLabelBitmap(String text, Bitmap bmp) {

        // Pixel sizes are computed once on the first call and shared by every later call; a
        // textSize of zero marks them unset.
        if (textSize == 0) {
            textSize = PixelUtils.getPixels(11.0F);
            padding = PixelUtils.getPixels(5.0F);
            inset = PixelUtils.getPixels(3.0F);
            bottomOffset = PixelUtils.getPixels(6.0F);
        }

        int height = textSize;

        Paint paint = new Paint();

        paint.setAlpha(255);

        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);

        // Width is the measured text plus one padding, widened by the icon width; height grows to
        // the icon's when it is taller.
        int width = (int) paint.measureText(text) + padding;


        if (bmp != null) {
            width += bmp.getWidth();
            height = Math.max(bmp.getHeight(), textSize);
        }

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap labelBitmap = Bitmap.createBitmap(width, height, conf);
        Canvas canvas = new Canvas(labelBitmap);

        if (bmp != null) {
            canvas.drawBitmap(bmp, 0, 0, paint);
        } else {
            canvas.drawRect(0, inset, inset, bottomOffset, paint);
        }

        float centerTextOffset = 0.45f;

        // Text starts after the icon plus half a padding, or at one padding without an icon; the
        // baseline is 0.45 of height plus text size, so height 30 and size 30 give y 27.
        canvas.drawText(text, bmp == null ? padding : (bmp.getWidth() + (padding >> 1)), (height + paint.getTextSize()) * centerTextOffset, paint);

        return labelBitmap;
    }
}
