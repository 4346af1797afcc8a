/*
 * Loads bitmaps for one or more URLs on background threads, backed by a static in-memory map of
 * per-URL CacheEntry records and a FileCache on disk. Public calls validate their input, wrap the
 * URLs in an ImageRequest and hand it to a three-thread executor. Each request then starts one
 * thread per URL, waits for all of them, and calls the callback once with a URL-to-BitmapResult
 * map. Each per-URL task tries the cache first, where validateEntry uses the stored timestamps to
 * choose between the Last-Modified and the etag value. When online, the task then asks the server
 * with that value as If-Modified-Since: a 200 response refreshes both caches, and a 304 falls back
 * to the cached bitmap.
 */
package com.quadarix.mapssdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.quadarix.mapssdk.error.SdkError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class ImageLoader implements ImageLoader2 {

    static final String LOG_TAG = "g3";
    // delay between consecutive retries
    protected static final int RETRY_DELAY_IN_MS = 1000;
    // number of retries
    protected static final int RETRY_TIMES = 2;

    /**
     * Lazily created singleton; volatile together with the double check in get() makes the
     * published instance visible to all threads without locking on every call.
     */
    @SuppressLint("StaticFieldLeak")
    static volatile ImageLoader instance = null;

    /**
     * Per-URL state shared between the cache lookup and the network request: validateEntry fills
     * etag, lastModified and the use flags, loadFromCache fills ifModifiedSince and the bitmap,
     * and loadFromRemote records the HTTP status.
     */
    static final class CacheEntry {
        String url;
        Bitmap bitmap;
        String etag;
        String lastModified;
        /**
         * Value sent as If-Modified-Since; it holds either lastModified or the etag value, and the
         * empty string when no matching disk file was found, which suppresses the header.
         */
        String ifModifiedSince;
        String cacheKey;
        /**
         * Stays 0 until a request is made; it is set to -1 just before a request so a failed
         * connection can be told apart from a real status.
         */
        int responseCode;
        boolean fromDisk;
        boolean noCache;
        boolean useEtag;
        boolean useLastModified;
        boolean isCached;

        CacheEntry(String rawUrl) {
            url = rawUrl;
            bitmap = null;
            etag = null;
            lastModified = null;
            ifModifiedSince = null;
            cacheKey = null;
            responseCode = 0;
            fromDisk = false;
            noCache = false;
            useEtag = false;
            useLastModified = false;
            isCached = false;
        }
    }

    private FileCache diskCache = new FileCache();
    /**
     * Static and unbounded, keyed by the raw URL string; every access locks on the map itself, and
     * clearCache empties only this map, not the disk files.
     */
    final static HashMap<String, CacheEntry> memoryCache = new HashMap<>();
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * Fixed pool of three threads with an unbounded queue, so execute never rejects a request and
     * at most three requests are expanded into per-URL threads at once.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, workQueue);

    public static void clearCache() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
    }

    /**
     * Double-checked locking: the unsynchronized check keeps the common path lock-free, and the
     * second check inside the lock stops two racing threads from each creating an instance.
     */
    public static ImageLoader get() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Private so instances come only from get().
     */
    private ImageLoader() {

    }

    private void dispatch(ImageRequest req) {
        executor.execute(createWorker(req));
    }


    /**
     * The returned Thread is never started itself; the executor only calls its run(), so fetchAll
     * runs on a pool thread.
     */
    private Thread createWorker(ImageRequest req) {
        return new Thread(() -> fetchAll(req));
    }

    /**
     * Fans the URLs out to one ImageFetchTask thread each, joins them all, then reports once; the
     * callback always receives a null error, and failures per URL are carried in each
     * BitmapResult's status.
     */
    private void fetchAll(ImageRequest req) {
        final List<String> urls = req.urls;
        final ResultCallback cb = req.callback;

        final int n = urls.size();

        final String[] urlArray = urls.toArray(new String[n]);
        final BitmapResult[] results = new BitmapResult[n];
        final Thread[] threads = new Thread[n];

        // Run all the fetches in parallel
        for (int i = 0; i < n; ++i) {
            // Each task writes only its own slot of results, so the threads share the array
            // without locking.
            Thread t = new Thread(new ImageFetchTask(i, urlArray[i], results));
            threads[i] = t;
            threads[i].start();
        }
        // Wait for all fetches to finish
        for (Thread t : threads) {
            try {
                // An interrupt is swallowed and joining continues with the next thread.
                t.join();
            } catch (InterruptedException ignore) {
            }
        }

        if (cb != null) {
            final HashMap<String, BitmapResult> map = new HashMap<>(urlArray.length);

            for (int i = 0, len = urlArray.length; i < len; ++i) {
                // Duplicate URLs collapse to one key, and the result with the highest index wins
                // because later puts overwrite earlier ones.
                map.put(urlArray[i], results[i]);
            }
            cb.onResult(map, null);
        }
    }

    /**
     * Load an image from a url asyncroniously
     *
     * @param url      Url of the image
     * @param callback Callback to be called when the resounce is loaded
     */
    @Override
    public void loadImageAsync(final String url, final BitmapCallback callback) {
        // Whitespace-only URLs are rejected too, but the trimmed copy is used only for this check;
        // the original string is what gets fetched and used as the result key.
        boolean urlInvalid = TextUtils.isEmpty(url);

        if (!urlInvalid) {
            String nUrl = url.trim();
            urlInvalid = (nUrl.length() == 0);
        }
        if (urlInvalid) {
            if (callback != null)
                callback.onResult(null, new SdkError(4000, "loadImageAsync - Empty or null imageUrl"));
            return;
        }
        // Adapts the map-based ResultCallback to the single-bitmap BitmapCallback by looking the
        // result up under the same URL string that was dispatched.
        if (callback != null) {

            dispatch(new ImageRequest(Collections.singletonList(url), new ResultCallback() {
                final String key = "" + url;
                final BitmapCallback listener = callback;

                @Override
                public void onResult(HashMap<String, BitmapResult> bitmapMap, SdkError SdkError) {
                    if (listener != null) {
                        Bitmap bitmap = null;
                        if (bitmapMap != null) {
                            BitmapResult res = bitmapMap.get(key);
                            if (res != null) {
                                bitmap = res.getBitmap();
                                // A missing bitmap with no error is turned into error 4000
                                // carrying the HTTP status; for example, a 404 result arrives as a
                                // null bitmap with that error.
                                if (SdkError == null && bitmap == null)
                                    SdkError = new SdkError(4000, "loadImageAsync()", res.getHttpStatus());
                            }
                        }
                        listener.onResult(bitmap, SdkError);
                    }
                }
            }));

        } else {
            // Without a callback the fetch still runs, so its only effect is filling the memory
            // and disk caches.
            dispatch(new ImageRequest(Collections.singletonList(url), null));
        }
    }

    @Override
    public void loadImagesAsync(List<String> imageUrlList, ResultCallback callback) {
        // Null and empty lists are rejected synchronously on the caller's thread; other lists are
        // dispatched, and blank strings inside them come back as 404 results.
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            if (callback != null)
                callback.onResult(null, new SdkError(4000, "loadImagesAsync - Empty imageUrlList"));
            return;
        }

        dispatch(new ImageRequest(imageUrlList, callback));
    }

    final class ImageRequest {
        final long key;
        final ResultCallback callback;
        final List<String> urls;

        ImageRequest(List<String> _urls, ResultCallback _callback) {
            // The key is a CRC32 over the URLs in order plus the callback's toString, so the same
            // list with a different callback object yields a different key.
            key = computeKey(_urls, _callback != null ? _callback.toString() : null);
            urls = _urls;
            callback = _callback;
        }
    }

    final class ImageFetchTask implements Runnable {
        final int index;
        final String url;
        final BitmapResult[] results;

        ImageFetchTask(int _index, String _url, BitmapResult[] _results) {
            index = _index;
            // Blank URLs are normalised to null so run() can answer them with a 404 without
            // touching the caches.
            url = (_url != null && _url.trim().length() > 0) ? _url : null;
            results = _results;
        }

        @Override
        public void run() {
            if (url == null) {
                results[index] = new BitmapResult(null, 404);
                return;
            }

            CacheEntry entry;
            synchronized (memoryCache) {
                entry = memoryCache.get(url);
            }

            // A fresh entry is not put in the map here; loadFromCache or loadFromRemote stores it
            // once something is read or downloaded.
            if (entry == null) {
                // We have never hit this before..
                entry = new CacheEntry(url);
            }

            // The cache is always consulted first, even when online, because it sets
            // ifModifiedSince for the conditional request that follows.
            Bitmap img = loadFromCache(entry);

            // A downloaded bitmap replaces the cached one; otherwise the cached bitmap, if any, is
            // kept.
            if (NetworkUtils.isOnline()) {
                Bitmap tmp = loadFromRemote(entry);
                if (tmp != null)
                    img = tmp;
            }

            // Non-positive codes become 404: 0 means no request was made (offline with a fresh
            // entry), and -1 means the request threw, for example on a timeout.
            results[index] = new BitmapResult(img, (entry.responseCode > 0) ? entry.responseCode : 404);
        }
    }

    /**
     * Checks if the image was already loaded
     *
     * @param entry Meta information
     * @return Bitmap if already cached, null otherwise
     */
    final Bitmap loadFromCache(CacheEntry entry) {
        String imgUrl = entry.url;

        if (TextUtils.isEmpty(imgUrl))
            return null;

        // Memory hit: the timestamps are re-read from disk so the conditional header reflects the
        // current files, but the disk bytes are not read again.
        if (entry.bitmap != null) {
            // Mostly to avoid redundant disk checks in consecutive calls..
            entry.isCached = true;
            validateEntry(entry);
            if (entry.useLastModified)
                entry.ifModifiedSince = entry.lastModified;
            else if (entry.useEtag)
                entry.ifModifiedSince = entry.etag;
            return entry.bitmap;
        }

        // The hashed file name becomes the cache key used by validateEntry and the disk reads.
        String hash = diskCache.toCacheFileName(imgUrl);
        entry.cacheKey = hash;

        validateEntry(entry);


        String key = entry.cacheKey;
        byte[] bytes = null;

        // The boolean passed to readFile selects the Last-Modified or the etag variant of the
        // file, and a missing file empties ifModifiedSince so no conditional header is sent; with
        // neither flag set (noCache), nothing is read and null is returned.
        if (entry.useLastModified) {
            bytes = diskCache.readFile(key, false);
            entry.ifModifiedSince = (bytes != null) ? entry.lastModified : "";
        } else if (entry.useEtag) {
            bytes = diskCache.readFile(key, true);
            if (bytes != null) {
                entry.ifModifiedSince = entry.etag;
                entry.fromDisk = true;
            } else {
                entry.ifModifiedSince = "";
                entry.fromDisk = false;
            }
        }

        Bitmap img = null;
        // A successful read is stored in memory even if decoding fails, leaving entry.bitmap null
        // so the next call takes the disk path again.
        if (bytes != null) {
            img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            entry.bitmap = img;
            storeEntry(imgUrl, entry);
        }
        return (img != null) ? img : null;
    }

    /**
     * Parses the image URL and initializes an HttpUrlConnection
     *
     * @param entry Meta information
     * @return Bitmap if downloaded from server and there was no error, null otherwise
     */
    final Bitmap loadFromRemote(CacheEntry entry) {
        Bitmap img = null;

        URL parsedUrl = null;
        HttpURLConnection urlConnection = null;

        final String currentBaseUrl = UrlReader.getBaseUrl();

        final String imgUrl = entry.url;

        if (TextUtils.isEmpty(imgUrl))
            return null;

        // Reset before every attempt, so a previous status never survives a failed request.
        entry.responseCode = -1;

        // The same 10 000 ms limit is used for connecting and for reading.
        int currentTimeout = 10000;

        try {
            // Occurrences of the fixed API host prefix are swapped for the current base URL from
            // UrlReader, so stored URLs follow a changed base; other URLs pass through unchanged.
            parsedUrl = new URL(imgUrl.replaceAll("https://api.venue-service.example", currentBaseUrl));

            // The connection is wrapped by FirebasePerfUrlConnection.instrument so the request is
            // recorded for performance monitoring, then cast back to HttpURLConnection.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(parsedUrl.openConnection());

            urlConnection.setConnectTimeout(currentTimeout);
            urlConnection.setReadTimeout(currentTimeout);
            // Because gzip is requested explicitly, the stream is decompressed by hand below
            // whenever Content-Encoding mentions gzip.
            urlConnection.addRequestProperty("Accept-Encoding", "gzip");

            // The conditional header is sent only when loadFromCache found a matching disk file.
            if (!TextUtils.isEmpty(entry.ifModifiedSince))
                urlConnection.addRequestProperty("If-Modified-Since", entry.ifModifiedSince);

            // getResponseCode performs the request: 200 decodes fresh data, 304 returns the cached
            // bitmap through loadFromCache, and any other status only logs in debug mode and
            // returns null.
            int rc = urlConnection.getResponseCode();
            entry.responseCode = rc;

            if (rc == HttpURLConnection.HTTP_OK) {
                final String cEnc = urlConnection.getHeaderField("Content-Encoding");
                InputStream inputStream = urlConnection.getInputStream();

                // Matched case-insensitively with the root locale, so values such as GZIP or
                // x-gzip are also unwrapped.
                if (cEnc != null && cEnc.toLowerCase(Locale.ROOT).contains("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                img = BitmapFactory.decodeStream(inputStream);
                // The entry is stored before the decode result is checked, so a failed decode
                // still records the 200 status in the memory map.
                inputStream.close();

                // store image entry
                storeEntry(imgUrl, entry);

                // cache to disk if image has been downloaded
                if (img != null) {
                    // The decoded bitmap is re-encoded as PNG, where the quality argument has no
                    // effect because the format is lossless, and written asynchronously under the
                    // same hashed name that loadFromCache reads.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    img.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    entry.bitmap = img;
                    diskCache.writeFileAsync(diskCache.toCacheFileName(imgUrl), stream.toByteArray());
                }

            } else if (rc == HttpURLConnection.HTTP_NOT_MODIFIED) {
                // nothing changed.. return what is cached
                img = loadFromCache(entry);
            } else {
                if (Logger.isDebugMode()) {
                    String resMessage = "getFromRemoteSource(" + imgUrl + ") -> Got resp code: " + rc;
                    Logger.LogE(LOG_TAG, resMessage);
                }
            }

        } catch (IOException ex) {
            // Any I/O failure, including timeouts and malformed URLs, ends here with responseCode
            // still -1 and a null result.
            if (Logger.isDebugMode()) {
                if (parsedUrl != null)
                    Logger.LogW(LOG_TAG, "Failed to read from " + parsedUrl.toString() + "\n" + ex.toString() + "\nCurrent timeout: " + currentTimeout);
                else
                    Logger.LogW(LOG_TAG, "Failed to parse url: " + parsedUrl + "\n" + ex.toString());
            }
        } finally {
            // Disconnect runs on every path, including after the 304 fallback and after
            // exceptions.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return img;
    }


    /**
     * Reads both stored timestamps for entry.cacheKey and sets useEtag, useLastModified or
     * noCache; when both timestamps exist, the newer one wins, and an older Last-Modified selects
     * the etag and deletes the file under this key.
     */
    private void validateEntry(CacheEntry entry) {
        String key = entry.cacheKey;

        String lastModified = lookupTimestamp(key, false);
        String etag = lookupTimestamp(key, true);

        entry.lastModified = lastModified;
        entry.etag = etag;

        boolean hasLM = lastModified != null;
        boolean hasEtag = etag != null;

        if (hasLM && hasEtag) {
            try {
                Date lastModifiedDate = HttpDateUtils.parseDate(lastModified);
                Date etagDate = HttpDateUtils.parseDate(etag);

                // Outside debug mode an unparsable date is skipped and no flag is set; in debug
                // mode it is raised as a ParseException and the entry is marked noCache.
                if (Logger.isDebugMode()) {
                    if (lastModifiedDate == null)
                        throw (new ParseException("DateUtils.parseDate( arg: " + lastModified + " ) returned a NULL date!", 0));

                    if (etagDate == null)
                        throw (new ParseException("DateUtils.parseDate( arg: " + etag + " ) returned a NULL date!", 0));
                }

                // Which one is NEWER? ( the LATEST Date )
                if (lastModifiedDate != null && etagDate != null) {
                    // before() is false for equal dates, so a tie selects Last-Modified.
                    if (lastModifiedDate.before(etagDate)) {
                        entry.useEtag = true;
                        diskCache.deleteFileAsync(key);
                    } else {
                        entry.useLastModified = true;
                    }
                }
            } catch (ParseException e) {
                entry.noCache = true;
            }
        } else if (hasLM) {
            entry.useLastModified = true;
        } else if (hasEtag) {
            entry.useEtag = true;
        } else {
            entry.noCache = true; // not cached
        }
    }

    /**
     * Returns null when the matching disk file is absent; the Last-Modified string comes from the
     * file itself, while the etag is the single value from OfflineModeHelper.getTimestamp(), the
     * same for every key, with an empty value treated as absent.
     */
    private String lookupTimestamp(String key, boolean isEtag) {
        boolean exists = diskCache.fileExists(key, isEtag);

        if (!isEtag) {
            return (exists) ? diskCache.getLastModifiedString(key) : null;
        } else {
            String etag = null;
            if (exists) {
                etag = OfflineModeHelper.getTimestamp();
                if (TextUtils.isEmpty(etag))
                    etag = null;
            }
            return etag;
        }
    }

    /**
     * Marks the entry cached and replaces any earlier entry stored for the same URL.
     */
    private static void storeEntry(final String url, CacheEntry entry) {
        entry.isCached = true;
        synchronized (memoryCache) {
            memoryCache.put(url, entry);
        }
    }

    /**
     * Order-sensitive 32-bit checksum returned in the low bits of a long; the bytes come from
     * getBytes() with the platform default charset.
     */
    static long computeKey(final List<String> urls, final String cbName) {
        final CRC32 crc = new CRC32();
        for (String url : urls) {
            crc.update(url.getBytes());
        }
        if (cbName != null)
            crc.update(cbName.getBytes());
        return crc.getValue();
    }
}
