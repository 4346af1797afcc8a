/*
 * Contract for loading one or several images asynchronously through callbacks.
 */
package com.quadarix.mapssdk;

import java.util.List;

public interface ImageLoader2 {
    void loadImageAsync(String url, BitmapCallback callback);
    void loadImagesAsync(List<String> url, ResultCallback callback);
}
