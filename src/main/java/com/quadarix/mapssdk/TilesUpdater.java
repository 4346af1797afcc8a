/*
 * Checks a tile sync service for newer offline tile data, downloads a zip of tiles on a background
 * thread and unpacks its entries into a FileCache. checkForUpdates hands the request to
 * TilesResponseHandler. downloadTiles starts a thread running runDownload, and the reader's
 * callback then runs extractTiles. The static downloadThread marks the current download: starting
 * a new one interrupts the old one, and an older extraction stops at its next entry. Outcomes
 * reach TilesUpdateListener.onPreTilesUpdate as a timestamp, an SdkError code, or both null.
 */
package com.quadarix.mapssdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.quadarix.mapssdk.error.SdkError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Class wrapping offline tiles updating functionality.
 */

final class TilesUpdater
{

    static final String TAG = "p2";
    private static TilesUpdateListener updateListener;
    /**
     * Priority given to each download thread created in downloadTiles.
     */
    private static int threadPriority = Thread.NORM_PRIORITY;
    /**
     * Volatile so that an extraction running on an older thread sees the reference replaced by a
     * newer download.
     */
    private static volatile Thread downloadThread;
    private static boolean busy = false;
    /**
     * Gates checkForUpdates: when false, no request is made and the listener gets (null, null).
     */
    private static boolean syncEnabled;


    /**
     * Single callback used by both the update check and the download.
     */
    interface TilesUpdateListener
    {
        /**
         * dataTimeStamp is set only once a download answered 200; sdkError is null when nothing
         * failed, including the offline, sync-off and 304 cases.
         */
        void onPreTilesUpdate( String dataTimeStamp, SdkError sdkError );
    }


    static void setSyncEnabled( boolean enabled )
    {
        syncEnabled = enabled;
    }


    static void checkForUpdates( TilesUpdateListener listener )
    {
        if ( NetworkUtils.isOnline() && syncEnabled )
        {
            String url = "https://api.tiles-service.example/sync/tiles?solutionId={solutionId}&v=2";
            UrlTemplate urlTemplate = new UrlTemplate( url );
            HashMap<String, String> templateValues = new HashMap<>();
            // The API key fills the solutionId placeholder of the template.
            templateValues.put( "solutionId", SdkController.getApiKeyInternal() );

            String preparedUrl = urlTemplate.generate( templateValues );

            TilesResponseHandler tilesResponseHandler = new TilesResponseHandler( listener );

            tilesResponseHandler.readUrl( preparedUrl, OfflineModeHelper.readTimestampFromPrefs() );
        }
        else
        {
            if ( listener != null )
            {
                listener.onPreTilesUpdate( null, null );
            }
        }
    }


    static void downloadTiles( String downloadUrl, TilesUpdateListener updateListener )
    {
        busy = false;
        Context applicationContext = SdkController.getApplicationContext();
        if ( applicationContext != null )
        {

            FileCache fc = new FileCache( applicationContext );

            // Only a live, not-yet-interrupted earlier download is interrupted; its extraction
            // then stops before its next zip entry and reports error 2006.
            if ( downloadThread != null && downloadThread.isAlive() && !downloadThread.isInterrupted() )
            {
                downloadThread.interrupt();
            }


            // Assigning the static reference before start makes any older extraction see itself as
            // superseded.
            downloadThread = new Thread(() -> runDownload( downloadUrl, updateListener, fc ) );
            downloadThread.setPriority( threadPriority );
            downloadThread.start();

        }
        else
        {
            if ( updateListener != null )
            {
                // Without an application context no FileCache can be built, so error 2007 is
                // reported and no thread starts.
                updateListener.onPreTilesUpdate( null, new SdkError( 2007 ) );
            }
        }
    }


    private static void runDownload( String downloadUrl, TilesUpdateListener updateListener, FileCache fc )
    {
        UrlReader ur = new UrlReader();
        try
        {
            final File newFile = File.createTempFile( "newtiles", "zip" );
            // The running thread is captured so that extractTiles, called from the reader's
            // callback, can compare it with downloadThread.
            final Thread download = Thread.currentThread();
            ur.readUrl( downloadUrl, null, newFile, ( result, returnCode ) -> extractTiles( updateListener, newFile, fc, result, returnCode, download ) );
        }
        catch ( IOException e )
        {
            if ( Logger.isDebugMode() )
            {
                Logger.LogE( TAG, "downloadAndExtractTiles: " + e.getMessage() );
            }
            if ( updateListener != null )
            {
                // Failure to create the temporary file is reported as error 2005.
                updateListener.onPreTilesUpdate( null, new SdkError( 2005 ) );
            }
        }
    }




    /**
     * Runs on the reader's thread. The extraction stops once its download is interrupted or a
     * newer download has taken its place.
     */
    private static void extractTiles( TilesUpdateListener updateListener, File newFile, FileCache fc, String result, int returnCode, Thread download )
    {
        if ( returnCode == 200 )
        {
            // Used twice: divided by 1000 to give whole seconds for HttpDateUtils.formatDate, and
            // subtracted at the end to log the extraction time.
            long newDownloadedTime = System.currentTimeMillis();


            // The listener learns the new data time before extraction begins, so an error callback
            // may still follow this one.
            if( updateListener != null )    updateListener.onPreTilesUpdate( HttpDateUtils.formatDate( newDownloadedTime / 1000 ), null );

            if ( Logger.isDebugMode() )
            {
                Logger.Log( TAG, "downloadAndExtractTiles - Downloaded new tile data: " + newFile.length() + " bytes" );
            }

            // Stays true until an error has been reported, so a delete failure in finally cannot
            // add a second error.
            boolean noCallbackYet = true;

            try {
                // With an empty archive the loop never runs, so this first check alone decides
                // whether 2006 is reported.
                boolean interrupted = download != downloadThread || download.isInterrupted();

                FileInputStream is = new FileInputStream( newFile );

                ZipInputStream zis = new ZipInputStream( is );
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    // Checked before each entry; entries already written stay in the cache when
                    // extraction stops.
                    interrupted = download != downloadThread || download.isInterrupted();
                    if (interrupted) {
                        break;
                    }

                    String path = ze.getName();
                    // Entries whose names are absolute or contain a ".." segment are skipped
                    // rather than written.
                    if ( !isRelativeWithinBase( path ) ) {
                        continue;
                    }

                    // A zip written as a stream gives no size in the local header (-1): such an
                    // entry is read to its end, after which the entry holds its size.
                    boolean sizeUnknown = ze.getSize() < 0;
                    // For a known size, the array is allocated at that size and filled by the loop
                    // below.
                    byte[] content = sizeUnknown ? readToEnd( zis ) : new byte[(int) ze.getSize()];

                    // Zero skips the loop when readToEnd has already filled the array.
                    int leftToRead = sizeUnknown ? 0 : content.length;
                    int readPos = 0;

                    // read may return fewer bytes than asked, so it repeats until the declared
                    // size is filled; for example, 10000 bytes may arrive as 8192 and then 1808.
                    while (leftToRead > 0) {
                        int readBytes = zis.read(content, readPos, leftToRead);
                        leftToRead -= readBytes;
                        readPos += readBytes;
                    }

                    fc.writeFile(path, content);
                    // The entry's stored time becomes the cached file's modification time.
                    fc.setFileModified(path, ze.getTime());
                }

                if (interrupted && updateListener != null) {
                    noCallbackYet = false;
                    updateListener.onPreTilesUpdate(null, new SdkError(2006));
                }

            }catch ( IOException e )
            {
                if ( Logger.isDebugMode() )
                {
                    Logger.LogI( TAG, "downloadAndExtractTiles - Offline data extraction IOException: " + e + "ms" );
                }
                if ( updateListener != null )
                {
                    noCallbackYet = false;
                    // Any read or write failure during extraction is reported as 2001.
                    updateListener.onPreTilesUpdate( null, new SdkError( 2001 ) );
                }
            }
            finally
            {
                // The temporary file is removed whatever the outcome of the extraction
                try
                {
                    newFile.delete();
                }
                catch ( SecurityException se )
                {
                    if ( Logger.isDebugMode() )
                    {
                        Logger.LogI( TAG, "downloadAndExtractTiles - Offline data extraction SecurityException: " + se + "ms" );
                    }
                    // 2002 is sent only if no other error was reported for this download.
                    if ( noCallbackYet && updateListener != null )
                    {
                        updateListener.onPreTilesUpdate( null, new SdkError( 2002 ) );
                    }
                }
            }

            if ( Logger.isDebugMode() )
            {
                Logger.LogI( TAG, "downloadAndExtractTiles - Offline data extraction done. Took: " + (System.currentTimeMillis() - newDownloadedTime) + "ms" );
            }
        }
        else
        {
            if ( updateListener != null )
            {
                // 304 means nothing newer is available, so both values are null; any other non-200
                // code is error 2004.
                updateListener.onPreTilesUpdate( null, ( returnCode == 304 ) ? null : new SdkError( 2004 ) );
            }
        }
    }


    private static byte[] readToEnd( ZipInputStream zis ) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads stop at the end of the current entry, because ZipInputStream treats each entry as
        // its own stream.
        FloorTileProvider.copyStream( zis, out );
        return out.toByteArray();
    }


    private static boolean isRelativeWithinBase( String name )
    {
        // Rejects null, names starting with a slash or backslash, and any name that File treats as
        // absolute on this platform.
        if ( name == null || name.startsWith( "/" ) || name.startsWith( "\\" ) || new File( name ).isAbsolute() )
        {
            return false;
        }
        // Splits on both separators; "tiles/../x.png" fails, while "tiles/..x.png" passes, since
        // only an exact ".." segment counts.
        for ( String segment : name.split( "[/\\\\]" ) )
        {
            if ( segment.equals( ".." ) )
            {
                return false;
            }
        }
        return true;
    }


    static TileSource parseTilesInfo( String result )
    {
        // Empty input yields null instead of a parse attempt.
        if ( EmptinessUtils.isEmpty( result ) )
        {
            return null;
        }
        Gson gson = new GsonBuilder().create();
        return gson.fromJson( result, new TypeToken<TileSource>()
        {
        }.getType() );
    }


    /**
     * Has an empty body, so calling it has no effect.
     */
    static void initialize()
    {
    }
}
