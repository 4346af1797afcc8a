package com.quadarix.mapssdk;

import c.a.f.x.c_2;

final class TileSource
{
    @SuppressWarnings("unused")
    @c_2("tileURL")
    public String tileUrl;
}
