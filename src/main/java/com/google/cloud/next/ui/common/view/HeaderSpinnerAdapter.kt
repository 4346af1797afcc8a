package com.google.cloud.next.ui.common.view

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.SpinnerAdapter
import androidx.annotation.LayoutRes

/**
 * Wraps a [SpinnerAdapter] and adds a disabled header item at the first position.
 *
 * @property adapter Instance of Adapter which should be wrapped.
 * @property layoutResId Layout to be inflated as the selected view for the header position.
 * @property headerLayoutResId Layout to be inflated for spinner header (first view in drop down).
 *                             If null, an empty view is created.
 */
abstract class HeaderSpinnerAdapter(
    protected val adapter: SpinnerAdapter,
    @LayoutRes private val layoutResId: Int,
    @LayoutRes private val headerLayoutResId: Int?,
    private val context: Context
) : SpinnerAdapter, ListAdapter {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The header is added only when the wrapped adapter has items: 3 items give 4, and 0 items
     * give 0.
     */
    override fun getCount() = adapter.count + if (adapter.count != 0) 1 else 0

    override fun hasStableIds() = adapter.hasStableIds()

    override fun areAllItemsEnabled() = false

    /**
     * Position 0 is the header and can never be selected.
     */
    override fun isEnabled(position: Int) = position != 0

    /**
     * Observers go to the wrapped adapter, so its data changes reach the spinner.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) = adapter.registerDataSetObserver(observer)

    override fun unregisterDataSetObserver(observer: DataSetObserver) = adapter.unregisterDataSetObserver(observer)

    override fun getItemViewType(position: Int) = 0

    /**
     * Header and items report one shared view type.
     */
    override fun getViewTypeCount() = 1

    override fun isEmpty() = adapter.isEmpty

    /**
     * The header gets id -1. Every other position shifts down by one before being passed to the
     * wrapped adapter.
     */
    override fun getItemId(position: Int) = if (position < 1) position - 1L else adapter.getItemId(position - 1)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (position == 0) return createDropDownHeader(parent)

        // A null convertView is passed, so a recycled header view is never handed to the wrapped
        // adapter.
        return adapter.getDropDownView(position - 1, null, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        if (position == 0) {
            createSelectedView(parent)
        } else {
            adapter.getView(position - 1, null, parent)
        }

    private fun createSelectedView(parent: ViewGroup?): View {
        return layoutInflater.inflate(layoutResId, parent, false)
    }

    private fun createDropDownHeader(parent: ViewGroup?) = when (headerLayoutResId) {
        // With no header layout, an empty View fills position 0.
        null -> View(context)
        else -> layoutInflater.inflate(headerLayoutResId, parent, false)
    }
}
