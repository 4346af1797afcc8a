/*
 * One section with its header and content items; when the document has no order, order is -1
 * rather than ContentItem's default of 0.
 */
package com.google.cloud.next.experience.content

import com.google.firebase.firestore.PropertyName

data class Section (
        @PropertyName("order")
        val order: Int = -1,

        @PropertyName("title")
        val title: String = "",

        @PropertyName("header")
        val header: Header = Header(),

        @PropertyName("content")
        val content: List<ContentItem> = emptyList()

)
