/*
 * Receives one loaded bitmap, or an SdkError when loading fails.
 */
package com.quadarix.mapssdk;

import android.graphics.Bitmap;

import com.quadarix.mapssdk.error.SdkError;

public interface BitmapCallback {

	public void onResult(Bitmap bitmap, SdkError error);
}
