/*
 * Serves the map tiles for one venue floor to a Google Maps tile overlay, downloading images from
 * a URL template and keeping them in memory and in files according to a cache mode that all
 * instances share. The constructor fills the style and floor into the venue's tile URL once. On
 * its first call, getTile derives a cache-key prefix from that template; it then checks the memory
 * LRU and file caches before downloading through buildTileUrl and copyStream. A failed download
 * while the device is offline sets a shared flag that callers read and reset. Static methods
 * change the cache mode or empty the memory caches of every live provider.
 */
package com.quadarix.mapssdk;

import androidx.collection.LruCache;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class FloorTileProvider implements TileProvider {
    static final String TAG = "l6";
    static int providerFlags;
    private int floor;
    private String tilesUrl;
    private String floorTemplate;
    private UrlTemplate urlTemplate;
    private String folder;
    private int tileSize;
    // 0 = no cache, 1 = memory only, 2 = files and memory, 3 = read existing files only
    private static int cacheMode = 2;
    private final int tileWidth;
    private final int tileHeight;
    private String cachePrefix;
    /**
     * Holds up to 32 tiles, keyed by the tile file name built in getTile. clearTileCache sets it
     * to null.
     */
    private LruCache<String,Tile> tileCache;
    private static boolean offlineDetected = false;
    static boolean offlineMode = false;
    /**
     * This fair lock is static, so all providers share it. It guards the one-time computation of
     * cachePrefix in getTile.
     */
    private static final Lock lock = new ReentrantLock(true);
    private static List<Integer> trackedValues = new ArrayList<>();
    // Every live provider, so clearCache can empty their memory caches. Weak keys, so a provider
    // dropped with its overlay is not kept.
    private static final Set<FloorTileProvider> providers = Collections.newSetFromMap(new WeakHashMap<>());

    FloorTileProvider(final Venue venue, final FolderEntry folder, final int floor, final int tilesize) {
        tileSize = tilesize;
        tileWidth = tilesize;
        tileHeight = tilesize;
        cachePrefix = null;
        tileCache = new LruCache<>(32);
        synchronized (providers) {
            providers.add(this);
        }

        // offlineMode is static, so each new provider overwrites the value for every instance.
        // When true, cache modes 2 and 3 never go to the network.
        offlineMode = OfflineModeHelper.isSyncDataAvailable() && OfflineModeHelper.isTilesAvailable();

        this.floor = floor; this.folder = folder.getFolder();

        this.tilesUrl = venue.getTilesUrl();
        urlTemplate = new UrlTemplate(); String tmp;
        // Fills only style and floor here. For example, folder "base" at tile size 512 gives style
        // "base_X2", and buildTileUrl later fills the tile coordinates into the result.
        UrlTemplate floorTemplateHelper = new UrlTemplate(this.tilesUrl);
        Map<String, String> props = new HashMap<>();
        this.floorTemplate = this.tilesUrl;
        props.put("style", getStyleName());

        props.put("floor", Integer.toString(this.floor));
        tmp = floorTemplateHelper.generate(props);
        this.floorTemplate = tmp;
    }

    /**
     * Returns null if the filled template is not a valid URL. getTile then returns NO_TILE.
     */
    private URL buildTileUrl(int x, int y, int z) {
        URL tileUrl = null;
        try {
            Map<String, String> properties = new HashMap<>();
            properties.put("z", Integer.toString(z));
            properties.put("x", Integer.toString(x));
            properties.put("y", Integer.toString(y));
            properties.put("floor", Integer.toString(this.floor));
            urlTemplate.setTemplate(floorTemplate);
            String a = urlTemplate.generate(properties);
            tileUrl = new URL(a);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return tileUrl;
    }

    public static boolean isOfflineDetected() {
        return offlineDetected;
    }

    public static void resetOfflineDetected() {
        offlineDetected = false;
    }

    /**
     * Only 512 and 1024 get a suffix. Folder "base" gives "base_X2" or "base_X4", and any other
     * size, including 256, gives "base" unchanged.
     */
    private String getStyleName() {
        switch (tileSize) {
            case 512:
                return this.folder + "_X2";
            case 1024:
                return this.folder + "_X4";
        }
        return this.folder;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }

    @SuppressWarnings({"UnnecessaryInitCause", "ResultOfMethodCallIgnored", "rawtypes"})
    @Override
    public final Tile getTile(final int x, final int y, final int z) {
        final String mux1 = "";
        lock.lock();
        // cachePrefix is computed once per provider. A later setCacheMode call does not change it.
        if (this.cachePrefix == null) {
            if (cacheMode != 3) {
                int PREFIX_START = 0;
                // subtract the style name from the folder name
                String fileNamePrefix = getStyleName();
                // If the style name occurs after the start of the template, the prefix is the
                // template up to and including that occurrence plus "_". For example,
                // ".../base_X2/{z}" becomes ".../base_X2_". Otherwise the whole template is used.
                PREFIX_START = this.floorTemplate.lastIndexOf(fileNamePrefix, this.floorTemplate.length());
                if (PREFIX_START > 0) {
                    fileNamePrefix = this.floorTemplate.substring(PREFIX_START, PREFIX_START + fileNamePrefix.length());
                    fileNamePrefix = this.floorTemplate.substring(0, PREFIX_START) + fileNamePrefix + "_";
                } else {
                    fileNamePrefix = this.floorTemplate;
                }
                this.cachePrefix = SdkController.getApiKeyInternal();
                if (cacheMode == 2) {
                    // Only mode 2 turns the template prefix into a file-name-safe key by replacing
                    // slashes, dots and "%20" with underscores. Modes 0 and 1 keep the value from
                    // getApiKeyInternal, and mode 3 leaves the prefix null.
                    this.cachePrefix = fileNamePrefix.replace("https://", mux1).replace("http://", mux1).replace("/", "_").replace(".", "_").
                            replace("%20", "_").replace("{x}", mux1).replace("{y}", mux1).replace("{z}", mux1);
                }
            }
            if (this.cachePrefix != null) {
                this.cachePrefix = this.cachePrefix + "l";
            } else {
                this.cachePrefix = "l";
            }
        }
        lock.unlock();

        String tileExt = ".png";
        String tileName = this.cachePrefix + this.floor + "_z" + z + "_x" + x + "_y" + y + tileExt;
        URL tileUrl = null;
        InputStream is = null;
        FileCache fc = null;

        if (cacheMode == 2 || cacheMode == 3) {
            Tile tile = this.tileCache.get(tileName);
            if (tile != null) {
                return tile;
            }
            fc = new FileCache();
            // The regular file is checked first. Only when it is missing and offlineMode is set is
            // the offline store queried. readFile's second argument then selects the store in
            // which the file was found.
            boolean fc_itemExist = fc.context != null && fc.getFile(tileName).exists();
            boolean offlineCache = (!fc_itemExist && offlineMode) && fc.fileExists(tileName, true);
            if (fc_itemExist || offlineCache) {
                byte[] tiledata;
                if ((tiledata = fc.readFile(tileName, !fc_itemExist)) != null && tiledata.length > 0) {
                    Tile returningTile = new Tile(tileWidth, tileHeight, tiledata);
                    // A tile read from a file is also put in the memory cache, so the next request
                    // for it skips the disk.
                    tileCache.put(tileName, returningTile);
                    return returningTile;
                }
                if (Logger.isDebugMode()) Logger.Assert(false,"file exists but without content");
            }
            // In offline mode a miss in every cache yields NO_TILE without any network attempt.
            if (offlineMode) return NO_TILE; // Return early
        } else if (cacheMode == 1) {
            Tile tile = this.tileCache.get(tileName);
            if (tile != null) {
                return tile;
            }
        }
        tileUrl = buildTileUrl(x, y, z);
        if (tileUrl == null) {
            return NO_TILE;
        }
        try {
            is = FirebasePerfUrlConnection.openStream(tileUrl);

            Tile tile;
            byte[] byteArray = null;
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            long bytesCopied = copyStream(is, bytestream);// copy input stream to output stream
            // responses of 334 bytes or less are not treated as tiles
            if ((bytesCopied > 334)) {
                byteArray = bytestream.toByteArray();
            }
            if (byteArray != null) { //If we have the byte array locally, return it
                tile = new Tile(tileWidth, tileHeight, byteArray);
                // Mode 1 caches only in memory. Mode 2 also writes the file in the background.
                // Mode 3 reads existing files but never writes new ones, and mode 0 stores
                // nothing.
                if (cacheMode == 1) {
                    this.tileCache.put(tileName, tile);
                } else if (cacheMode == 2) {
                    if (fc == null) {
                        fc = new FileCache();
                    }
                    fc.writeFileAsync(tileName, byteArray);
                    tileCache.put(tileName, tile);
                }
                is.close();
                return tile;
            } else {
                return NO_TILE;
            }
        } catch (IOException ioe) {
            Tile tile = NO_TILE;
            // Any IOException yields NO_TILE. The shared flag is raised only when NetworkUtils
            // reports no connection, and it stays set until resetOfflineDetected is called.
            if (!NetworkUtils.isOnline()) {
                offlineDetected = true;
            }
            return tile;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    if (Logger.isDebugMode()) Logger.LogE(TAG,"FloortileProvider.getTile(): Failed to close input stream for from: " + tileUrl.toString());
                }    
            }
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and returns the total byte
     * count. It closes neither stream; the caller does that.
     */
    static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long bytesRead = 0;
        int erat = -1;
        while ((erat = in.read(buffer)) != -1){
            out.write(buffer, 0, erat);
            bytesRead = bytesRead + erat;
        }
        return bytesRead;
    }

    public static void setCacheMode(int mode) {
        // Values outside 0 to 3 are ignored, so the previous mode stays. The mode is static and
        // applies to every provider.
        if (mode >= 0 && mode <= 3) {
            cacheMode = mode;
        }
    }

    /**
     * False only for cacheMode 0, where tiles are neither kept in memory nor in files.
     */
    public static boolean isCacheEnabled() {
        return cacheMode != 0;
    }

    /**
     * Empties the memory tile cache of every provider; files already written stay.
     */
    public static void clearCache() {
        synchronized (providers) {
            // The set is locked because the constructor adds to it. Providers whose memory cache
            // was set to null by clearTileCache are skipped.
            for (FloorTileProvider provider : providers) {
                LruCache<String, Tile> cache = provider.tileCache;
                if (cache != null) {
                    cache.evictAll();
                }
            }
        }
    }

    /**
     * Unlike clearCache, this empties only this provider's memory cache and drops its reference,
     * so clearCache skips it afterwards.
     */
    public final void clearTileCache() {
        if (tileCache != null) {
            tileCache.evictAll();
            tileCache = null;
        }
    }

    public static boolean isSupportedTileSize(int tileSize) {
        return (tileSize == 256 || tileSize == 512);
    }
}
