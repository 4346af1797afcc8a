package com.quadarix.mapssdk;

import c.a.f.x.c_2;

final class SessionConfig
{
    @c_2("sessionToken")
    public String sessionToken;

    /**
     * The array may be null, so check it before indexing.
     */
    @c_2("backendUrls")
    public String[] backendUrls;
}
