/*
 * Stores byte content as files in the app's internal files directory, under names made from URLs,
 * and reads it back either from there or from bundled assets under
 * OfflineModeHelper.OFFLINE_DATA_DIR. toCacheFileName turns a URL into a flat name that starts
 * with keyPrefix, and getFile resolves every such name against context.getFilesDir(). Writes and
 * deletes can run on a new thread per call, while reads are synchronous. Most operations return
 * early with a neutral result (null, false or nothing) when no Context is held, and I/O failures
 * are only logged in debug mode, never thrown.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Reads and writes cached files in the app's files directory and reads bundled assets
 */
final class FileCache {
    static final String TAG = FileCache.class.getSimpleName();

    /**
     * Context props
     */
    Context context;

    /**
     * Prefix for cache file names
     */
    private String keyPrefix;

    /**
     * The file storage directory
     */
    private String directoryName;

    /**
     * The prefix is used exactly as given, so callers must include any separator themselves;
     * toCacheFileName puts it in place of the URL's scheme and host.
     */
    public FileCache(Context context, String aKeyPrefix) {
        this.context = context;
        keyPrefix = aKeyPrefix;
        if (directoryName == null)
            directoryName = Environment.DIRECTORY_DOCUMENTS + File.separator + "misdk";
    }

    public FileCache(Context context) {
        this.context = context;
        // The default prefix is the API key from SdkController plus an underscore, so cached names
        // differ per key.
        keyPrefix = SdkController.getApiKeyInternal() + "_";
        if (directoryName == null)
            directoryName = Environment.DIRECTORY_DOCUMENTS + File.separator + "misdk";
    }

    /**
     * Both the Context and the key come from SdkController; on a new instance all three fields
     * start null, so every branch runs.
     */
    public FileCache() {
        if (context == null)
            context = SdkController.getApplicationContext();
        if (keyPrefix == null)
            keyPrefix = SdkController.getApiKeyInternal() + "_";
        if (directoryName == null)
            directoryName = Environment.DIRECTORY_DOCUMENTS + File.separator + "misdk";
    }

    /**
     * Gets a file in the app's files directory by name
     * @param fileName to locate
     * @return mapping file
     */
    final File getFile(String fileName) {
        // Resolves against the internal files directory, not directoryName. toCacheFileName
        // replaces '/' so that its output names a single entry in that directory.
        return new File(context.getFilesDir(), fileName);
    }

    private void writeFileBlocking(String fileName, byte[] fileBytes) {
        writeFile(fileName, fileBytes);
    }

    final void writeFileAsync(final String fileName, final byte[] bytes) {
        // Starts an unpooled thread per call; the caller gets no completion or failure signal.
        new Thread(() -> writeFileBlocking(fileName, bytes)).start();
    }

    final void writeFile(String fileName, byte[] fileBytes) {
        if (context == null)
            return;

        try {
            File file = getFile(fileName);
            // FileOutputStream truncates an existing file, so a write replaces earlier content
            // instead of appending to it.
            OutputStream out = new FileOutputStream(file);
            out.write(fileBytes);
            out.close();
        } catch (IOException ex) {
            // The exception is swallowed; callers cannot tell that the write failed.
            if( Logger.isDebugMode() ) {
                Logger.Log(TAG, String.format(Locale.US, "File %s not created. Stack: %s", fileName, ex));
            }
        }
    }

    private void deleteFile(String fileName) {
        try {
            File file = getFile(fileName);
            // The boolean from delete is ignored, so a missing or undeletable file is not
            // reported.
            file.delete();
        } catch (RuntimeException ex) {
            if( Logger.isDebugMode() ) {
                Logger.Log(TAG, "File " + fileName + " not deleted");
            }
        }
    }

    final void deleteFileAsync(final String fileName) {
        if (context == null)
            return;

        // The Context is checked here because deleteFile itself does not check it.
        new Thread(() -> deleteFile(fileName)).start();
    }

    /**
     * @param fileName simple file name
     * @param inAssets detect by simple name in assets or on device storage
     * @return true if the file exists
     */
    final boolean fileExists(String fileName, boolean inAssets) {
        if (context == null)
            return false;

        if (!inAssets) {
            return getFile(fileName).exists();
        } else {
            try {
                // Assets offer no existence query, so opening and closing a stream is the probe;
                // an IOException counts as absent.
                context.getAssets().open(OfflineModeHelper.OFFLINE_DATA_DIR + fileName).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Reads file content
     * @param fileName file to read
     * @param inAssets read from assets instead of device storage
     * @return the file content, or null if the file could not be opened
     */
    final byte[] readFile(String fileName, boolean inAssets) {
        InputStream inputStream = openStream(fileName, inAssets);
        byte[] buffer = null;
        if (inputStream != null) {
            try {
                // The buffer is sized from available() and filled by a single read; a -1 result
                // only triggers the debug log and the buffer is still returned.
                buffer = new byte[inputStream.available()];
                int readBytes = inputStream.read(buffer);
                if( readBytes < 0 && Logger.isDebugMode() ) {
                    Logger.Log(TAG, "File " + fileName + " not loaded. FromAssets: TRUE");
                }
                inputStream.close();

            } catch (IOException ignored) {
                if( Logger.isDebugMode() ) {
                    Logger.Log(TAG, String.format(Locale.US, "File %s not loaded. Stack: %s", fileName, ignored));
                }
            }
        }
        // Null when openStream gave nothing; if an IOException comes after allocation, the
        // allocated buffer is returned anyway.
        return buffer;
    }

    final InputStream openStream(String fileName, boolean inAssets) {
        if (context == null)
            return null;

        InputStream inputStream = null;
        // Checking existence first turns a missing file into a null return without an exception;
        // for assets this opens the asset twice.
        if (fileExists(fileName, inAssets)) {
            try {
                inputStream = inAssets ? context.getAssets().open(OfflineModeHelper.OFFLINE_DATA_DIR + fileName) : new FileInputStream(getFile(fileName));
            } catch (IOException e) {
                if( Logger.isDebugMode() ) {
                    Logger.Log(TAG, String.format(Locale.US, "File %s not loaded (fromAssets == %b). Stack: %s", fileName, e, inAssets));
                }
            }
        }
        return inputStream;
    }

    /**
     *
     * @param fileName File to modify
     * @param timeModified Last modified in epoch time (ms)
     * @return true if the last modified time was set
     */
    final boolean setFileModified(String fileName, long timeModified) {
        if (context == null)
            return false;

        boolean done = false;
        if (!TextUtils.isEmpty(fileName)) {
            try {
                File file = getFile(fileName);
                // setLastModified returns false on failure, and an empty or null name skips the
                // call, so done stays false.
                done = file.setLastModified( timeModified );
            } catch (RuntimeException ex) {
                if( Logger.isDebugMode() ) {
                    Logger.Log(TAG, "File " + fileName + " not deleted");
                }
            }
        }

        return done;
    }

    final String getLastModifiedString(String fileName) {
        if (context == null)
            return null;

        // lastModified is 0 for a missing file, which maps to null. Division turns milliseconds
        // into the seconds formatDate expects and truncates: 90,500 ms becomes 90 s.
        long lastModifyMs = getFile(fileName).lastModified();
        return lastModifyMs > 0 ? HttpDateUtils.formatDate(lastModifyMs / 1000) : null;
    }

    final String toCacheFileName(String url) {
        // Replaces the first scheme (http or https), the host made of word characters, hyphens and
        // dots, and the slash after it with keyPrefix; then every '/' and ' ' becomes '_'. For
        // scheme https, host h-1, path /tiles/3/a b.png and prefix "K_", the result is
        // "K_tiles_3_a_b.png". If the host is not directly followed by '/', as with a port, no
        // prefix is inserted and the whole URL is flattened.
        return url.replaceFirst("(http[s]?://[\\w-.]+[/])", keyPrefix).replace('/', '_').replace(' ', '_');
    }

}
