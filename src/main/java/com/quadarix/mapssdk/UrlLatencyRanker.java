/*
 * Reorders the candidate URLs in a QueryKey's keys by measured response time. sortAsync starts a
 * background thread running ProbeRunner, which starts one SingleUrlProbe thread per URL. Each
 * probe writes only its own slot of the shared latencies array. After joining every probe thread,
 * ProbeRunner fires its callback, which runs sortUrls to replace keys with the fastest-first order
 * and notify the ResultCallback2 with null.
 */
package com.quadarix.mapssdk;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class UrlLatencyRanker
{
    static final String TAG = "x5";

    QueryKey cacheUrls;

    /**
     * Parallel to urls by index. Entries stay 0 until their probe writes them.
     */
    int[] latencies;
    String[] urls;
    boolean hasFallback;

    final class ProbeRunner implements Runnable
    {
        ResultCallback3 callback;

        ProbeRunner(ResultCallback3 callback)
        {
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            // With no URLs no threads start, and the callback runs at once, so sortUrls writes an
            // empty array.
            int len = urls.length;
            Thread[] threads = new Thread[len];

            int i = 0;
            while (i < len)
            {
                threads[i] = new Thread( new SingleUrlProbe(i) );
                threads[i].start();

                i++;
            }

            // Joining each thread in turn makes all latency writes visible before the callback
            // sorts them.
            for (Thread thread : threads) {
                try {
                    thread.join();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            callback.onResult();
        }
    }

    /**
     * Reads one URL twice with a 2500 timeout and stores the result in latencies[index] as whole
     * milliseconds, or Integer.MAX_VALUE when a read fails.
     */
    final class SingleUrlProbe implements Runnable
    {
        int index;

        SingleUrlProbe(int index)
        {
            this.index = index;
        }

        @Override
        public final void run()
        {
            long begin = System.nanoTime();

            UrlReader first = new UrlReader(2500);
            first.readUrlSync(urls[index]);
            long end = System.nanoTime();

            // Use the average of two readings
            UrlReader second = new UrlReader(2500);
            second.readUrlSync(urls[index]);
            // (t2 - t1) + (t1 - t0) is the total time for both reads, and shifting right by one
            // halves it. Reads of 300 ms and 500 ms give 800,000,000 ns, then 400,000,000 ns.
            long average = ((System.nanoTime() - end) + (end - begin)) >> 1;

            // Multiplying by 0.000001 converts nanoseconds to milliseconds: 400,000,000 ns becomes
            // 400.0.
            float _ms = (average * 0.000001f);
            // The cast truncates toward zero, so 400.9 becomes 400.
            int ms = (int)_ms;
            // A URL that either read failed on ranks after every URL that answered, however fast
            // it failed (a refused connection fails at once).
            boolean answered = first.getStatus() == HttpURLConnection.HTTP_OK && second.getStatus() == HttpURLConnection.HTTP_OK;
            latencies[index] = answered ? ms : Integer.MAX_VALUE;
        }
    }

    final class UrlLatency
    {
        final String url;
        final int latency;

        UrlLatency(String url, int latency)
        {
            this.url = url;
            this.latency = latency;
        }
    }

    UrlLatencyRanker(QueryKey cacheUrls)
    {
        this.cacheUrls = cacheUrls;

        // keys is copied into urls so probing reads a fixed list while sortUrls later swaps in a
        // new keys array.
        String[] keys = cacheUrls.keys;
        int len = keys.length;

        latencies = new int[len];

        urls = new String[len];
        hasFallback = (cacheUrls.source != null);

        System.arraycopy(keys, 0, urls, 0, len);
    }

    /**
     * Orders by ascending latency and returns -1, 0 or 1. Collections.sort is stable, so URLs with
     * equal latency keep their original order.
     */
    private static int compareLatency(final UrlLatencyRanker.UrlLatency o1, final UrlLatencyRanker.UrlLatency o2)
    {
        int a = o1.latency;
        int b = o2.latency;

        if (a != b)
        {
            return (a < b) ? -1 : 1;
        }

        return 0;
    }

    private void sortUrls(ResultCallback2 callback)
    {
        int len = urls.length;

        List<UrlLatencyRanker.UrlLatency> urlLatencyList = new ArrayList<>(len);

        for (int i = 0; i < len; ++i) {
            urlLatencyList.add( new UrlLatency(urls[i], latencies[i]) );
        }

        Collections.sort(urlLatencyList, UrlLatencyRanker::compareLatency);

        List<String> sortedUrls = new ArrayList<>(len);

        for (UrlLatencyRanker.UrlLatency e : urlLatencyList) {
            sortedUrls.add(e.url);
        }

        // Replaces the keys reference with a new array instead of writing into the old one.
        cacheUrls.keys = sortedUrls.toArray(new String[0]);

        if (callback != null) {
            callback.onResultReady(null);
        }
    }

    final void sortAsync(ResultCallback2 callback)
    {
        final UrlLatencyRanker that = this;

        // Returns at once. Probing and the callback run on background threads, not on the caller's
        // thread.
        Thread bg = new Thread(new ProbeRunner(() -> that.sortUrls(callback)));
        bg.start();
    }
}
