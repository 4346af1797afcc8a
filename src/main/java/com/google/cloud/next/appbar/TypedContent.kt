package com.google.cloud.next.appbar

/**
 * Interface to define a type of content
 */
interface TypedContent : AppBarAwareViewModel {
    /**
     * Override this to define the type of content being loaded
     */
    val contentType: ContentType
}
