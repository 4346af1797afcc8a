/*
 * Computes a shortest-path tree from one start node with Dijkstra's algorithm over a per-graph
 * adjacency table. precompute builds these tables on a background thread for every graph, keys
 * them by graphId and then sets a static ready flag. Until then, or for an unknown graph, the
 * constructor returns early and leaves nodes null and startNode -1. Otherwise, nodes holds for
 * each node the best distance from the start, the previous node and the edge used, and
 * OfflineRouter follows these backward from an end node.
 */
package com.quadarix.mapssdk;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

final class ShortestPathCalculator {
    static final String TAG = ShortestPathCalculator.class.getSimpleName();

    private static HashMap<String,PathStep[]> adjacencyByGraph;
    private static boolean adjacencyReady;

    private String graphName;
    /**
     * Per-node Dijkstra state, where -1 in previousNode and viaEdge marks a node not yet reached.
     */
    final class ShortestPathNode {
        public int viaEdge;
        public int previousNode;
        public int index;
        public double distance;
        public boolean visited;

        public ShortestPathNode() {
            previousNode = index = -1;
            viaEdge = previousNode;
            distance = Double.MAX_VALUE;
            visited = false;
        }
    }

    ShortestPathNode[] nodes = null;
    int startNode = -1;
    /**
     * Set when the queue empties before every node was settled, which happens when part of the
     * graph is not connected to the start node.
     */
    public boolean unreachable = false;

    private long startNanos;

    public ShortestPathCalculator(int startNodeIndex, String graphName, List<String> routeRestrictions) {

        RoutingGraphs graphs = SdkController.getCurrentGraph();

        if( !adjacencyReady || !adjacencyByGraph.containsKey(graphName) || graphs==null)
            return;

        ShortestPathNode[] cellNodes = new ShortestPathNode[adjacencyByGraph.get(graphName).length];

        PathStep[] adjacency = adjacencyByGraph.get(graphName);
        RoutingGraph convList = graphs.findGraph(graphName);
        PriorityQueue<ShortestPathNode> pq = new PriorityQueue<ShortestPathNode>(128, (a, b) -> compareNodes(a, b));

        startNanos = 0;
        if( Logger.isDebugMode() )
            startNanos = System.nanoTime();

        this.graphName = graphName;
        nodes = cellNodes;
        startNode = startNodeIndex;
        
        for (int idx = 0; idx < cellNodes.length; idx++) {
            nodes[idx] = new ShortestPathNode();
            nodes[idx].index = idx;
        }

        boolean handleSteps = (routeRestrictions.indexOf("steps") == -1);
        
        // The start node is its own predecessor with viaEdge -1, and the backward walk stops
        // there.
        nodes[startNodeIndex].distance = 0;
        nodes[startNodeIndex].previousNode = startNodeIndex;
        pq.add(nodes[startNodeIndex]);

        int idx = 0;
        // Each pass settles the closest queued node, and idx counts settled nodes, so the loop
        // ends when all nodes are settled or the queue runs dry.
        while( idx < cellNodes.length ) {
            if( pq.size()==0 ) {
                if( Logger.isDebugMode() ) Logger.LogW(TAG, "Unreachable nodes found (?)");
                unreachable = true;
                break;
            }

            ShortestPathNode cm = pq.poll();
            int nIdx = (cm != null) ? cm.index : -1;
            boolean invalid = (nIdx < 0) || (nodes[nIdx].distance == Double.MAX_VALUE);
            if( invalid ) {
                if(Logger.isDebugMode()) Logger.LogW(TAG, "Unreachable nodes found (?)");
                unreachable = true;
                break;
            }

            cellNodes[nIdx].visited = true;

            PathStep step = adjacency[nIdx];
            if( step != null ) {
                int toLen = step.toNodeId.size();
                for ( int toIdx = 0; toIdx < toLen; toIdx++ ) {
                    int toId = step.toNodeId.get(toIdx);
                    int viaId = step.viaEdgeId.get(toIdx);

                    // The tentative distance adds getEdgeDistance of the edge that links the two
                    // nodes.
                    double d = nodes[nIdx].distance + convList.getEdgeDistance(viaId);
                    if (nodes[toId].visited == false && nodes[toId].distance > d) {
                        // PriorityQueue does not reorder an entry whose distance changes, so the
                        // node is removed before its distance drops and added back afterwards.
                        pq.remove(nodes[toId]);
                        nodes[toId].distance = d;
                        nodes[toId].previousNode = nIdx;
                        nodes[toId].viaEdge = viaId;
                        // just add once
                        if (pq.contains(nodes[toId]) == false) {
                            pq.add(nodes[toId]);
                        }
                    }
                }
            }

            idx++;
        }

        if(Logger.isDebugMode())
            Logger.Log(TAG, String.format(Locale.US, "ShortestPath took: %.2fms", (System.nanoTime() - startNanos) * 1.0e-6f));
    }

    private static int compareNodes(ShortestPathNode a, ShortestPathNode b) {
        return Double.compare(a.distance, b.distance);
    }

    /**
     * For every edge, each pair of consecutive node ids along it becomes a link in both
     * directions, labelled with the edge index. For example, edge 5 with nodes 2, 7 and 9 links
     * 2-7 and 7-9 via 5. toNodeId and viaEdgeId grow together, so position k pairs a neighbour
     * with its edge.
     */
    private static void buildAdjacency(RoutingGraphs graphs) {
        RoutingGraph[] convLists = graphs.graphs;
        adjacencyByGraph = new HashMap<>(convLists!=null?convLists.length:0);

        if( convLists != null ) for( RoutingGraph c : convLists ) {
            PathStep[] adjacency = new PathStep[c.nodeData.length];
            int len = c.edgeData.length;
            for( int e=0 ; e<len ; e++ ) {
                int[] d = c.edgeData[e][0];
                int dstLen = d.length - 1;
                int id = 0;
                while (id < dstLen) {
                    int fromId = d[id++];
                    int toId = d[id];

                    PathStep fromStep = adjacency[fromId];
                    PathStep toStep = adjacency[toId];

                    if (fromStep == null)
                        adjacency[fromId] = fromStep = new PathStep();

                    fromStep.toNodeId.add(toId);
                    fromStep.viaEdgeId.add(e);

                    if (toStep == null)
                        adjacency[toId] = toStep = new PathStep();

                    toStep.toNodeId.add(fromId);        // add also opposite way
                    toStep.viaEdgeId.add(e);
                }
            }

            adjacencyByGraph.put(c.graphId, adjacency);
        }

        // Set only after the table of every graph has been put in the map.
        adjacencyReady = true;
    }

    /**
     * Returns at once, and a calculator constructed before the thread finishes keeps nodes null.
     */
    public static void precompute(RoutingGraphs graphs) {
        Thread pc = new Thread(() -> buildAdjacency(graphs));
        pc.start();
    }
}
