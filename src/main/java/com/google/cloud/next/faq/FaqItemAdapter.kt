/*
 * Lists FAQ entries as collapsible rows: tapping a row shows or hides its answer and turns a caret
 * through half a turn. The open state lives in each item's mutable expanded flag, so it persists
 * when a row is rebound after scrolling, and bind rebuilds caret and answer visibility from that
 * flag. setAnalyticsManager must run before the first tap that expands a row, because the lateinit
 * tracker is read there.
 */
package com.google.cloud.next.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.util.setHtml
import com.google.cloud.next.util.setStringifiedHtml

class FaqItemAdapter : BaseDiffAdapter<FaqItemData, FaqItemAdapter.FaqItemViewHolder>(FaqItemDiffCallback()) {
    private lateinit var analyticsManager: AnalyticsTracker
    override fun onBindViewHolder(holder: FaqItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqItemViewHolder {
        return FaqItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_faq_category, parent, false))
    }

    fun setAnalyticsManager(analyticsManager: AnalyticsTracker) {
        this.analyticsManager = analyticsManager
    }

    class FaqItemDiffCallback : DiffUtil.ItemCallback<FaqItemData>() {
        /**
         * Uses full data-class equality, so any changed field, including expanded, makes DiffUtil
         * treat the entry as a different item rather than an updated one.
         */
        override fun areItemsTheSame(oldItem: FaqItemData, newItem: FaqItemData) = oldItem == newItem
        override fun areContentsTheSame(oldItem: FaqItemData, newItem: FaqItemData): Boolean {
            return oldItem == newItem &&
                oldItem.question == newItem.question &&
                oldItem.answer == newItem.answer &&
                oldItem.order == newItem.order
        }
    }

    inner class FaqItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * True while a caret rotation runs; taps during that time are ignored and updateCaret
         * leaves the caret untouched.
         */
        private var isAnimating = false
        private val question: TextView = itemView.findViewById(ViewIds.tv_question)
        private val answer: TextView = itemView.findViewById(ViewIds.tv_answer)
        private val caret: ImageView = itemView.findViewById(ViewIds.iv_faq_caret)
        private fun updateCaret() {
            val item = getItem(adapterPosition)
            if (!isAnimating) {
                // With no animation running, rebinding clears any leftover rotation and shows the
                // drawable for the current state, so a recycled row does not keep a turn from its
                // previous item.
                caret.rotation = 0f
                if (item.expanded) {
                    caret.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_caret_up))
                    answer.visibility = View.VISIBLE
                } else {
                    caret.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_caret_down))
                    answer.visibility = View.GONE
                }
            }
        }

        private fun toggleExpanded() {
            val item = getItem(adapterPosition)
            if (!isAnimating) {
                isAnimating = true
                // Only expanding is tracked. The drawable is not swapped here; the -180 or +180
                // rotation alone turns it over 150 ms, and the answer shows or hides at once
                // rather than after the animation.
                if (!item.expanded) {
                    analyticsManager.trackEvent(AnalyticsTracker.FaqQuestionSelectedEvent(item.question))
                    item.expanded = true
                    caret.animate().setDuration(150)
                        .rotationBy(-180f)
                        .withEndAction {
                            isAnimating = false
                            // The accessibility label switches only when the rotation ends.
                            caret.contentDescription = caret.context.getString(R.string.global_selectComponentCollapse_vo)
                        }
                    answer.visibility = View.VISIBLE
                } else {
                    item.expanded = false
                    caret.animate().setDuration(150)
                        .rotationBy(180f)
                        .withEndAction {
                            isAnimating = false
                            caret.contentDescription = caret.context.getString(R.string.global_selectComponentExpand_vo)
                        }
                    answer.visibility = View.GONE
                }
            }
        }

        fun bind(item: FaqItemData) {
            // Set on every bind; toggleExpanded looks the item up by adapterPosition at tap time,
            // so it acts on whatever entry the holder shows then.
            itemView.setOnClickListener { toggleExpanded() }
            question.setStringifiedHtml(item.question)
            answer.setHtml(item.answer)
            updateCaret()
        }
    }
}
