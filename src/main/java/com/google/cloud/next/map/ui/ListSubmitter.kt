/*
 * Forwards a list of floor and Boolean pairs unchanged to the wrapped FloorAdapter's submitList.
 */
package com.google.cloud.next.map.ui

import com.google.cloud.next.di.map.Floor
import com.google.cloud.next.ui.list.FloorAdapter

internal class ListSubmitter(private val adapter: FloorAdapter) {
    fun submitPairs(list: List<Pair<Floor, Boolean>>) = adapter.submitList(list)
}
