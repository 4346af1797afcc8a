/*
 * Shows one speaker as a round photo, a name and a title or company line, all inflated into this
 * LinearLayout when it is built. Callers fill each part through its own setter. The photo is
 * loaded by Picasso, and once it has loaded it is replaced with a circular copy of the same
 * bitmap.
 */
package com.google.cloud.next.ui.common.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.google.cloud.next.R
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import timber.log.Timber
import kotlin.math.max

class SpeakerView : LinearLayout {

    private val picasso: Picasso = getPicasso()

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with this view as root attaches the layout's children directly to it, so the
        // findViewById calls below search this view.
        inflate(context, R.layout.view_speaker_round, this)
    }

    private fun getPicasso(): Picasso = Picasso.get()

    /**
     * An empty URL leaves the current image untouched. Otherwise the image goes straight into the
     * ImageView with no fade and no placeholder, and it is rounded only after the load succeeds.
     */
    fun setSpeakerImage(imageUrl: String) =
        if (imageUrl.isNotEmpty()) {
            picasso.load(imageUrl).noFade().noPlaceholder().into(
                findViewById<ImageView>(R.id.iv_speaker_image),
                object : Callback {
                    override fun onSuccess() {
                        val speakerImage = findViewById<ImageView>(R.id.iv_speaker_image)
                        // The cast expects the drawable that Picasso set to be a BitmapDrawable;
                        // its bitmap is wrapped again rather than decoded a second time.
                        val bitmap = (speakerImage.drawable as BitmapDrawable).bitmap
                        val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
                        drawable.setCircular(true)
                        // Radius of half the larger side rounds the image fully
                        drawable.cornerRadius =
                            max(bitmap.width, bitmap.height) / 2.0f
                        findViewById<ImageView>(R.id.iv_speaker_image).setImageDrawable(drawable)
                    }
                    override fun onError(e: Exception) {
                        // A failed load is only logged, so the image is never rounded.
                        Timber.e("Failed to load speaker image")
                        e.printStackTrace()
                    }
                })
        } else {}

    fun setSpeakerName(name: String) {
        findViewById<TextView>(R.id.speaker_name).text = name
    }

    fun setSpeakerTitleOrCompany(title: String) {
        findViewById<TextView>(R.id.tv_speaker_title_company).text = title
    }
}
