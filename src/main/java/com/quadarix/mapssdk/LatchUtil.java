/*
 * Blocks until the given CountDownLatch reaches zero. An interruption or any other exception ends
 * the wait silently.
 */
package com.quadarix.mapssdk;

import java.util.concurrent.CountDownLatch;

final class LatchUtil
{
    final static String TAG = "b6";

    private static int count;

    static void awaitLatch(CountDownLatch latch)
    {
        try {
            latch.await();
        }
        catch (Exception ie) {
            // ignored
        }
    }
}
