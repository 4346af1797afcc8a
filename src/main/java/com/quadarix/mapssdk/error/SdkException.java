/*
 * Unchecked base exception for the SDK whose only state is its message.
 */
package com.quadarix.mapssdk.error;

@SuppressWarnings("WeakerAccess")
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }

}
