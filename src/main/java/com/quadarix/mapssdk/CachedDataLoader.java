/*
 * Loads one cached item of type T, choosing between a local file and a remote copy that FileCache
 * holds under the key from getSourceKey. Both load and hasContent first call selectSource, which
 * reads each copy's timestamp through readContent, keeps the newer copy and may delete an older
 * local file. They then open the chosen stream and record its timestamp in source; only load hands
 * the stream to the subclass's parse.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Date;

/**
 * The purpose of this class is to provide a foundation for loading data.
 */
abstract class CachedDataLoader<T> implements DataCache<T> {

    static final String TAG = "n3";

    protected final FileCache storage = new FileCache();
    /**
     * Set to true when neither copy exists or their timestamps cannot be compared; this class
     * never clears it.
     */
    protected boolean selectFailed = false;
    protected boolean fromRemote = false;
    /**
     * Set to true when parse returns null; this class never clears it, so it stays true across
     * later loads.
     */
    protected boolean parseFailed = false;
    protected boolean loadPending = false;
    /**
     * Timestamp of the copy whose stream the last load or hasContent opened, or empty when none
     * was opened.
     */
    protected String source = "";
    private String localContent;
    private String remoteContent;
    private boolean useLocalCopy;
    private boolean useRemoteCopy;

    public CachedDataLoader()
    {
    }

    /**
     * Returns the local file's last-modified string, or for the remote copy the timestamp from
     * OfflineModeHelper, which does not depend on key; null when the copy is missing or the remote
     * timestamp is empty.
     */
    private String readContent(String key, boolean isRemote) {

        boolean exists = storage.fileExists(key, isRemote);
        if(!isRemote)
        {
            if(exists) {
                return storage.getLastModifiedString(key);
            }
        }
        else if(exists) {
            String header = OfflineModeHelper.getTimestamp();
            if(!TextUtils.isEmpty(header)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Returns the parsed item, or null when no copy could be opened or parse returned null.
     */
    protected final T load()
    {
        T data = null;
        InputStream contentStream = null;
        String key = getSourceKey();

        selectSource(key);

        if(useLocalCopy)
        {
            contentStream = storage.openStream(key, false);
            source = (contentStream != null) ? localContent : "";
        }
        else if(useRemoteCopy)
        {
            contentStream = storage.openStream(key, true);
            if(contentStream != null)
            {
                source = remoteContent;
                fromRemote = true;
            }
            else
            {
                source = "";
                fromRemote = false;
            }
        }
        else
        {
            source = "";
        }

        if(contentStream != null)
        {
            data = parse(contentStream);
            if(data == null)
            {
                // A local copy that fails to parse is deleted, so a later load can fall back to
                // the remote copy; the remote copy is kept.
                if(!fromRemote) {
                    storage.deleteFileAsync(key);
                }
                parseFailed = true;
            }

            // In debug mode Logger.Assert(false, ...) throws an AssertionError, so a parse failure
            // ends the call instead of returning null.
            if(Logger.isDebugMode() && parseFailed) {
                Logger.Assert(false, "MPDataLoader.load: ERROR WHILE PARSING \"" + key + "\"");
            }
        }
        return data;
    }

    private void selectSource(String key)
    {
        localContent = readContent(key, false);
        remoteContent = readContent(key, true);

        boolean useLocal = localContent != null;
        boolean useRemote = remoteContent != null;

        useRemoteCopy = false;
        useLocalCopy = false;
        fromRemote = false;

        // With both copies the timestamps are parsed as HTTP dates: a strictly older local copy is
        // deleted and the remote one used, while an equal or newer local copy is kept. Outside
        // debug mode a null date leaves both flags false without setting selectFailed, so nothing
        // is opened.
        if(useLocal && useRemote) {
            try {
                Date dHeaderLocal = HttpDateUtils.parseDate(localContent);
                Date dHeaderRemote = HttpDateUtils.parseDate(remoteContent);

                if(Logger.isDebugMode())
                {
                    if(dHeaderLocal == null) throw new ParseException("DateUtils.parseDate( arg: " + localContent + " ) returned a NULL date!", 0);
                    if(dHeaderRemote == null) throw new ParseException("DateUtils.parseDate( arg: " + remoteContent + " ) returned a NULL date!", 0);
                }

                if(dHeaderLocal != null && dHeaderRemote != null){
                    if(dHeaderLocal.before(dHeaderRemote)) {
                        //the remote copy is newer, so the local file is deleted
                        useRemoteCopy = true;
                        storage.deleteFileAsync(key);
                    } else {
                        //the local copy is up to date
                        useLocalCopy = true;
                    }
                }
            } catch (ParseException e) {
                //the dates could not be compared
                selectFailed = true;
            }
        } else if (useLocal) {
            //only a local copy exists
            useLocalCopy = true;
        } else if (useRemote) {
            //only a remote copy exists
            useRemoteCopy = true;
        } else {
            //no remote or local files
            selectFailed = true;
        }
    }

    /**
     * Runs the same selection as load and opens the chosen stream only to set source and
     * fromRemote, closing it at once. Returns true whenever either timestamp exists, even if the
     * dates could not be compared, and may delete a stale local file as load does.
     */
    public final boolean hasContent()
    {
        String key = getSourceKey();

        selectSource(key);

        if(useLocalCopy)
        {
            InputStream contentStream = storage.openStream(key, false);
            source = (contentStream != null) ? localContent : "";
            closeQuietly(contentStream);
        }
        else if(useRemoteCopy)
        {
            InputStream contentStream = storage.openStream(key, true);
            closeQuietly(contentStream);
            if(contentStream != null)
            {
                source = remoteContent;
                fromRemote = true;
            }
            else
            {
                source = "";
                fromRemote = false;
            }
        }
        else
        {
            source = "";
        }

        // return true if either local or remote cache exists
        return localContent != null || remoteContent != null;
    }

    private static void closeQuietly(InputStream stream) {
        if(stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    protected abstract String getSourceKey();
    protected abstract T parse(InputStream contentStream);
}
