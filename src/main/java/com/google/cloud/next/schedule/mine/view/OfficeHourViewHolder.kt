/*
 * Binds an office-hours card in a RecyclerView: bind fills the image, title and body and attaches
 * click handlers that report to an OfficeHourListener supplied by the caller. Each handler only
 * forwards its click to one listener callback, so the list's owner decides what closing or booking
 * does.
 */
package com.google.cloud.next.schedule.mine.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.schedule.OfficeHourImage
import com.google.cloud.next.util.getContextMessage
import com.google.cloud.next.util.loadImage

class OfficeHourViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        officeHourData: OfficeHourImage,
        title: MessageResource,
        body: MessageResource,
        officehourToutCardListener: OfficeHourListener
    ) {
        timber.log.Timber.d("bind() called with data: $officeHourData")

        // The image is loaded only when getImageForScreenSize returns non-null; otherwise the
        // ImageView is left as is, so a recycled view may still show an image from an earlier
        // bind.
        officeHourData.image.getImageForScreenSize(itemView.context)?.let {
            itemView.findViewById<ImageView>(R.id.background_image)
                .loadImage(
                    it,
                    true,
                    true,
                    placeholderResId = R.drawable.ic_meet_an_expert
                )
        }

        // New listeners replace those from any earlier bind, so clicks report to the listener
        // passed to the latest bind call.
        itemView.findViewById<Button>(R.id.book_appointment)
            .setOnClickListener(
                BookAppointmentClickListener(officeHourData, officehourToutCardListener, title, body)
            )

        itemView.findViewById<ImageButton>(R.id.close)
            .setOnClickListener(
                CloseClickListener(officeHourData, officehourToutCardListener, title, body)
            )

        // Title and body resources are resolved against the view's context on every bind.
        itemView.findViewById<TextView>(R.id.title).apply {
            text = itemView.context.getContextMessage(title)
        }

        itemView.findViewById<TextView>(R.id.body).apply {
            text = itemView.context.getContextMessage(body)
        }


    }

    private class CloseClickListener(
        image: OfficeHourImage,
        val listener: OfficeHourListener,
        title: MessageResource,
        body: MessageResource
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            listener.onCloseClicked()
        }
    }

    private class BookAppointmentClickListener(
        image: OfficeHourImage,
        val listener: OfficeHourListener,
        title: MessageResource,
        body: MessageResource
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            listener.onBookAppointmentClicked()
        }
    }

    /**
     * Implemented by the card's owner, with one callback per button.
     */
    interface OfficeHourListener {
        fun onCloseClicked()
        fun onBookAppointmentClicked()
    }
}
