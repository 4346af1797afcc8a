package com.google.cloud.next.faq.model

import com.google.firebase.firestore.PropertyName

/**
 * The [data] class which defines the headline option for a particular type of module.
 */
data class FaqModuleOption(
    @PropertyName("option")
    val headline: String = ""
)
