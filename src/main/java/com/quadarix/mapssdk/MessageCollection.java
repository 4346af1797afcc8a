package com.quadarix.mapssdk;

/**
 * Result type of SdkController.getMessages(). Messages are not supported, so none is ever made.
 */
public class MessageCollection {
}
