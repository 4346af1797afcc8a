package com.quadarix.mapssdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Path step is used to construct a physical path from a routing solution. Each step represents a traversal from one node to the next via an edge.
 */
public class PathStep implements Tagged {
    /** The node id where the traversal ends. */
    public List<Integer> toNodeId   = new ArrayList<>();
    /** The edge id that was traversed. */
    public List<Integer> viaEdgeId  = new ArrayList<>();
}
