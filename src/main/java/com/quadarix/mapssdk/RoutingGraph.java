/*
 * Holds one routing graph deserialized by Gson: integer node coordinates, per-edge integer data, a
 * table naming the edge property columns, an optional area polygon and an id. Edge property
 * columns are looked up lazily. The first getter that finds its cached index negative scans
 * edgeMapping.properties once and fills the distance, context and highway indices, which later
 * calls reuse. edgeMapping must therefore be set before those getters run.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class RoutingGraph
{
    @SerializedName( "edgeData" )
    int[][][] edgeData;

    @SerializedName( "edgeMapping" )
    EdgeMapping edgeMapping;

    @SerializedName( "graphArea" )
    private GeoPolygon graphArea;

    @SerializedName( "nodeData" )
    int[][] nodeData;

    @SerializedName( "graphId" )
    String graphId;

    // Cached indices of important properties.

    private int flagsIndex    = -1;
    private int distanceIndex = -1;
    private int contextIndex  = -1;
    private int highwayIndex  = -1;

    private int areaIndex = -1;
    private int nodeIndex = -1;
    private int edgeIndex = -1;

    private void resolveAttributeIndices()
    {
        String[] properties = edgeMapping.properties;

        // Each index starts at 0, so a property missing from the mapping reads column 0.
        flagsIndex    = 0;
        distanceIndex = 0;
        contextIndex  = 0;
        highwayIndex  = 0;

        // Resolve indices.
        for ( int i = 0, e = properties.length; i < e; ++i )
        {
            String s    = properties[i];

            switch ( s )
            {
                case "flags":            flagsIndex    = i; break;
                case "distance":         distanceIndex = i; break;
                case "context":          contextIndex  = i; break;
                case "highway":          highwayIndex  = i; break;
            }
        }
    }

    public final GeoPoint getNodeLocation( int nodeIndex )
    {
        int[] node = nodeData[nodeIndex];
        // Coordinates are stored as integers scaled by 10^7, so 556761234 becomes 55.6761234; the
        // third value is passed on unchanged.
        return new GeoPoint( (double)node[0] * 1.0E-07, (double)node[1] * 1.0E-07, node[2] );
    }

    public final float getEdgeDistance( int edgeIndex )
    {
        int[][] edges = edgeData[edgeIndex];
        int[]   data  = edges[1];

        if ( distanceIndex < 0 )
        {
            resolveAttributeIndices();
        }

        // Distances are stored in thousandths, so 12500 yields 12.5.
        return (float)data[distanceIndex] * 0.001f;
    }

    final int getHighwayIndex()
    {
        if ( highwayIndex < 0 )
        {
            resolveAttributeIndices();
        }

        return highwayIndex;
    }

    public final boolean containsPoint( GeoPoint2 point )
    {
        // With no area, or an empty polygon, no point counts as inside.
        return graphArea != null && graphArea.getCoordinates().size() > 0 && graphArea.isInside( point );
    }

    final int getContextIndex()
    {
        if ( contextIndex < 0 )
        {
            resolveAttributeIndices();
        }

        return contextIndex;
    }
}
