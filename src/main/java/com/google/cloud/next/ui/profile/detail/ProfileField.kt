/*
 * A compound view that inflates view_profile_field into itself and pairs a label with a read-only
 * text, an editable field and a toggle switch. Setting text writes the value to both the display
 * and the edit view, so switching modes shows the same value. Setting mode chooses which children
 * are visible. The XML attributes supply the hint, the input type, the label and the toggle's
 * accessibility description.
 */
package com.google.cloud.next.ui.profile.detail

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.cloud.next.R
import com.google.cloud.next.StyleableIds
import com.google.cloud.next.ViewIds
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.show

class ProfileField @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    enum class Mode {
        DISPLAY,
        EDIT
    }

    /**
     * The initializer does not run the setter, so the children keep their inflated visibility
     * until mode is first assigned. DISPLAY reads display_field at assignment time, so text must
     * be set first: for example, text "  " hides both label and value. EDIT shows the label, edit
     * field and toggle whatever the content.
     */
    var mode = Mode.DISPLAY
        set(value) {
            field = value
            when (field) {
                Mode.DISPLAY -> {
                    findViewById<TextView>(ViewIds.label).setPresent(findViewById<TextView>(ViewIds.display_field).text.isNotBlank())
                    findViewById<TextView>(ViewIds.display_field).setPresent(findViewById<TextView>(ViewIds.display_field).text.isNotBlank())
                    findViewById<EditText>(ViewIds.edit_field).disappear()
                    findViewById<SwitchMaterial>(ViewIds.toggle).disappear()
                }
                Mode.EDIT -> {
                    findViewById<TextView>(ViewIds.label).show()
                    findViewById<TextView>(ViewIds.display_field).disappear()
                    findViewById<EditText>(ViewIds.edit_field).show()
                    findViewById<SwitchMaterial>(ViewIds.toggle).show()
                }
            }
        }

    /**
     * Nothing here copies what the user types in edit_field back into this property.
     */
    var text = ""
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.display_field).text = field
            findViewById<EditText>(ViewIds.edit_field).setText(field)
        }


    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_profile_field, this, true)
        // Without attrs, as in programmatic construction, the hint, input type and label keep the
        // values from the layout.
        attrs?.let {
            // Indices 0, 1 and 2 hold the hint, the input type (defaulting to TYPE_CLASS_TEXT) and
            // the label (defaulting to empty). The toggle description is formatted from the label,
            // so it must come after the label is set, and recycle must come after all reads.
            val attributes = context.obtainStyledAttributes(attrs, StyleableIds.ProfileField, 0, 0)
            findViewById<EditText>(ViewIds.edit_field).hint = attributes.getString(0)
            findViewById<EditText>(ViewIds.edit_field).inputType = attributes.getInt(1, InputType.TYPE_CLASS_TEXT)
            findViewById<TextView>(ViewIds.label).text = attributes.getString(2) ?: ""
            findViewById<SwitchMaterial>(ViewIds.toggle).contentDescription = context.getString(R.string.profile_editSharingSwitch_vo, findViewById<TextView>(ViewIds.label).text)
            attributes.recycle()
        }
    }
}
