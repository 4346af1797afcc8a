/*
 * Converts a length in density-independent pixels to whole device pixels using the display metrics
 * of a given context or of the SDK's application context.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class PixelUtils {
	
	public static int getPixels (final float dp, final Context cont) {
		if (cont != null)
		{
			final Resources res = cont.getResources();
			return (int) TypedValue.applyDimension(
     		   TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
		}
		// Without a context the result is a fixed 10, whatever dp was passed.
		return 10;
	}
	
	
	public static int getPixels (final float dp) {
		final Context c = SdkController.getApplicationContext();
		if (c != null)
		{
			final Resources res = c.getResources();
			// Same conversion as the overload above; this one looks up the application context
			// through SdkController on each call.
			return (int) TypedValue.applyDimension(
     		   TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
		}
		return 10;
	}
}
