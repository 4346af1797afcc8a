/*
 * Shows a list of dates in a spinner, formatting each one as a long date string after truncating
 * it to the start of its day. The closed spinner and its dropdown inflate different layouts and
 * use separate holder classes, each kept in its row view's tag. A recycled view is therefore
 * rebound through its stored holder rather than inflated again.
 */
package com.google.cloud.next.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.cloud.next.R
import com.google.cloud.next.util.formatDateLong
import com.google.cloud.next.util.toDateAtStartOfDay
import java.util.Date

class DateSelectorArrayAdapter(context: Context, resource: Int, dates: List<Date>) : ArrayAdapter<Date>(
    context,
    resource,
    dates
) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Builds one dropdown row from the platform's spinner dropdown layout. On reuse, the tag cast
     * assumes convertView was created by this method, because getView stores a different holder
     * type.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val content = getItem(position)

        var view: View? = convertView

        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false)
            view.tag = DateDropdownViewHolder(view).also { holder ->
                holder.bind(content)
            }
        } else {
            val holder = view.tag as DateDropdownViewHolder

            holder.bind(content)
        }

        return view!!
    }

    /**
     * Builds the collapsed spinner view from the app's own layout, using the same inflate-or-reuse
     * path as the dropdown.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val content = getItem(position)

        var view: View? = convertView

        if (view == null) {

            view = inflater.inflate(R.layout.spinner_default_view, parent, false)
            view.tag = DateViewHolder(view).also { holder ->
                holder.bind(content)
            }
        } else {
            val holder = view.tag as DateViewHolder
            holder.bind(content)
        }

        return view!!
    }

    private class DateViewHolder constructor(view: View) {

        private val textView: TextView

        init {
            textView = view.findViewById(R.id.spinner_text)
        }

        /**
         * getItem can return null, and a null date sets the text to an empty string, so a recycled
         * row never keeps the previous date.
         */
        fun bind(date: Date?) {
            textView.text = date?.toDateAtStartOfDay()?.let { it.formatDateLong() } ?: ""
        }
    }

    private class DateDropdownViewHolder constructor(view: View) {
        private val textView: TextView

        init {
            textView = view.findViewById(android.R.id.text1)
        }

        fun bind(date: Date?) {
            textView.text = date?.toDateAtStartOfDay()?.let { it.formatDateLong() } ?: ""
        }
    }
}
