/*
 * Function that lowercases a string with the default locale, through toLowerCase.
 */
package com.google.cloud.next.map.ui

internal object LowercaseMapper : (String) -> String {
    override fun invoke(list: String) = list.toLowerCase()

}
