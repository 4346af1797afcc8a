/*
 * Unchecked exception that only carries a message, passed straight to SdkException.
 */
package com.quadarix.mapssdk.error;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ErrorException extends SdkException {

    public ErrorException(String msg) {
        super(msg);
    }
}
