/*
 * A RecyclerView adapter for pending contact requests: each row shows a contact's name, company
 * and round photo, and passes taps on the row, the approve button and the deny button to the
 * constructor callbacks with that contact's id. Rows are wrapped in the sealed ContactListItem,
 * which has one subtype, so `when` branches map every item to view type 1 and a ContactViewHolder.
 * BaseDiffAdapter gets a ContactDiffCallback for comparing old and new lists. The adapter also
 * gives an AlphabetScroller the initial at each position.
 */
package com.google.cloud.next.connect.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.ui.screens.connect.contacts.ListItemPendingContactData
import com.google.cloud.next.ui.screens.transforms.CropCircleTransformation
import com.google.cloud.next.ui.common.view.AlphabetScroller
import com.google.cloud.next.util.loadImage
import kotlinx.android.synthetic.main.list_item_pending_contact.view.*

class PendingContactsAdapter(private val onContactTapped: (contactId: String) -> Unit,
                             private val onApproveTapped: (contactId: String) -> Unit,
                             private val onDenyTapped: (contactId: String) -> Unit):
  BaseDiffAdapter<PendingContactsAdapter.ContactListItem, RecyclerView.ViewHolder>(
    ContactDiffCallback()), AlphabetScroller.AlphabetLetterProvider {

  // Sealed, so the `when` expressions in getLetterAt, getItemViewType and the diff callbacks need
  // no else branch, and they stop compiling if a subtype is added without a branch for it.
  sealed class ContactListItem {
    data class ContactItem(val item: ListItemPendingContactData): ContactListItem()
  }

  // getItem is only called for positions 0 until itemCount. With 3 items, position 3 or -1 returns
  // an empty string instead.
  override fun getLetterAt(position: Int): String {
    return if (position in 0 until itemCount) {
      val contactListItem = getItem(position)
      val item = when (contactListItem) {
        is ContactListItem.ContactItem -> contactListItem.item
      }
      item.initial
    } else {
      ""
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      // Inflated with attachToRoot false, because RecyclerView attaches the row itself. Any view
      // type other than 1 throws.
      ITEM_VIEW_TYPE_CONTACT -> {
        val view =
          inflater.inflate(R.layout.list_item_pending_contact, parent, false)
        ContactViewHolder(view)
      }
      else -> throw RuntimeException("Valid viewtype must be specified")
    }
  }

  override fun getItemViewType(position: Int): Int {
    return when (getItem(position)) {
      is ContactListItem.ContactItem -> ITEM_VIEW_TYPE_CONTACT
    }
  }

  // The cast holds because getItemViewType gives 1 for a ContactItem, and onCreateViewHolder
  // builds a ContactViewHolder for 1.
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
    val item = getItem(position)
    when (item) {
      is ContactListItem.ContactItem -> {
        (viewHolder as ContactViewHolder).bind(item.item)
      }
    }
  }

  // Inner, so bind can reach the adapter's three callbacks.
  inner class ContactViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    fun bind(contactData: ListItemPendingContactData) {
      // Listeners are set again on every bind, so a recycled row reports the id of the contact it
      // now shows, not the one it showed before.
      itemView.setOnClickListener {
        onContactTapped(contactData.id)
      }
      itemView.confirm_button.setOnClickListener() {
        onApproveTapped(contactData.id)
      }
      itemView.cancel_button.setOnClickListener() {
        onDenyTapped(contactData.id)
      }

      itemView.contact_name.text = contactData.name
      itemView.company.text = contactData.company
      // A recycled row shows the placeholder until this contact's own photo loads.
      itemView.contact_thumbnail.setImageResource(R.drawable.profile_image)
      itemView.contact_thumbnail.loadImage(
        contactData.photo,
        true,
        true,
        transformations = listOf(CropCircleTransformation()),
        placeholderResId = R.drawable.profile_image
      )
    }
  }

  class ContactDiffCallback: DiffUtil.ItemCallback<ContactListItem>() {
    override fun areContentsTheSame(oldItem: ContactListItem, newItem: ContactListItem): Boolean {
      val oldItemItem = when (oldItem) {
        is ContactListItem.ContactItem -> oldItem.item
      }

      // An old and a new ContactItem match only if their data is equal by ==. When areItemsTheSame
      // is true but this is false, the row is rebound in place.
      return newItem is ContactListItem.ContactItem && oldItemItem == newItem.item
    }

    override fun areItemsTheSame(oldItem: ContactListItem, newItem: ContactListItem): Boolean {
      val oldItemItem = when (oldItem) {
        is ContactListItem.ContactItem -> oldItem.item
      }
      // Rows count as the same item when the contact id matches, even if the name or photo
      // changed.
      return newItem is ContactListItem.ContactItem && oldItemItem.id == newItem.item.id
    }
  }

  companion object {
    private const val ITEM_VIEW_TYPE_CONTACT = 1
  }
}
