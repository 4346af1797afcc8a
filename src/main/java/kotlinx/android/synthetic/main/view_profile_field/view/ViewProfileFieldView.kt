/*
 * Meant to be called on a ProfileField. Because findViewById searches only the receiver's subtree,
 * each field finds its own edit_field and toggle even though all fields share these ids.
 */
package kotlinx.android.synthetic.main.view_profile_field.view

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import com.google.cloud.next.R

/**
 * Views of layout view_profile_field that NetworkingInformationView (on each of its ProfileFields)
 * uses, each looked up by id in the receiver view on every access (nothing is cached).
 */
val View.edit_field get() = findViewById<EditText>(R.id.edit_field)
val View.toggle get() = findViewById<CompoundButton>(R.id.toggle)
