package com.google.cloud.next.map.ui

import e.d.v.c_2

internal object CaseInsensitiveEqualsPredicate : c_2<String, String> {
    /**
     * The second argument enables ignoreCase, so "Hall" and "hall" are equal.
     */
    override fun a(t1: String, t2: String) = t1.equals(t2, true)

}
