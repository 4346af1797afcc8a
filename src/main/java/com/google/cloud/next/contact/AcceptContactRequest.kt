package com.google.cloud.next.contact

import c.a.f.x.c_2

/**
 * A Data Transfer Object for accepting contact requests.
 */
data class AcceptContactRequest(
        @c_2("event") val event: String = "",
        @c_2("user") val user: String = ""
)
