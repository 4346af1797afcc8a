package com.google.cloud.next.map.ui

import e.d.v.j_2

internal object NonEmptyStringFilter : j_2<String, Boolean> {

    override fun apply(it: String) = it.isNotEmpty()

}
