/*
 * Fills one RecyclerView row from a UserSessionData. bind sets the plain text fields itself and
 * passes badges, header image and status display to private helpers, and each of these looks up
 * its views by id on every call. The bookmarksEnabled flag given at construction controls whether
 * bookmarks show. A row click reports the session id and name to the OnSessionClickListener.
 */
package com.google.cloud.next.appbar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.SessionHeader
import com.google.cloud.next.schedule.SessionState
import com.google.cloud.next.schedule.SessionStateInfoClosed
import com.google.cloud.next.schedule.SessionStateInfoNormal
import com.google.cloud.next.schedule.SessionStateInfoMessage
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.ui.common.view.AttendeeTypeCollectionView
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setPresent

class SessionViewHolder(
  itemView: View,
  private val sessionClickListener: OnSessionClickListener,
  private val bookmarksEnabled: Boolean
) : RecyclerView.ViewHolder(itemView) {

  /**
   * Receives the id and name of the session in the clicked row.
   */
  interface OnSessionClickListener {
    fun onSessionSelected(sessionId: String, sessionName: String)
  }

  /**
   * Views that may not apply are hidden explicitly here, because a recycled row keeps whatever an
   * earlier bind set.
   */
  fun bind(sessionData: UserSessionData) {
    val session = sessionData.session

    itemView.findViewById<TextView>(ViewIds.session_type).apply {
      text = session.typeString
    }
    itemView.findViewById<TextView>(ViewIds.session_name).apply {
      text = session.name
    }

    // The keynote icon only shows if no attendee badges show.
    val isKeynote = session.isKeynote
    // Attendee types for which from returns null are dropped, so this list can be shorter than
    // vipAttendeeTypes.
    val vipAttendeeBadges =
      sessionData.vipAttendeeTypes.mapNotNull { it -> AttendeeTypeBadge.from(it) }

    bindAttendeeBadges(
      isKeynote,
      vipAttendeeBadges
    )
    // The header is chosen from the session and the raw vipAttendeeTypes, not from the filtered
    // badge list.
    bindHeader(SessionHeader.forSession(session, sessionData.vipAttendeeTypes))

    itemView.findViewById<ImageView>(ViewIds.bookmark).apply {
      // Both conditions must hold. With bookmarks disabled, the icon is hidden and its description
      // cleared even for a bookmarked session.
      this.setPresent(bookmarksEnabled && sessionData.isBookmarked)
      contentDescription = if (bookmarksEnabled && sessionData.isBookmarked)
        context.getString(R.string.sessions_bookmarkButton_selected) else null
    }

    itemView.findViewById<TextView>(ViewIds.session_time).apply {
      text = session.timespan
    }
    itemView.findViewById<TextView>(ViewIds.session_location).apply {
      text = session.location
    }

    // Only the first THEME category is used. With none, theme is null and the track view is
    // hidden.
    val themes = session.categories.filter {
      it.type == FilterType.THEME
    }.firstOrNull()

    val theme = themes?.label
    itemView.findViewById<TextView>(ViewIds.session_track).apply {
      if (theme.isNullOrEmpty()) {
        visibility = View.GONE
      } else {
        text = theme
        visibility = View.VISIBLE
      }
    }

    itemView.findViewById<TextView>(ViewIds.nda_required).apply {
      this.setPresent(session.ndaRequired)
    }

    bindStatus(sessionData.sessionState)

    // The listener is replaced on each bind, so it reports the session this row shows now.
    itemView.setOnClickListener { sessionClickListener.onSessionSelected(session.sessionId, session.name) }
  }

  private fun bindHeader(header: SessionHeader) {
    itemView.findViewById<ImageView>(ViewIds.header).apply {
      // The header shows for every header type except DefaultSessionHeader.
      this.setPresent(header !is SessionHeader.DefaultSessionHeader)
    }

    when (header) {
      is SessionHeader.OfficeHours -> {
        // If no image suits the screen size, nothing is loaded and the view keeps its current
        // drawable.
        header.imageUrls.getImageForScreenSize(itemView.context)?.let {
          itemView.findViewById<ImageView>(ViewIds.header).loadImage(
            it,
            fit = true,
            hasPlaceholder = true,
            placeholderResId = R.drawable.ic_meet_an_expert_header
          )
        }
      }
      is SessionHeader.Keynote -> {
        itemView.findViewById<ImageView>(ViewIds.header).setImageDrawable(
          ContextCompat.getDrawable(itemView.context, header.headerBg)
        )

        // backgroundColor is used as a color value as is, and only when it is null is the
        // google_blue resource resolved.
        itemView.findViewById<ImageView>(ViewIds.header).setBackgroundColor(
          header.backgroundColor
            ?: ContextCompat.getColor(itemView.context, R.color.google_blue)
        )
      }
      SessionHeader.DefaultSessionHeader -> Unit
    }
  }

  private fun bindAttendeeBadges(
    isKeynoteSpeaker: Boolean,
    attendeeTypeBadges: List<AttendeeTypeBadge>
  ) {
    itemView.findViewById<ImageView>(ViewIds.keynote_icon).apply {
      // Badges take precedence, so a keynote with one or more badges shows no keynote icon.
      this.setPresent(attendeeTypeBadges.isEmpty() && isKeynoteSpeaker)
    }

    itemView.findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges).apply {
      this.setPresent(!attendeeTypeBadges.isEmpty())
    }
    // Called even for an empty list, in which case the view is hidden.
    itemView.findViewById<AttendeeTypeCollectionView>(ViewIds.vip_badges)
      .displayBadges(attendeeTypeBadges)
  }

  private fun bindStatus(sessionState: SessionState) {
    val status = itemView.findViewById<TextView>(ViewIds.session_status)
    if (sessionState.status == null) {
      status.visibility = View.GONE
    } else {
      status.apply {
        text = context.getString(sessionState.status.msgResId)
        visibility = View.VISIBLE
      }
    }

    val sessionStateInfo = sessionState.info
    val announcements = itemView.findViewById<TextView>(ViewIds.announcement)
    val live = itemView.findViewById<TextView>(ViewIds.live)
    val video = itemView.findViewById<TextView>(ViewIds.video)

    // With no info, all three indicators hide. Otherwise at most one shows, chosen by the info's
    // subtype, and a subtype outside these three shows none.
    if (sessionStateInfo == null) {
      announcements.visibility = View.GONE
      live.visibility = View.GONE
      video.visibility = View.GONE
    } else {
      if (sessionStateInfo is SessionStateInfoMessage) {
        // Text is set only for messages; for other subtypes this view is hidden, so its old text
        // is not seen.
        announcements.text = itemView.context.getString(sessionStateInfo.messageResource.msgResId)
      }

      announcements.apply {
        this.setPresent(sessionStateInfo is SessionStateInfoMessage)
      }

      live.apply {
        this.setPresent(sessionStateInfo is SessionStateInfoNormal)
      }

      video.apply {
        this.setPresent(sessionStateInfo is SessionStateInfoClosed)
      }
    }

    // color is a color resource id, resolved through ContextCompat before each use.
    val color = sessionState.color
    val statusBar = itemView.findViewById<View>(ViewIds.status_bar)
    if (color == null) {
      // Without a color, only the status text goes back to the default color, and the announcement
      // text keeps the color it had before.
      status.setTextColor(
        ContextCompat.getColor(
          itemView.context,
          R.color.text_color
        )
      )

      statusBar.visibility = View.GONE
    } else {
      // One color resource drives the announcement text, the status text and the status bar.
      announcements.setTextColor(
        ContextCompat.getColor(
          itemView.context,
          color
        )
      )

      status.setTextColor(
        ContextCompat.getColor(
          itemView.context,
          color
        )
      )

      statusBar.setBackgroundColor(
        ContextCompat.getColor(
          itemView.context,
          color
        )
      )

      statusBar.visibility = View.VISIBLE
    }
  }
}
