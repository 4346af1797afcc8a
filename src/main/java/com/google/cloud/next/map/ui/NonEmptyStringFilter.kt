/*
 * Function returning true for any string of length greater than zero.
 */
package com.google.cloud.next.map.ui

import io.reactivex.functions.Function

internal object NonEmptyStringFilter : Function<String, Boolean> {

    override fun apply(it: String) = it.isNotEmpty()

}
