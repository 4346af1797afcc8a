/*
 * Handles the answer to the tile-sync request. On HTTP 200 it parses the tile source description
 * and hands its download URL to TilesUpdater.downloadTiles; on any other outcome it reports once
 * through the TilesUpdateListener given at construction, if there is one. Every path except a
 * started download ends with an onPreTilesUpdate call that carries a null timestamp.
 */
package com.quadarix.mapssdk;

import android.text.TextUtils;

import com.quadarix.mapssdk.error.SdkError;

/**
 * Response handler for the Offline data update feature
 */

final class TilesResponseHandler extends UrlReader
{
    final TilesUpdater.TilesUpdateListener callback;


    TilesResponseHandler( TilesUpdater.TilesUpdateListener cb )
    {
        super();
        callback = cb;
    }


    @Override
    public final void onResult( String responseText, int resultCode )
    {
        TilesUpdater.TilesUpdateListener updateListener;
        SdkError error = null;

        if ( resultCode == 200 )
        {
            TileSource tilesInfo = TilesUpdater.parseTilesInfo( responseText );
            if ( tilesInfo != null )
            {
                String downloadUrl = tilesInfo.tileUrl;
                if ( !TextUtils.isEmpty( downloadUrl ) )
                {
                    // Handle new data update
                    TilesUpdater.downloadTiles( downloadUrl, callback );
                    // The listener is not called here, because the download path reports through
                    // it later.
                    return;
                }
                else
                {
                    updateListener = callback;
                    if ( updateListener != null )
                    {
                        updateListener.onPreTilesUpdate( null, new SdkError( 2010 ) );
                    }
                }
            }
            else
            {
                updateListener = callback;
                if ( updateListener != null )
                {
                    updateListener.onPreTilesUpdate( null, new SdkError( 2010 ) );
                }
            }
            return;
        }

        if ( callback != null )
        {
            switch ( resultCode )
            {
                // Error stays null, so the listener receives (null, null), the same signal
                // TilesUpdater sends when no check was made.
                case 304:
                    // document not modified - not an error
                    break;

                case 403:
                    // An HTTP 403 is signalled to SdkController as well as to the listener.
                    SdkController.notifyApiKeyInvalid();
                    error = new SdkError( 100, 403 );
                    break;

                default:
                    error = new SdkError( 2009, resultCode );
                    break;
            }
            callback.onPreTilesUpdate( null, error );
        }
    }

}
