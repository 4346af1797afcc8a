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
import com.google.cloud.next.model.OfficeHoursTrackData

/**
 * Track array adapter
 * Similar to the subcategory adapter, but extended and customized for
 * track spinners, which contain some extra functionality.
 */
class TrackArrayAdapter(
    context: Context,
    resource: Int,
    tracks: List<OfficeHoursTrackData>
) : ArrayAdapter<OfficeHoursTrackData>(context, resource, tracks) {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Used to display the selected spinner option.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView must carry the ThemeViewHolder tag set below, or the cast throws.
        return if (convertView == null) {
            val view: View = inflater.inflate(R.layout.spinner_item, parent, false)
            ThemeViewHolder(view).apply {
                // A missing item binds an empty track, which is not full and has an empty label.
                bind(getItem(position) ?: OfficeHoursTrackData())
                view.tag = this
            }
            view
        } else {
            (convertView.tag as ThemeViewHolder).bind(getItem(position) ?: OfficeHoursTrackData())
            convertView
        }
    }

    /**
     * Used to display the drop down list item view of a spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled convertView must carry a ThemeDropdownViewHolder tag set below, or the cast
        // throws.
        return if (convertView == null) {
            val view: View = inflater.inflate(
                android.R.layout.simple_spinner_dropdown_item,
                parent,
                false
            )
            ThemeDropdownViewHolder(view).apply {
                // getItem may return null here, and the dropdown holder then shows an empty
                // string.
                bind(getItem(position))
                view.tag = this
            }
            view
        } else {
            (convertView.tag as ThemeDropdownViewHolder).bind(getItem(position))
            convertView
        }
    }

    /**
     * View holder class for track spinners.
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
        fun bind(track: OfficeHoursTrackData) {
            // A full track gets a suffix, so a track labelled "Data" shows as "Data (FULL)".
            if (track.full) {
                textView?.text = "${track.label} (FULL)"
            } else {
                textView?.text = track.label
            }
        }
    }

    /**
     * View holder class for track spinner dropdown views.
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
        fun bind(option: OfficeHoursTrackData?) {
            // A null option is never shown as full; it falls through to an empty string.
            if (option != null && option.full) {
                textView?.text = "${option.label} (FULL)"
            } else {
                textView?.text = option?.label ?: ""
            }
        }
    }
}
