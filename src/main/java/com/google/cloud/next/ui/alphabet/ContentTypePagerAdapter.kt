package com.google.cloud.next.ui.alphabet

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.google.cloud.next.tabs.AppTab

/**
 * Pager adapter showing one page per content type.
 *
 * Invoke [setContentTypes] to change what content types should be displayed but note that this
 * might trigger a repaint of the whole view.
 */
class ContentTypePagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Content types currently displayed.
     */
    private var contentTypeList: List<AppTab> = listOf()

    /**
     * Remove all content types and immediately repaint this view.
     */
    private fun clearContentTypes() {
        contentTypeList = listOf()
        notifyDataSetChanged()
    }

    override fun getCount() = contentTypes.size

    override fun getItem(position: Int) =
        contentTypes[position].createFragment()

    /**
     * The id is the title's hash, so a fragment follows its tab title rather than its index; tabs
     * with equal titles share an id.
     */
    override fun getItemId(position: Int) =
        contentTypes[position].resolveTitle(context).hashCode().toLong()

    override fun getPageTitle(position: Int) =
        contentTypes[position].resolveTitle(context)

    /**
     * Get the list of content types which are displayed.
     *
     * Change the content types using [setContentTypes].
     */
    val contentTypes get() = contentTypeList

    /**
     * Set the list of content types which should be displayed.
     *
     * This might trigger a repaint of the whole view. Otherwise, there are no side effects, for
     * example if only the order of content types changes.
     */
    fun setContentTypes(newContentTypes: List<AppTab>) {
        // Compared as sets, ignoring order and duplicates: a reorder alone changes nothing and the
        // old order stays on screen.
        if (!newContentTypes.containsAll(contentTypes) || !contentTypes.containsAll(newContentTypes)) {
            // Notifies with zero pages first, so the pager drops every existing page before the
            // new list arrives.
            clearContentTypes()
            contentTypeList = newContentTypes
            notifyDataSetChanged()
        }
    }

    /**
     * Every page reports POSITION_NONE, so notifyDataSetChanged destroys and recreates all pages
     * instead of keeping them.
     */
    override fun getItemPosition(obj: Any) = PagerAdapter.POSITION_NONE
}
