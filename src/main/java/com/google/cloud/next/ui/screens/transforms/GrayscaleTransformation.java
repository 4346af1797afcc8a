/*
 * A Picasso transformation that redraws a bitmap at its own size into a new ARGB_8888 bitmap
 * through a zero-saturation color filter, which gives a grayscale copy, and then recycles the
 * source.
 */
package com.google.cloud.next.ui.screens.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

public class GrayscaleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(source, 0, 0, paint);

        source.recycle();
        return bmpGrayscale;
    }

    /**
     * This constant key means every instance shares Picasso cache entries for this effect.
     */
    @Override public String key() {
        return "GrayscaleTransformation()";
    }

}
