/*
 * A Picasso transformation that crops the centered square of a bitmap, paints it as an
 * anti-aliased circle on a new square bitmap, and then recycles the source.
 */
package com.google.cloud.next.ui.screens.transforms;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CropCircleTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // For a 200×100 source, size is 100, so x = 50 and y = 0. Integer division drops an odd
        // leftover pixel, so a 101×100 source gives x = 0 and loses its right column.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader =
                new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Shifting the shader by the offsets makes canvas point (0,0) sample the square's corner.
        // A square source needs no shift.
        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size/2f;
        canvas.drawCircle(radius, radius, radius, paint);

        source.recycle();

        return bitmap;
    }

    @Override public String key() {
        return "CropCircleTransformation()";
    }

}
