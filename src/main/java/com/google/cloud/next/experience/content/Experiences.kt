/*
 * Root document: an ordered set of sections, empty when the document has none.
 */
package com.google.cloud.next.experience.content

import com.google.firebase.firestore.PropertyName

data class Experiences(
    @PropertyName("sections")
    val sections: List<Section> = emptyList()
)
