/*
 * Gson-mapped holder whose tileUrl field reads the JSON key tileURL.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class TileSource
{
    @SuppressWarnings("unused")
    @SerializedName("tileURL")
    public String tileUrl;
}
