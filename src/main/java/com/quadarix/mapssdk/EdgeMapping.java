/*
 * Gson-mapped table of edge property names and their string value lists.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class EdgeMapping
{
    @SerializedName( "properties" )
    String[] properties;

    @SerializedName( "values" )
    String[][] values;

}
