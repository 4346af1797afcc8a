/*
 * Displays a row of letters for an alphabet scroller in a RecyclerView, highlighting active
 * letters and reporting taps. Lists arrive through the inherited setItems, the diff callback
 * decides which rows rebind, and each bound row forwards its clicks to the OnLetterClickListener
 * given to the constructor.
 */
package com.google.cloud.next.ui.alphabet

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.common.view.AlphabetScroller.AlphabetScrollerListItem

class AlphabetScrollerAdapter(private val listener: OnLetterClickListener) 
    : BaseDiffAdapter<AlphabetScrollerListItem, AlphabetScrollerAdapter.LetterViewHolder>(
        AlphabetScrollerAdapter.ListItemDiffCallback()
    ) {

    override fun onBindViewHolder(holder: LetterViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LetterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_alphabet_scroller_letter, parent, false)
        return LetterViewHolder(view)
    }

    inner class LetterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val letterTextView = view.findViewById<TextView>(ViewIds.tv_letter)

        /**
         * Colour and typeface both follow isActive: an active letter is drawn bold in the selected
         * colour, and every other letter uses the plain colour and the default typeface.
         */
        fun bind(item: AlphabetScrollerListItem, position: Int) {
            letterTextView.text = item.letter
            letterTextView.setTextColor(
                if (item.isActive) {
                    ContextCompat.getColor(letterTextView.context, R.color.alphabet_scroller_letter_selected_color)
                }
                else ContextCompat.getColor(letterTextView.context, R.color.alphabet_scroller_letter_color)
            )
            letterTextView.typeface = if (item.isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            // Each bind replaces any earlier listener. The reported adapter position is the one
            // captured at this bind, sent together with the item's own position to scroll to.
            letterTextView.setOnClickListener {
                listener.onLetterClick(item.position, position)
            }
        }
    }

    class ListItemDiffCallback : DiffUtil.ItemCallback<AlphabetScrollerListItem>() {
        /**
         * Full equality decides identity, so a row counts as the same item only when every field
         * matches. areContentsTheSame then compares only the letter.
         */
        override fun areItemsTheSame(
            oldItem: AlphabetScrollerListItem, 
            newItem: AlphabetScrollerListItem
        ) = oldItem == newItem

        override fun areContentsTheSame(
            oldItem: AlphabetScrollerListItem, 
            newItem: AlphabetScrollerListItem
        ) = oldItem.letter == newItem.letter
    }

    interface OnLetterClickListener {
        fun onLetterClick(scrollPosition: Int, adapterPosition: Int) 
    }

}
