/*
 * Supplies routing graph data, from the network when online and from memory or a bundled offline
 * copy otherwise. getMIDataAsync picks the source. Each result is parsed from a JSON array of
 * RoutingGraph, cached in a map under the current data key, passed through buildAdjacency and then
 * handed to the single stored listener. buildAdjacency rewrites every graph's edgeData in place,
 * so consumers see edges as consecutive id pairs rather than the raw chains.
 */
package com.quadarix.mapssdk;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.quadarix.mapssdk.error.SdkError;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

final class GraphDataSource extends OfflineDataLoader {
    static final String LOG_TAG = "e7";

    /**
     * Graphs for each data key, as returned by get().
     */
    final HashMap<String, RoutingGraphs> cache = new HashMap<>();
    /**
     * Scratch lists rebuilt by every buildAdjacency call: one entry per graph, each holding edges
     * of the form [source pair, targets].
     */
    final List<List<List<List<Integer>>>> adjacency = new ArrayList<>();
    DataReadyListener<RoutingGraphs> callback;

    @Override
    protected final Object parseStringResult(String str) {
        return loadTimestamps(str);
    }

    @Override
    protected final Object parseInputStreamResult(InputStream is) {
        return parseGraphStream(is);
    }

    @Override
    public final void save(Object obg) {
        cacheGraph((RoutingGraphs) obg);
    }

    @Override
    public final boolean isOfflineDataAvailable() {
        return checkIfOfflineDataIsAvailable();
    }

    @Override
    public final Object get() {
        return getCachedGraph();
    }

    /**
     * Parses a JSON array of RoutingGraph; empty input, malformed JSON or a JSON null all give
     * null. It serves both network replies and parseStringResult.
     */
    protected final RoutingGraphs loadTimestamps(String json) {
        if (EmptinessUtils.isEmpty(json))
            return null;

        Gson gson = new Gson();
        RoutingGraph[] graphs;
        try {
            Type graphType = new TypeToken<RoutingGraph[]>() {
            }.getType();
            graphs = gson.fromJson(json, graphType);
        } catch (JsonSyntaxException e) {
            if (Logger.isDebugMode())
                Logger.LogE(LOG_TAG, e.getMessage());

            return null;
        }

        if (graphs != null)
            return new RoutingGraphs(graphs);

        return null;
    }

    /**
     * Stream version of the same parse; I/O and JSON errors are logged in debug mode and give
     * null.
     */
    private RoutingGraphs parseGraphStream(InputStream is) {
        if (is == null)
            return null;

        RoutingGraph[] graphs;
        try {
            Gson gson = new Gson();
            Type graphType = new TypeToken<RoutingGraph[]>() {
            }.getType();
            graphs = gson.fromJson(new InputStreamReader(is), graphType);
            is.close();
        } catch (IOException | JsonIOException | JsonSyntaxException e) {
            if (Logger.isDebugMode())
                Logger.LogE(LOG_TAG, e.getMessage());

            return null;
        }

        if (graphs != null)
            return new RoutingGraphs(graphs);

        return null;
    }

    @Override
    protected final String getFilename() {
        return getDefaultFilename();
    }

    @Override
    protected final String getDefaultFilename() {
        return SdkController.getApiKeyInternal() + "_graph";
    }

    /**
     * Null is skipped, so a failed load never replaces a graph that is already cached.
     */
    public final void cacheGraph(RoutingGraphs graph) {
        if (graph == null)
            return;

        final String key = SdkController.resolveDataKeyNoLang();
        cache.put(key, graph);
    }

    public final RoutingGraphs getCachedGraph() {
        final String key = SdkController.resolveDataKeyNoLang();
        return cache.get(key);
    }

    @Override
    public final void clearCachedData() {
        cache.clear();
    }

    @Override
    public final void getMIDataAsync(DataReadyListener callback) {
        this.callback = callback;

        mDataLoadedFromFile = false;

        // Computed once, up front; the network callback uses this captured value rather than
        // checking again.
        final boolean offlineAvailable = checkIfOfflineDataIsAvailable();

        RoutingGraphs cachedGraph = getCachedGraph();

        // From here on, mDataLoadedFromFile means a graph is already in the in-memory cache for
        // the current key.
        mDataLoadedFromFile = cachedGraph != null;

        if (!NetworkUtils.isOnline()) {

            // Offline outcomes: with nothing cached and nothing bundled, error 1023; with a cached
            // graph, a null result and no error; otherwise the bundled file is loaded, converted
            // and cached.
            if (!mDataLoadedFromFile && !offlineAvailable) {
                notifyGraphReady(null, new SdkError(1023));
                return;
            }

            if (mDataLoadedFromFile) {
                notifyGraphReady(null, null);
                return;
            }


            RoutingGraphs loadedGraph = (RoutingGraphs) load();

            if (loadedGraph != null) {
                buildAdjacency(loadedGraph);
            }

            cacheGraph(loadedGraph);

            // Reads back from the cache, so a failed load reports null with no error.
            notifyGraphReady(getCachedGraph(), null);

            return;

        }

        UrlTemplate urlTemplate = new UrlTemplate("https://api.quadarix.com/sync/graph?solutionid={solutionId}&v=2");
        HashMap<String, String> vals = new HashMap<>();

        // The API key fills the solutionId slot of the URL.
        vals.put("solutionId", SdkController.getApiKeyInternal());

        String url = urlTemplate.generate(vals);

        UrlReader rdr = new UrlReader() {

            @Override
            public final void onResult(String result, int status) {

                RoutingGraphs graphObj = null;
                SdkError error = null;

                // Non-200 outcomes: 403 flags the key as invalid with code 100; without offline
                // data, code 1022; with offline data and nothing cached, the bundled graph is
                // loaded; with offline data and a cached graph, graphObj stays null and there is
                // no error.
                if (status != 200) {
                    if (status == 403) {
                        SdkController.notifyApiKeyInvalid();
                        error = new SdkError(100, status);
                    } else if (!offlineAvailable) {
                        error = new SdkError(1022, status);
                    } else if (!GraphDataSource.this.mDataLoadedFromFile) {
                        // Fall back to the bundled offline graph
                        GraphDataSource.this.cacheGraph((RoutingGraphs) GraphDataSource.this.load());
                        graphObj = GraphDataSource.this.getCachedGraph();
                    }
                } else {
                    // On 200, a parse failure keeps whatever was cached before, so the listener
                    // may still receive an older graph.
                    RoutingGraphs parsed = GraphDataSource.this.loadTimestamps(result);
                    if (parsed != null) {
                        GraphDataSource.this.save(result);
                        GraphDataSource.this.cacheGraph(parsed);
                    }
                    graphObj = GraphDataSource.this.getCachedGraph();
                }

                if (graphObj != null) {
                    GraphDataSource.this.buildAdjacency(graphObj);
                }
                GraphDataSource.this.notifyGraphReady(graphObj, error);
            }

        };

        rdr.readUrl(url, getTimestamp());

    }

    final void notifyGraphReady(RoutingGraphs graphObj, SdkError error) {
        if (callback != null) {
            callback.onMIDataReady(graphObj, error);
        }
    }

    // Splits every edge's id chain into consecutive id pairs (targets clamped to >= 0)
    // and writes the result back into each graph's edge data.
    final void buildAdjacency(RoutingGraphs graphs) {
        // Cleared first so that entry ind lines up with graphs.graphs[ind]; the second pass relies
        // on exactly one entry being added per graph, in order.
        adjacency.clear();
        for (RoutingGraph g : graphs.graphs) {
            //noinspection Convert2Diamond
            List<List<List<Integer>>> edges = new ArrayList<List<List<Integer>>>();
            // e[0] is an id chain and e[1] its targets; n ids give n-1 edges. For example, ids
            // {4,7,9} with targets {-1,3} become [4,7]->[0,3] and [7,9]->[0,3], and a chain with
            // fewer than two ids adds nothing.
            for (int[][] e : g.edgeData) {
                int[] ids = e[0];
                int[] targs = e[1];
                for (int i = 0, count = ids.length - 1; i < count; ++i) {
                    List<List<Integer>> sources = new ArrayList<>();
                    //noinspection Convert2Diamond,RedundantCast
                    sources.add((List<Integer>) Arrays.asList(ids[i], ids[i + 1]));
                    List<Integer> targets = new ArrayList<>(targs.length);
                    for (int t : targs) {
                        targets.add(t < 0 ? 0 : t);
                    }
                    sources.add(targets);
                    edges.add(sources);
                }
            }
            adjacency.add(edges);
        }

        int graphCount = graphs.graphs.length;
        for (int ind = 0; ind < graphCount; ++ind) {
            List<List<List<Integer>>> edges = adjacency.get(ind);
            // Array.newInstance(int[].class, n, 2) creates int[n][2][], an n-by-2 grid whose inner
            // arrays are filled in below.
            int[][][] m = (int[][][]) Array.newInstance(int[].class, edges.size(), 2);
            int emCnt = m.length;
            for (int i = 0; i < emCnt; ++i) {
                List<Integer> s = edges.get(i).get(0);
                List<Integer> d = edges.get(i).get(1);
                // Row 0 gets the two ids of the pair and row 1 the clamped targets, so every
                // rewritten edge has a two-element source row.
                int[][] wp = m[i];
                wp[0] = new int[s.size()];
                wp[1] = new int[d.size()];
                int target = 0;
                int source = 0;
                for (int sVars : s) {
                    wp[0][source++] = sVars;
                }
                for (int dVars : d) {
                    wp[1][target++] = dVars;
                }
            }
            // Replaces edgeData in place; running the conversion again on the result turns each
            // pair back into the same single pair, so repeated calls give the same data.
            graphs.graphs[ind].edgeData = m;
        }

    }
}
