/*
 * Holds a caller-supplied message list; the getter returns that same list, not a copy.
 */
package com.quadarix.mapssdk;

import java.util.List;

public class PushMessages implements Tagged {

    private final List<Object> pushMessages;

    public PushMessages( List<Object> messages ) {
        pushMessages = messages;

    }

    public List<Object> getPushMessages() {
        return pushMessages;
    }
}
