/*
 * Four tabs; declaration order fixes ordinals, SESSIONS 0 through FAQ 3.
 */
package com.google.cloud.next.screens

enum class Tab {
    SESSIONS,
    SPEAKERS,
    SPONSORS,
    FAQ
}
