/*
 * Binds one schedule session row. bind picks a placeholder icon from the session subtype and loads
 * the subtype illustration. It then fills the text views and routes row clicks through
 * ScheduleItemClickListener to the given OnItemClickListener. The holder keeps no state of its
 * own, so each bind sets again every view it touches.
 */
package com.google.cloud.next.schedule.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.sessions.SessionDetail
import com.google.cloud.next.util.getStringifiedHtml
import com.google.cloud.next.util.loadImage

class ScheduleItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        data: UserSessionData,
        session: SessionDetail.SessionSubtype?,
        listener: OnItemClickListener?
    ) {
        timber.log.Timber.d("bind() called with data: $data")
        // Only these five subtypes get an icon: for example, LUNCH gives ic_lunch. A null or any
        // other subtype gives null, which turns the placeholder off and passes 0 as its id.
        val icon: Int? = when (session) {
            SessionDetail.SessionSubtype.BREAKFAST -> R.drawable.ic_breakfast
            SessionDetail.SessionSubtype.LUNCH -> R.drawable.ic_lunch
            SessionDetail.SessionSubtype.EVENING_EVENT -> R.drawable.ic_evening
            SessionDetail.SessionSubtype.COCKTAIL_HOUR -> R.drawable.ic_evening
            SessionDetail.SessionSubtype.OFFICE_HOURS -> R.drawable.ic_meet_an_expert
            else -> null
        }
        data.session.subtypeImages.getImageForScreenSize(itemView.context)?.let {
           itemView.findViewById<ImageView>(ViewIds.illustration_image).loadImage(it, hasPlaceholder = icon != null, placeholderResId = icon ?: 0)
        }
        itemView.findViewById<TextView>(ViewIds.title).text = data.session.name
        itemView.findViewById<TextView>(ViewIds.session_time).text = data.session.time
        itemView.findViewById<TextView>(ViewIds.session_location).text = data.session.location
        itemView.findViewById<TextView>(ViewIds.summary).text = data.session.summary.getStringifiedHtml()
        // The listener is cleared for an empty id so a recycled row does not keep the click
        // handler of an earlier session.
        if (data.session.sessionId.isNotEmpty()) {
            itemView.setOnClickListener(ScheduleItemClickListener(data, icon, listener))
        } else {
            itemView.setOnClickListener(null)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(sessionId: String)
    }
}
