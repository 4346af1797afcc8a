/*
 * Sealed base for content sources, each exposing a message resource.
 */
package com.google.cloud.next.appbar

sealed class ContentSource {
  abstract val messageResource: MessageResource
}
