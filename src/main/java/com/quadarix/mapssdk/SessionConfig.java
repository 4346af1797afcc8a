/*
 * Gson-mapped holder for a session token and an array of backend URLs.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class SessionConfig
{
    @SerializedName("sessionToken")
    public String sessionToken;

    @SerializedName("backendUrls")
    public String[] backendUrls;
}
