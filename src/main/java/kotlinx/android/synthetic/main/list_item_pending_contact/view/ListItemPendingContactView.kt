/*
 * View extensions for one pending-contact row. Each lookup is limited to the receiver's subtree,
 * so every row view finds its own buttons and texts.
 */
package kotlinx.android.synthetic.main.list_item_pending_contact.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.cloud.next.R

/**
 * Views of layout list_item_pending_contact that PendingContactsAdapter uses, each looked up by id
 * in the receiver view on every access (nothing is cached).
 */
val View.cancel_button get() = findViewById<View>(R.id.cancel_button)
/**
 * Here View.company is a TextView, while the networking-information package's View.company is a
 * ProfileField on the same id, so the import picks the type.
 */
val View.company get() = findViewById<TextView>(R.id.company)
val View.confirm_button get() = findViewById<View>(R.id.confirm_button)
val View.contact_name get() = findViewById<TextView>(R.id.contact_name)
val View.contact_thumbnail get() = findViewById<ImageView>(R.id.contact_thumbnail)
