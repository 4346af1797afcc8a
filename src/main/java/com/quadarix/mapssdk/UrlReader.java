/*
 * Performs HTTP GET requests on a background thread and hands the body text, or a file written
 * from it, to a RequestResultListener together with a status code. Each readUrl call interrupts
 * the previous request thread and starts a new one. fetchAndDeliver only works and delivers while
 * its thread is still the current, uninterrupted requestThread, so only the latest request
 * reports. Every request rewrites the default host to the session's base URL and adds version,
 * gzip and session-token headers. Failures are mapped to codes such as 400, 304 or 404, kept in
 * the per-instance status field. The static session and base URL are shared by all instances.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

public class UrlReader implements RequestResultListener
{
    /**
     * Host prefix that both fetch paths replace with the session's base URL, and the fallback from
     * getBaseUrl when no session is set.
     */
    public static final String DEFAULT_URL = "https://api.quadarix.com";

    static final String TAG = UrlReader.class.getSimpleName();

    protected static final int RETRY_TIMES = 1;
    protected static final int RETRY_DELAY_IN_MS = 1000;

    /**
     * Sent in the SDK version header of every request.
     */
    private final String sdkVersion = "Android/2.1.2";

    /**
     * Fair lock, granted to the longest-waiting thread, taken by setSession while it replaces the
     * shared session and base URL.
     */
    private static final Lock lock = new ReentrantLock( true );
    /**
     * Shared by every instance; its source payload, when present, is sent as the session token
     * header.
     */
    private static QueryKey session;
    /**
     * Stays null until setSession runs; it then holds session.keys[0].
     */
    private static String    baseUrl;

    /**
     * Volatile so that a newer readUrl's assignment is seen by a running request thread when it
     * checks whether it is still current.
     */
    private volatile Thread requestThread;
    boolean        ready     = true;
    private static boolean enabled   = true;
    /**
     * Used for both the connect and the read timeout of each request.
     */
    private        int     timeoutMs = 10000; // 10 sec
    /**
     * Starts at -1 and is then overwritten by every request, synchronous or not, with the HTTP
     * code or a mapped error code.
     */
    private        int     status    = -1;

    static int                    instanceCount;

    public UrlReader() {}
    public UrlReader( int timeoutMs ) { this.timeoutMs = timeoutMs; }

    @Override
    protected void finalize() throws Throwable { super.finalize(); }

    /**
     * Switches the session and base URL for all instances at once. session must be non-null with
     * at least one key, because keys[0] becomes the host for later requests.
     */
    static void setSession( QueryKey session ) {
        lock.lock();
        UrlReader.session = session;
        baseUrl           = session.keys[0];
        lock.unlock();
    }

    /**
     * Falling back to DEFAULT_URL makes the host rewrite a no-op before any session exists.
     */
    static String getBaseUrl() {
        if ( baseUrl != null ) {
            return baseUrl;
        }
        return DEFAULT_URL;
    }

    // Reads the url content (or downloads it into cacheFile) and hands it, together with the status code, to the callback.
    private synchronized void fetchAndDeliver( File cacheFile, String urlString, String lastModified, RequestResultListener callback ) {
        // A request that a newer readUrl replaced while this thread waited for the monitor exits
        // without touching status or calling back.
        if ( !isCurrentRequest() ) {
            return;
        }
        String result = null;
        try {
            // In file mode result stays null, so the callback gets null and only the status (200,
            // 304, 404, 400 or a server code) tells the outcome.
            if ( cacheFile == null ) {
                result = fetchText( urlString, lastModified );
            }
            else {
                status = downloadToFile( urlString, lastModified, cacheFile );
            }
        }
        catch ( Exception error ) { // Do not propagate error to caller, and just return null
            if ( Logger.isDebugMode() ) {
                Logger.Log( TAG, "Error reading from: " + urlString + " Exception: " + error.toString() );
            }
            // Any exception that escapes either fetch, such as a runtime one, is reported as 500
            // with a null result.
            status = 500;
        }

        // This is checked again because a readUrl or cancelRequest during the fetch makes this
        // result stale; status has still been updated by then.
        if ( callback != null && isCurrentRequest() ) {
            callback.onResult( result, status );
        }
    }

    /**
     * Both parts are needed: readUrl replaces requestThread, while cancelRequest only interrupts
     * it.
     */
    private boolean isCurrentRequest() {
        return Thread.currentThread() == requestThread && !Thread.currentThread().isInterrupted();
    }

    /**
     * Returns null instead of throwing when the URL is not a syntactically valid URI, such as one
     * with a space, so callers can rebuild it.
     */
    private static URI toUriOrNull( URL url ) {
        try {
            return url.toURI();
        }
        catch ( URISyntaxException error ) {
            return null;
        }
    }

    /**
     * The interrupt makes isCurrentRequest false on that thread, so its callback is skipped;
     * requestThread still points at it.
     */
    public void cancelRequest() {
        if ( requestThread != null && requestThread.isAlive() ) {
            requestThread.interrupt();
        }
    }

    /**
     * Returns -1 before any request has finished, and afterwards the code of the most recent
     * request, which may be set from the background thread.
     */
    public int getStatus() { return status; }
    public void readUrl( String urlString ) {
        // Results go to this instance's onResult, which discards them, so only getStatus shows the
        // outcome.
        readUrl( urlString, null );
    }

    public String readUrlSync( String urlString ) {
        // Runs on the caller's thread without the requestThread checks. It returns "" on failure
        // and updates status like the async path.
        return fetchText( urlString, null );
    }
    public void readUrl( String urlString, String lastModified ) {
        // This instance acts as the listener.
        readUrl( urlString, lastModified, this );
    }

    public void readUrl( String urlString, String lastModified, RequestResultListener callback ) {
        // A null cache file selects text mode.
        readUrl( urlString, lastModified, null, callback );
    }

    public void readUrl( String urlString, String lastModified, File cacheFile, RequestResultListener callback ) {
        // Ensure old thread is interrupted
        if ( requestThread != null && requestThread.isAlive() ) {
            requestThread.interrupt();
        }

        // requestThread is assigned before start(), so the new thread sees itself as current when
        // fetchAndDeliver checks.
        requestThread = new Thread(() -> fetchAndDeliver(cacheFile, urlString, lastModified, callback));
        requestThread.start();
    }

    @Override
    public void onResult( String s, int status ) {
        // Do nothing!
    }

    /**
     * Returns the status it also stores. That is 200 after the body is written, 404 if writing
     * fails, 304 when not modified, 400 for a bad URL or connection or read errors, and otherwise
     * the server's code with the file left untouched.
     */
    private int downloadToFile( String urlString, String lastModified, File cacheFile ) {
        String     baseUrl    = getBaseUrl();
        URL        connectUrl = null;

        try {
            // Every occurrence of DEFAULT_URL in urlString is rewritten to the current base URL,
            // so callers may build URLs against the default host.
            connectUrl = new URL( urlString.replaceAll( DEFAULT_URL, baseUrl ) );
            // A URL that is not already a valid URI is rebuilt through the multi-argument URI
            // constructor, which percent-encodes characters a URL may not hold, e.g. "a b" becomes
            // "a%20b"; toASCIIString also encodes non-ASCII ones.
            URI parsedUri = toUriOrNull( connectUrl );
            connectUrl = new URL( ( parsedUri != null ? parsedUri : new URI(
                    connectUrl.getProtocol(),
                    connectUrl.getUserInfo(),
                    connectUrl.getHost(),
                    connectUrl.getPort(),
                    connectUrl.getPath(),
                    connectUrl.getQuery(),
                    connectUrl.getRef() ) ).toASCIIString() );
        } catch ( IOException | URISyntaxException error ) {

            if ( Logger.isDebugMode() ) {
                // connectUrl is still null here if the first URL construction failed, so the
                // message then shows null.
                Logger.LogE( TAG, "Error: Unable to open a connection to " + connectUrl + "\n" + error );
            }

            // raise the "BAD URL" flag.
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            // Returns before any connection is opened.
            return status;
        }

        HttpURLConnection request = null;

        try {
            // instrument wraps the connection for Firebase Performance tracing. A non-HTTP URL
            // fails the cast with a runtime exception, which fetchAndDeliver reports as 500.
            request = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connectUrl.openConnection());

            // Set timeouts
            request.setConnectTimeout(timeoutMs);
            // A timeout surfaces as an IOException in the inner catch and ends as 400.
            request.setReadTimeout(timeoutMs);

            request.addRequestProperty("QuadaRix-SDK-Version", sdkVersion);

            // Content encoding request
            request.addRequestProperty( "Accept-Encoding", "gzip" );

            // Session token
            if ( session != null && session.source != null ) {
                // Downloads send the token as X-Session-Token, while fetchText sends it as
                // QuadaRix-Session-Token.
                request.addRequestProperty( "X-Session-Token", session.source.payload );
            }
            // Last Modified
            if ( !TextUtils.isEmpty( lastModified ) ) {
                // Lets the server answer 304 when the resource has not changed since that time.
                request.addRequestProperty( "If-Modified-Since", lastModified );
            }

            final long start = System.currentTimeMillis();

            try {
                // The request is actually sent here; connect failures also throw here and land in
                // the inner catch.
                status = request.getResponseCode();

                // Only a 200 response writes the file; any other code, including a 304 returned
                // normally, is passed back unchanged.
                if ( status == HttpURLConnection.HTTP_OK ) {
                    InputStream      is  = new BufferedInputStream( request.getInputStream() );
                    String           enc = request.getHeaderField( "Content-Encoding" );
                    // Since Accept-Encoding was set by hand, the body is decompressed here when
                    // Content-Encoding mentions gzip in any letter case.
                    InputStream      decompressedInputStream =
                            enc != null && enc.toLowerCase( Locale.ROOT ).contains( "gzip" )
                                    ? new GZIPInputStream( is )
                                    : is;
                    if ( !writeToFile( decompressedInputStream, cacheFile ) ) {
                        // The server answered 200, but the file could not be written, so the
                        // result is reported as 404.
                        status = HttpURLConnection.HTTP_NOT_FOUND;
                    }
                }
            }
            catch ( IOException error ) {
                // Not modified is detected from the exception message
                String message = error.getMessage();
                // A 304 that arrives as an exception message is returned at once, skipping the
                // error log below.
                if ( message != null && message.contains( "304 Not Modified" ) ) {
                    // Not modified, abort request and return
                    status = HttpURLConnection.HTTP_NOT_MODIFIED;
                    return status;
                }
                // Any other read failure, for example a timeout, becomes 400.
                status = HttpURLConnection.HTTP_BAD_REQUEST;
            }

            if ( request != null ) { // non-null
                request.disconnect();
            }

            // Codes of 400 and above, including the 404 for a failed write, are logged in debug
            // mode.
            if ( Logger.isDebugMode() && status >= 400 ) {
                String urlString2 = connectUrl.toString();
                Logger.LogE( TAG, "Got an error (" + status + ") when loading: " + urlString2 );
            }
        }
        catch ( IOException error )
        {
            // Error of some kind opening connection ... in any case output it to log so we can see what happened.
            if ( Logger.isDebugMode() ) {
                // Reached when openConnection itself fails; the result is 400.
                Logger.LogE( TAG, "Error: Unable to open a connection to " + connectUrl + "\n" + error );
            }

            // raise the "BAD URL" flag.
            status = HttpURLConnection.HTTP_BAD_REQUEST;
        }
        return status;
    }

    /**
     * Returns the body text, or "" on any failure, and sets status as it goes. A non-200 code
     * returned normally also yields "" while status keeps that code; for example, a 404 reply
     * gives status 404 and "". Apart from the session header name, the request setup matches
     * downloadToFile.
     */
    private String fetchText( String urlString, String lastModified ) {
        String result  = "";
        String baseUrl = getBaseUrl();
        URL    connectUrl = null;

        try {
            // The same host rewrite and URI rebuild as in downloadToFile.
            connectUrl = new URL(urlString.replaceAll(DEFAULT_URL, baseUrl));

            URI parsedUri = toUriOrNull( connectUrl );
            connectUrl = new URL(
                    ( parsedUri != null ? parsedUri : new URI(
                            connectUrl.getProtocol(),
                            connectUrl.getUserInfo(),
                            connectUrl.getHost(),
                            connectUrl.getPort(),
                            connectUrl.getPath(),
                            connectUrl.getQuery(),
                            connectUrl.getRef()
                    ) ).toASCIIString()
            );
        }
        catch ( IOException | URISyntaxException error ) {

            if ( Logger.isDebugMode() ) {
                Logger.LogE( TAG, "Error: Unable to open a connection to " + connectUrl + "\n" + error );
            }

            // raise the "BAD URL" flag.
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            // A malformed URL gives "" with status 400 and no connection.
            return "";
        }

        HttpURLConnection request = null;

        try {
            // The same tracing wrapper and HTTP cast as in downloadToFile.
            request = (HttpURLConnection) FirebasePerfUrlConnection.instrument(connectUrl.openConnection());

            // Set timeouts
            request.setConnectTimeout( timeoutMs );
            request.setReadTimeout( timeoutMs );

            request.addRequestProperty( "QuadaRix-SDK-Version", sdkVersion );

            // Content encoding request
            request.addRequestProperty( "Accept-Encoding", "gzip" );

            // Session token
            if ( session != null && session.source != null ) {
                request.addRequestProperty( "QuadaRix-Session-Token", session.source.payload );
            }

            // Last Modified
            if ( !TextUtils.isEmpty( lastModified ) ) {
                request.addRequestProperty( "If-Modified-Since", lastModified );
            }

            final long start = System.currentTimeMillis();

            try {
                // Starting at "" means a non-200 response leaves result empty without being
                // treated as a read error.
                String readText = "";
                status = request.getResponseCode();

                if ( status == HttpURLConnection.HTTP_OK ) {
                    InputStream is  = new BufferedInputStream( request.getInputStream() );
                    String      enc = request.getHeaderField( "Content-Encoding" );
                    // gzip bodies are unpacked before decoding to text, since the gzip header was
                    // requested by hand.
                    readText = readStream( enc != null && enc.toLowerCase( Locale.ROOT ).contains( "gzip" )
                            ? new GZIPInputStream( is )
                            : is
                    );
                }

                // readStream yields null on a read error; that is turned into "" with status 400.
                if ( readText != null ) {
                    result = readText;
                }
                else {
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                }
            }
            catch ( IOException error ) {
                String message = error.getMessage();
                if ( Logger.isDebugMode() ) {
                    Logger.LogW( TAG, "Failed to read from " + connectUrl.toString() + "\n" + error.toString() + "\nCurrent timeout: " + timeoutMs );
                }
                // Every branch returns ""; status becomes 304 when not modified, otherwise 400.
                if ( message != null && message.contains( "timeout" ) ) {
                    // Abort request and return
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    result = "";
                }
                else if ( message != null && message.contains( "304 Not Modified" ) ) {
                    // Not modified, abort request and return
                    status = HttpURLConnection.HTTP_NOT_MODIFIED;
                    result = "";
                }
                else {
                    status = HttpURLConnection.HTTP_BAD_REQUEST;
                    result = "";
                }

            }
            finally {
                if ( request != null ) { // non-null
                    // The outer finally calls disconnect again on the same connection.
                    request.disconnect();
                }
            }

            // Only logged in debug mode; 304 falls below the threshold and is not logged.
            if ( Logger.isDebugMode() && status >= 400 ) {
                String urlString2 = connectUrl.toString();
                Logger.Log(TAG, "Got an error (" + status + ") when loading: " + urlString2);
            }
        }
        catch ( IOException error ) {
            // Error of some kind opening connection ... in any case output it to log so we can see what happened.
            if ( Logger.isDebugMode() ) {
                Logger.LogE(TAG, "Error: Unable to open a connection to " + connectUrl + "\n" + error);
            }

            // raise the "BAD URL" flag.
            status = HttpURLConnection.HTTP_BAD_REQUEST;
        }
        finally {   // Lets be sure to always disconnect
            if ( request != null ) {
                request.disconnect();
            }
        }

        return result;
    }

    /**
     * Read input stream into string
     */
    private static String readStream( InputStream stream ) {
        // Decodes with the platform default charset and joins the lines without separators, since
        // readLine drops terminators, so "a\nb" becomes "ab". Returns null on an IOException.
        String         result    = null;
        BufferedReader reader    = null;

        try {
            // available() only sizes the initial buffer; 0 works too.
            StringBuilder text = new StringBuilder( stream.available() );
            reader = new BufferedReader( new InputStreamReader(stream ), 8192);
            String str;
            while ((str = reader.readLine()) != null)
            {
                text.append(str);
            }
            // The stream is closed only when reading succeeds.
            stream.close();
            result = text.toString();
        }
        catch ( IOException error ) {
        }

        return result;
    }

    // Write the incoming byte stream to a file, buffered with 8K bytes
    private static boolean writeToFile( InputStream is, File file ) {
        try {
            BufferedInputStream bufferedIS = new BufferedInputStream( is, 8192 );

            if ( file.exists() ) {
                file.delete();
            }
            file.createNewFile();

            FileOutputStream fos    = new FileOutputStream( file );
            byte[]           buffer = new byte[8192];
            int              i;

            while ( ( i = bufferedIS.read( buffer ) ) != -1 ) {
                // Only i bytes are written because the last chunk is usually short; 20000 bytes
                // arrive as 8192, 8192 and 3616.
                fos.write( buffer, 0, i );
            }
            fos.flush();

            fos.close();
            // Closing the buffered wrapper also closes the stream it wraps, here the connection's
            // stream or its gzip wrapper.
            bufferedIS.close();

            return true;
        }
        catch ( Exception error ) {
            return false;
        }
    }

}
