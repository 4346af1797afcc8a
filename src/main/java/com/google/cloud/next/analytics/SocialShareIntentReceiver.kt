/*
 * Receives a broadcast whose extras may carry a ComponentName, works out which app that component
 * belongs to, and logs a speaker share. onReceive injects the AnalyticsTracker field first, so any
 * use of that field must come after the inject call. It then resolves the app label and, when
 * share_type is "speaker" and speaker_id is present, logs SpeakerShareClickedEvent with that
 * label.
 */
package com.google.cloud.next.analytics

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import dagger.android.AndroidInjection
import javax.inject.Inject
import timber.log.Timber

class SocialShareIntentReceiver : BroadcastReceiver() {

    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    override fun onReceive(context: Context, intent: Intent) {
        AndroidInjection.inject(this, context)
        intent.extras?.let { bundle ->
            var appName = ""
            // Every key is checked, so if several extras are ComponentNames, the last one that
            // resolves wins. A lookup failure is logged and leaves appName unchanged, which stays
            // empty if nothing resolved.
            for (key in bundle.keySet()) {
                // Only tracking selected app
                try {
                    val clicked = intent.extras!!.get(key) as? ComponentName
                    if (clicked != null) {
                        // A label that is not a plain String fails this cast, which the catch
                        // below handles, keeping any earlier name.
                        appName = context.packageManager.getApplicationLabel(
                            context.packageManager.getApplicationInfo(
                                clicked.packageName,
                                PackageManager.GET_META_DATA
                            )
                        ) as String
                    }
                } catch (exc: Exception) {
                    Timber.v(exc)
                }
            }
            // Any other share_type, or a missing speaker_id, logs nothing.
            when (bundle["share_type"]) {
                "speaker" -> {
                    (bundle.getString("speaker_id"))?.let {
                        analyticsManager.trackEvent(AnalyticsTracker.SpeakerShareClickedEvent(it, appName))
                    }
                }
            }
        }
    }

    companion object
}
