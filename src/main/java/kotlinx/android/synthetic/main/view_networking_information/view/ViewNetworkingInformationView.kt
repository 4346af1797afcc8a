/*
 * View extensions for the networking-information view's fields and edit controls. Called on that
 * view, each lookup searches only its subtree. The six fields come back as ProfileField, so that
 * class's own API is reachable without a cast.
 */
package kotlinx.android.synthetic.main.view_networking_information.view

import android.view.View
import android.widget.TextView
import com.google.cloud.next.R
import com.google.cloud.next.ui.profile.detail.ProfileField

/**
 * Views of layout view_networking_information that NetworkingInformationView uses, each looked up
 * by id in the receiver view on every access (nothing is cached).
 */
val View.cancel_edit get() = findViewById<View>(R.id.cancel_edit)
val View.company get() = findViewById<ProfileField>(R.id.company)
val View.edit get() = findViewById<View>(R.id.edit)
val View.email get() = findViewById<ProfileField>(R.id.email)
val View.job_title get() = findViewById<ProfileField>(R.id.job_title)
val View.linkedin get() = findViewById<ProfileField>(R.id.linkedin)
val View.phone get() = findViewById<ProfileField>(R.id.phone)
val View.save get() = findViewById<View>(R.id.save)
/**
 * toggle_all is a TextView, unlike edit, save and cancel_edit, so its label can be changed without
 * a cast.
 */
val View.toggle_all get() = findViewById<TextView>(R.id.toggle_all)
val View.twitter get() = findViewById<ProfileField>(R.id.twitter)
