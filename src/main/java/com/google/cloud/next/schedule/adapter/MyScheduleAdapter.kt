/*
 * Feeds a RecyclerView with a mixed schedule list of headers, plain and illustrated sessions,
 * empty time gaps and office hour cards, using the diff callback below through BaseDiffAdapter.
 * Each entry is a ScheduleItem subtype. getItemViewType turns the subtype into an int,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * holder back and fills it from the item. Those three methods must keep the same subtype-to-holder
 * mapping or the casts fail. Each time the current list changes, the onListChanged callback runs
 * after the base handling.
 */
package com.google.cloud.next.schedule.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.ui.alphabet.BaseDiffAdapter
import com.google.cloud.next.schedule.OfficeHourImage
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.schedule.mine.view.HeaderViewHolder
import com.google.cloud.next.schedule.mine.view.OfficeHourViewHolder
import com.google.cloud.next.schedule.mine.view.EmptySlotViewHolder
import com.google.cloud.next.schedule.list.ScheduleItemViewHolder
import com.google.cloud.next.sessions.SessionDetail
import java.util.Date

/**
 * The listeners are kept for the adapter's lifetime. The session and empty-slot listeners go to
 * their holders when the holders are created, while the illustrated-card and office-hour listeners
 * are passed on every bind.
 */
class MyScheduleAdapter constructor(
    private val onListChanged: () -> Unit,
    private val sessionClickListener: SessionViewHolder.OnSessionClickListener,
    private val myScheduleEmptyListener: EmptySlotViewHolder.EmptySlotClickListener,
    private val illustratedCardCta: ScheduleItemViewHolder.OnItemClickListener,
    private val officeHourCardListener: OfficeHourViewHolder.OfficeHourListener
) : BaseDiffAdapter<MyScheduleAdapter.ScheduleItem, RecyclerView.ViewHolder>(ScheduleDiffCallback()) {

    /**
     * View type ids: getItemViewType returns them and onCreateViewHolder matches on them, so each
     * value must stay distinct.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_SESSION = 1
        private const val TYPE_SESSION_ILLUSTRATED = 2
        private const val TYPE_EMPTY = 3
        private const val TYPE_OFFICE_HOUR_CARD = 4
    }

    /**
     * Sealed, so the when expressions in the diff callback and getItemViewType must cover every
     * subtype; adding one forces those branches to be written.
     */
    sealed class ScheduleItem {
        data class OfficeHour(
            val meetExpertImage: OfficeHourImage,
            val title: MessageResource,
            val body: MessageResource
        ) : ScheduleItem()

        /**
         * The whole item, not single fields, is handed to EmptySlotViewHolder.bind, so the holder
         * reads the timespan and gap bounds itself.
         */
        data class EmptySlot(
            val timespan: String,
            val startDate: Date,
            val startOfGap: Date,
            val endOfGap: Date
        ) : ScheduleItem()

        data class Header(
            val timeHeader: String
        ) : ScheduleItem()

        data class Session(
            val sessionData: UserSessionData
        ) : ScheduleItem()

        data class SessionIllustrated(
            val sessionData: UserSessionData,
            val subtype: SessionDetail.SessionSubtype?
        ) : ScheduleItem()
    }

    /**
     * DiffUtil calls areItemsTheSame first to pair old and new rows, then areContentsTheSame only
     * on paired rows to decide whether to rebind.
     */
    class ScheduleDiffCallback : DiffUtil.ItemCallback<ScheduleItem>() {

        /**
         * A pair must have the same subtype. Headers match on their text and sessions on full
         * UserSessionData equality. Any two EmptySlots count as the same row, so a changed gap is
         * treated as an update rather than a remove plus insert. Office hours need full data-class
         * equality.
         */
        override fun areItemsTheSame(oldItem: ScheduleItem, newItem: ScheduleItem): Boolean {

            return when (oldItem) {
                is ScheduleItem.Header -> {
                    newItem is ScheduleItem.Header
                            && oldItem.timeHeader == newItem.timeHeader
                }
                is ScheduleItem.Session -> {
                    newItem is ScheduleItem.Session
                            && oldItem.sessionData == newItem.sessionData
                }
                is ScheduleItem.SessionIllustrated -> {
                    newItem is ScheduleItem.SessionIllustrated
                            && oldItem.sessionData == newItem.sessionData
                }
                is ScheduleItem.EmptySlot -> newItem is ScheduleItem.EmptySlot
                is ScheduleItem.OfficeHour -> {
                    newItem is ScheduleItem.OfficeHour
                            && oldItem == newItem
                }
            }

        }

        /**
         * Sessions compare only the session id here. EmptySlot uses data-class equality over all
         * four fields, so two gaps with the same timespan but a different endOfGap count as
         * changed and get rebound. Office hours compare only the image.
         */
        override fun areContentsTheSame(oldItem: ScheduleItem, newItem: ScheduleItem): Boolean {
            return when (oldItem) {
                is ScheduleItem.Header -> {
                    newItem is ScheduleItem.Header
                            && oldItem.timeHeader == newItem.timeHeader
                }
                is ScheduleItem.Session -> {
                    newItem is ScheduleItem.Session
                            && oldItem.sessionData.session.sessionId == newItem.sessionData.session.sessionId
                }
                is ScheduleItem.SessionIllustrated -> {
                    newItem is ScheduleItem.SessionIllustrated
                            && oldItem.sessionData.session.sessionId == newItem.sessionData.session.sessionId
                }
                is ScheduleItem.EmptySlot -> oldItem == newItem
                is ScheduleItem.OfficeHour -> {
                    newItem is ScheduleItem.OfficeHour
                            && oldItem.meetExpertImage.image == newItem.meetExpertImage.image
                }
            }
        }
    }

    /**
     * Calls super first so the base class finishes its own handling before the external callback
     * sees the new list.
     */
    override fun onCurrentListChanged(previousList: MutableList<ScheduleItem>, currentList: MutableList<ScheduleItem>) {
        super.onCurrentListChanged(previousList, currentList)
        onListChanged()
    }

    /**
     * Reads the item at the position and maps its subtype to one of the TYPE_ constants.
     * onBindViewHolder later relies on this mapping when it casts.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is ScheduleItem.Header -> {
                TYPE_HEADER
            }
            is ScheduleItem.Session -> {
                TYPE_SESSION
            }
            is ScheduleItem.SessionIllustrated -> {
                TYPE_SESSION_ILLUSTRATED
            }
            is ScheduleItem.EmptySlot -> {
                TYPE_EMPTY
            }
            is ScheduleItem.OfficeHour -> {
                TYPE_OFFICE_HOUR_CARD
            }
        }
    }

    /**
     * Each view is inflated against the parent with attachToRoot false, so layout params come from
     * the parent while RecyclerView does the attaching itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            TYPE_HEADER -> {
                val view = inflater.inflate(
                    R.layout.list_item_session_header,
                    parent,
                    false
                )
                HeaderViewHolder(view)
            }
            TYPE_SESSION -> {
                val view = inflater.inflate(
                    R.layout.list_item_session,
                    parent,
                    false
                )
                // Plain session rows are always created with bookmarks enabled.
                SessionViewHolder(view, sessionClickListener, bookmarksEnabled = true)
            }
            TYPE_SESSION_ILLUSTRATED -> {
                val view = inflater.inflate(
                    R.layout.list_item_session_illustrated,
                    parent,
                    false
                )
                ScheduleItemViewHolder(view)
            }
            TYPE_EMPTY -> {
                val view = inflater.inflate(
                    R.layout.list_item_my_schedule_empty,
                    parent,
                    false
                )
                EmptySlotViewHolder(view, myScheduleEmptyListener)
            }
            TYPE_OFFICE_HOUR_CARD -> {
                val view = inflater.inflate(
                    R.layout.list_item_my_schedule_office_hour,
                    parent,
                    false
                )
                OfficeHourViewHolder(view)
            }
            else -> throw IllegalStateException("Section model must have valid sessionData item")
        }
    }

    /**
     * Each cast assumes the holder was built by onCreateViewHolder for the type getItemViewType
     * gave this position. If the two mappings disagree, the cast throws a ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (val dataItem = getItem(position)) {
            is ScheduleItem.Header -> {
                (viewHolder as HeaderViewHolder).bind(dataItem.timeHeader)
            }
            is ScheduleItem.Session -> {
                (viewHolder as SessionViewHolder).bind(dataItem.sessionData)
            }
            is ScheduleItem.SessionIllustrated -> {
                (viewHolder as ScheduleItemViewHolder).bind(
                    dataItem.sessionData,
                    dataItem.subtype,
                    illustratedCardCta
                )
            }
            is ScheduleItem.EmptySlot -> {
                (viewHolder as EmptySlotViewHolder).bind(listItem = dataItem)
            }
            is ScheduleItem.OfficeHour -> {
                (viewHolder as OfficeHourViewHolder).bind(
                    dataItem.meetExpertImage,
                    dataItem.title,
                    dataItem.body,
                    officeHourCardListener
                )
            }
        }
    }

}
