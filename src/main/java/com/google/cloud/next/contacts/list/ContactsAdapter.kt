/*
 * Shows the contacts as a RecyclerView list with a single row type, lets BaseDiffAdapter work out
 * list changes through ContactDiffCallback, and gives the AlphabetScroller the sort key of any
 * position. A tap on a row hands that contact's id to the onContactTapped callback supplied by the
 * owner. ContactAdapterItem is sealed with one subtype, so each when over it is exhaustive without
 * an else branch.
 */
package com.google.cloud.next.contacts.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.contacts.list.ContactsAdapter.ContactAdapterItem.ContactItem
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.util.loadImage

class ContactsAdapter(private val onContactTapped: (String) -> Unit)
    : BaseDiffAdapter<ContactsAdapter.ContactAdapterItem, RecyclerView.ViewHolder>(ContactDiffCallback()),
    AlphabetScroller.AlphabetLetterProvider {

    sealed class ContactAdapterItem {
        data class ContactItem(val item: ContactListItemData) : ContactAdapterItem()
    }

    /**
     * getItemViewType only ever returns VIEW_TYPE_CONTACT, so the exception is reached only for a
     * view type this adapter did not produce.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_CONTACT -> {
                ContactViewHolder(layoutInflater.inflate(R.layout.list_item_contact, parent, false))
            }
            else -> throw RuntimeException("Valid viewtype must be specified")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val connectionItemOrSection = getItem(position)
        return when (connectionItemOrSection) {
            is ContactItem -> VIEW_TYPE_CONTACT
        }
    }

    /**
     * Declared inner so the click listener can reach the adapter's onContactTapped.
     */
    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contactData: ContactListItemData) {
            // The listener is set again on every bind, so a recycled row reports the id of the
            // contact it shows now, not the one it showed before.
            itemView.setOnClickListener { onContactTapped(contactData.id) }
            itemView.findViewById<TextView>(ViewIds.contact_name).text = contactData.name
            itemView.findViewById<TextView>(ViewIds.company).text = contactData.company

            with(itemView.findViewById<ImageView>(ViewIds.contact_thumbnail)) {
                // A recycled row shows the placeholder until this contact's own photo loads.
                setImageResource(R.drawable.profile_image)
                loadImage(
                    url = contactData.photo,
                    noFade = true,
                    hasPlaceholder = true,
                    placeholderResId = R.drawable.profile_image,
                    transformations = listOf(CropCircleTransformation())
                )
            }
        }
    }

    /**
     * Positions outside 0 until itemCount give an empty string instead of failing, so the scroller
     * may ask about any position.
     */
    override fun getLetterAt(position: Int): String =
            if (position < 0 || position >= itemCount) ""
            else {
                val adapterItem = getItem(position)
                when (adapterItem) {
                    is ContactItem -> adapterItem.item.sortKey
                }
            }

    /**
     * The cast holds because getItemViewType gives every ContactItem the view type that
     * onCreateViewHolder turns into a ContactViewHolder.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = this.getItem(position)
        when (item) {
            is ContactItem -> (viewHolder as ContactViewHolder).bind(item.item)
        }
    }

    class ContactDiffCallback : DiffUtil.ItemCallback<ContactAdapterItem>() {
        override fun areItemsTheSame(oldItem: ContactAdapterItem, newItem: ContactAdapterItem): Boolean =
            oldItem is ContactItem && newItem is ContactItem && oldItem.item == newItem.item

        override fun areContentsTheSame(
            oldItem: ContactAdapterItem,
            newItem: ContactAdapterItem
        ): Boolean =
            oldItem is ContactItem && newItem is ContactItem && oldItem.item.id == newItem.item.id
    }

    companion object {
        private const val VIEW_TYPE_CONTACT = 1
    }
}
