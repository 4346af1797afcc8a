/*
 * Loads one data file that may sit in an app cache or in bundled assets, with subclasses supplying
 * filenames and parsers. loadTimestamps picks a source by comparing both timestamps; load then
 * opens that stream, records the matching timestamp in mIfModifiedSince and hands the stream to
 * parseInputStreamResult. save writes fetched contents to the cache file, which later loads prefer
 * unless the assets copy is newer. Flags such as mParseError persist across calls until clear
 * resets them.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

abstract class OfflineDataLoader<T> implements DataSource<T> {
    final static String TAG = "j3";

    interface DataLoaderCallback<T> {
        void onDataLoaderFinished(T result);
    }

    protected final FileCache mFileLoader;

    protected String mIfModifiedSince;
    protected boolean mDataLoadedFromFile;
    protected boolean mParseError;
    protected String mLanguage;

    protected boolean mFileIsFromAssets;
    protected boolean mFileNotFoundInAssets;
    protected String mAPIKey;

    public OfflineDataLoader() {
        mFileLoader = new FileCache();
        clear();
    }

    /**
     * For the cache the timestamp is the file's last-modified string; for assets it comes from
     * OfflineModeHelper, and a missing file or empty timestamp yields null, meaning that source is
     * absent.
     */
    private String readFileOrAssets(String filename, boolean fromAssets){
        boolean hasFile = mFileLoader.fileExists(filename, fromAssets);

        if (!fromAssets) {
            return hasFile ? mFileLoader.getLastModifiedString(filename) : null;
        } else {

            if (hasFile) {
                String assetsTimestamp = OfflineModeHelper.getTimestamp();
                if (!TextUtils.isEmpty(assetsTimestamp)) {
                    return assetsTimestamp;
                }
            }
        }


        return null;
    }


    protected abstract T parseInputStreamResult(InputStream responseStream);

    protected abstract T parseStringResult(String result);

    protected abstract String getFilename();


    protected abstract String getDefaultFilename();

    private String cachedTimestamp;
    private String assetsTimestamp;

    private boolean fromAssets;
    private boolean fromCache;


    /**
     * Makes the same source choice as load and sets mIfModifiedSince without parsing; returns true
     * when either timestamp exists, even if the chosen stream then fails to open.
     */
    public boolean checkIfOfflineDataIsAvailable() {
        String filename = getFilename();

        loadTimestamps(filename);

        if (fromCache) {
            InputStream s = mFileLoader.openStream(filename, false);
            mIfModifiedSince = s != null ? cachedTimestamp : "";
        } else if (fromAssets) {
            InputStream s = mFileLoader.openStream(filename, true);

            // No errors.
            if (s != null) {
                mIfModifiedSince = assetsTimestamp;
                mFileIsFromAssets = true;
            } else {
                mIfModifiedSince = "";
                mFileIsFromAssets = false;
            }
        } else {
            mIfModifiedSince = "";
        }

        return cachedTimestamp != null || assetsTimestamp != null;
    }


    /**
     * Resets the per-load flags and makes getTimestamp return empty until the next load or
     * availability check.
     */
    public void clear() {
        mFileNotFoundInAssets = false;
        mFileIsFromAssets = false;
        mParseError = false;
        mDataLoadedFromFile = false;
        mIfModifiedSince = "";
    }

    protected String getTimestamp() {
        return mIfModifiedSince;
    }

    protected T load(){

        String filename = getFilename();

        loadTimestamps(filename);

        InputStream inputStream = null;

        if (fromCache) {
            inputStream = mFileLoader.openStream(filename, false);
            mIfModifiedSince = inputStream != null ? cachedTimestamp : "";
        } else if (fromAssets) {
            inputStream = mFileLoader.openStream(filename, true);

            // No errors.
            if (inputStream != null) {
                mIfModifiedSince = assetsTimestamp;
                mFileIsFromAssets = true;
            } else {
                mIfModifiedSince = "";
                mFileIsFromAssets = false;
            }
        } else {
            mIfModifiedSince = "";
        }

        T result = null;
        if(inputStream != null) {
            result = parseInputStreamResult(inputStream);

            // A cache file that fails to parse is deleted so a later load falls back to assets; an
            // assets file cannot be deleted, so only the error flag is set.
            if(result == null){

                if(!mFileIsFromAssets){
                    mFileLoader.deleteFileAsync(filename);
                }

                mParseError = true;

            }

            if (Logger.isDebugMode() && mParseError) {
                Logger.Assert(false, "MPDataLoader.load: " + "ERROR WHILE PARSING \"" + filename + "\"");
            }
        }

        return result;
    }


    /**
     * Null contents are ignored; the bytes use the platform default charset and go to the same
     * filename load reads.
     */
    protected void save(String fileContents) {
        if(fileContents != null) {
            mFileLoader.writeFileAsync(getFilename(), fileContents.getBytes());
        }
    }

    private void loadTimestamps(String filename) {
        cachedTimestamp = readFileOrAssets(filename, false);
        assetsTimestamp = readFileOrAssets(filename, true);
        boolean hasAssetsTimestamp = assetsTimestamp != null;
        boolean hasCacheTimestamp = cachedTimestamp != null;

        // Each call starts with no source chosen, so a previous choice never carries over.
        fromAssets = fromCache = mFileIsFromAssets = false;

        if (hasCacheTimestamp && hasAssetsTimestamp) {

            // If the file in the files dir is older than the one in the assets folder
            // we will discard it and use the latter.

            try {
                Date cacheDate = HttpDateUtils.parseDate(cachedTimestamp);
                Date assetsDate = HttpDateUtils.parseDate(assetsTimestamp);

                if(Logger.isDebugMode()){
                    if(cacheDate == null)
                        throw new ParseException("DateUtils.parseDate( arg: " + cachedTimestamp + " ) returned a NULL date!", 0);

                    if(assetsDate == null)
                        throw new ParseException("DateUtils.parseDate( arg: " + assetsTimestamp + " ) returned a NULL date!", 0);

                }

                // The cache wins ties and newer dates; a cache stamped a day after the assets copy
                // is kept, while an older one is deleted in the background and assets used
                // instead.
                if (cacheDate != null && assetsDate != null) {
                    if(cacheDate.before(assetsDate)){
                        fromAssets = true;
                        mFileLoader.deleteFileAsync(filename);
                    }
                    else{
                        fromCache = true;
                    }
                }

                // Returning here skips the not-found flag, so if either date parsed to null
                // outside debug mode, no source is chosen yet mFileNotFoundInAssets stays false.
                return;

            } catch (ParseException e) {
                // Unparseable timestamps: neither source is used
            }

        } else {
            fromCache = hasCacheTimestamp;
            fromAssets = hasAssetsTimestamp;
        }

        // Reached when at most one timestamp exists or after a ParseException; with no source,
        // load returns null without opening anything.
        if (!fromAssets && !fromCache) {
            mFileNotFoundInAssets = true;
        }
    }



}
