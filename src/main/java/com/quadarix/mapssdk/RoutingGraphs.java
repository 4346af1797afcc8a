/*
 * Gson-mapped wrapper around an array of routing graphs. findGraph scans the graphs in order and
 * returns the first whose id matches ignoring case, or null when none does.
 */
package com.quadarix.mapssdk;

import com.google.gson.annotations.SerializedName;

final class RoutingGraphs
{
    @SerializedName( "graphs" )
    RoutingGraph[] graphs;

    public RoutingGraphs( RoutingGraph[] graphList )
    {
        graphs = graphList;
    }

    public final RoutingGraph findGraph( String graphId )
    {
        RoutingGraph founddGraph = null;

        for ( RoutingGraph g : graphs )
        {
            if ( g.graphId.equalsIgnoreCase( graphId ) )
            {
                founddGraph = g;
                break;
            }
        }

        return founddGraph;
    }
}
