/*
 * Holds a bitmap together with the HTTP status code of the request that produced it; both are set
 * once, in the constructor.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

public class BitmapResult {

    private Bitmap bitmap;
    private int httpStatus;

    public BitmapResult(Bitmap bmp, int status){
          this.bitmap = bmp;
          this.httpStatus = status;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public int getHttpStatus(){
        return httpStatus;
    }
}
