package com.google.cloud.next.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.config.params.OfficeHoursOption

/**
 * Subcategory array adapter.
 */
class SubcategoryArrayAdapter(
    context: Context,
    resource: Int,
    themes: List<OfficeHoursOption>
) : ArrayAdapter<OfficeHoursOption>(context, resource, themes) {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Used to display the selected spinner option.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A missing item falls back to an empty option, so the non-null bind below always gets a
        // value.
        val theme = getItem(position) ?: OfficeHoursOption()
        // A recycled convertView must be one inflated here, because its tag is cast to
        // ThemeViewHolder; a view from getDropDownView would fail that cast.
        return if (convertView == null) {
            val view: View = inflater.inflate(R.layout.spinner_item, parent, false)
            ThemeViewHolder(view).apply {
                bind(theme)
                // The holder kept in the tag lets a recycled view be rebound without another view
                // lookup.
                view.tag = this
            }
            view
        } else {
            (convertView.tag as ThemeViewHolder).bind(theme)
            convertView
        }
    }

    /**
     * Used to display the drop down list item view of a spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A null item is passed on unchanged, and the dropdown holder shows an empty string for
        // it.
        val theme = getItem(position)
        // A recycled convertView must carry a ThemeDropdownViewHolder tag set below, or the cast
        // throws.
        return if (convertView == null) {
            val view: View = inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            )
            ThemeDropdownViewHolder(view).apply {
                bind(theme)
                view.tag = this
            }
            view
        } else {
            (convertView.tag as ThemeDropdownViewHolder).bind(theme)
            convertView
        }
    }

    /**
     * View holder class for subcategory spinners.
     */
    private class ThemeViewHolder(view: View) {

        /**
         * Theme text view
         */
        private var textView: TextView? = view.findViewById(ViewIds.spinner_text)

        /**
         * Displays theme text in the text view.
         */
        @SuppressLint("SetTextI18n")
        fun bind(theme: OfficeHoursOption) {
            // textView is null when the layout has no spinner_text view, and then no text is set.
            textView?.text = theme.label
        }
    }

    /**
     * View holder class for subcategory spinner dropdown views.
     */
    private class ThemeDropdownViewHolder(view: View) {

        /**
         * Theme text view
         */
        private var textView: TextView? = view.findViewById(android.R.id.text1)

        /**
         * Displays theme text in the text view.
         */
        @SuppressLint("SetTextI18n")
        fun bind(theme: OfficeHoursOption?) {
            textView?.text = theme?.label ?: ""
        }
    }
}
