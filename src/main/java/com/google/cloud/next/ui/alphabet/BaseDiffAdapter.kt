package com.google.cloud.next.ui.alphabet

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Shared base so adapters get ListAdapter's diffing from a supplied ItemCallback.
 */
abstract class BaseDiffAdapter<T : Any, VH : RecyclerView.ViewHolder>(callback: DiffUtil.ItemCallback<T>)
    : ListAdapter<T, VH>(callback) {
    /**
     * Hands [items] to the differ; the list shown changes once the diff is done.
     */
    fun setItems(items: List<T>) = submitList(items)
}
