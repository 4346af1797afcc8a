/*
 * Receives an asynchronous request's response text and its HTTP status code.
 */
package com.quadarix.mapssdk;

/**
 * Interface containing the callback information from an async request.
 */


interface RequestResultListener
{
    void onResult( String result, int statusCode );
}
