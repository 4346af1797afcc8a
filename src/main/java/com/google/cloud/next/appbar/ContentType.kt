/*
 * Names the two kinds of content a screen can be created for.
 */
package com.google.cloud.next.appbar

enum class ContentType {
    SESSIONS,
    SPEAKERS
}
