/*
 * Plain link record whose three string fields default to empty, never null.
 */
package com.google.cloud.next.result

data class Link(
        val source: String = "",
        val type: String = "",
        val url: String = "")
