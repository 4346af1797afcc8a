package com.quadarix.mapssdk;

import c.a.f.x.c_2;

final class EdgeMapping
{
    /**
     * Attribute names; each position is the column in RoutingGraph edge value arrays.
     */
    @c_2( "properties" )
    String[] properties;

    @c_2( "values" )
    String[][] values;

}
