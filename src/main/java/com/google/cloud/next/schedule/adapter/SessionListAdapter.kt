/*
 * Renders a mixed list of header rows and session rows in a RecyclerView, and BaseDiffAdapter
 * computes updates with ItemDiffCallback. Each item's kind picks a ViewType, and its ordinal
 * travels from getItemViewType to onCreateViewHolder, which inflates the matching holder.
 * onBindViewHolder then casts the holder to that same type and fills it. The onListChanged
 * callback fires after every list update.
 */
package com.google.cloud.next.schedule.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.schedule.list.ScheduleHeaderViewHolder

/** Adapter to render and update an interactive list of sessions  */
class SessionListAdapter(
  private val onListChanged: () -> Unit,
  private val sessionClickListener: SessionViewHolder.OnSessionClickListener) :
	  BaseDiffAdapter<SessionListAdapter.SessionListItem, RecyclerView.ViewHolder>(
		  ItemDiffCallback()) {

  override fun onCurrentListChanged(
	previousList: MutableList<SessionListItem>,
	currentList: MutableList<SessionListItem>
  ) {
	// The base behaviour runs before the caller is told that the list changed.
	super.onCurrentListChanged(previousList, currentList)
	// Notify the caller once the list updates
	onListChanged()
  }

  /**
   * Returns the enum ordinal, which onCreateViewHolder turns back with ViewType.values(). For
   * example, a Session item gives 1, which maps to FUTURE.
   */
  override fun getItemViewType(position: Int): Int {
	return when (getItem(position)) {
	  is SessionListItem.Header -> ViewType.HEADER.ordinal
	  is SessionListItem.Session -> ViewType.FUTURE.ordinal
	}
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
	return when (ViewType.values()[viewType]) {
	  ViewType.HEADER -> {
		val view =
			LayoutInflater.from(parent.context)
				.inflate(R.layout.list_item_session_header, parent, false)
		ScheduleHeaderViewHolder(view)
	  }
	  ViewType.FUTURE -> {
		val view =
			LayoutInflater.from(parent.context).inflate(R.layout.list_item_session, parent, false)
		SessionViewHolder(view, sessionClickListener, true)
	  }
	}
  }

  /**
   * These casts hold only because getItemViewType and onCreateViewHolder pair Header with
   * ScheduleHeaderViewHolder and Session with SessionViewHolder.
   */
  override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
	when (val item = getItem(position)) {
	  is SessionListItem.Header -> (viewHolder as ScheduleHeaderViewHolder).bindText(item.headerText)
	  is SessionListItem.Session -> (viewHolder as SessionViewHolder).bind(item.userSessionData)
	}
  }

  sealed class SessionListItem {

	data class Header(val headerText: String) : SessionListItem()

	data class Session(val userSessionData: UserSessionData) : SessionListItem()
  }

  internal class ItemDiffCallback : DiffUtil.ItemCallback<SessionListItem>() {

	/**
	 * A Header matches only an equal Header, and data-class equality also rejects a Session as
	 * newItem.
	 */
	override fun areItemsTheSame(oldItem: SessionListItem, newItem: SessionListItem): Boolean {
	  return when (oldItem) {
		is SessionListItem.Header -> oldItem == newItem
		is SessionListItem.Session -> {
		  newItem is SessionListItem.Session &&
			  oldItem.userSessionData == newItem.userSessionData
		}
	  }
	}

	override fun areContentsTheSame(oldItem: SessionListItem, newItem: SessionListItem): Boolean {
	  return when (oldItem) {
		is SessionListItem.Header -> oldItem == newItem
		is SessionListItem.Session -> newItem is SessionListItem.Session &&
			oldItem.userSessionData.session.sessionId == newItem.userSessionData.session.sessionId
	  }
	}
  }

  /**
   * Entry order matters, because the ordinals are used as view types.
   */
  enum class ViewType {
	HEADER,
	FUTURE
  }
}
