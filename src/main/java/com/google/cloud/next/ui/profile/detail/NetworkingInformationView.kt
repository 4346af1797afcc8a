/*
 * Shows a user's networking fields, each with a sharing toggle, and switches between display and
 * edit states. Setting mode pushes the matching ProfileField.Mode to every ProfileField child and
 * shows or hides the edit, cancel, save and toggle-all buttons. An exclusiveMode of EDIT, read
 * from XML attributes, pins the view in edit mode and never wires edit or cancel. Toggle listeners
 * keep checkedCount, which decides whether toggle-all turns sharing on or off. editedUserData
 * gathers the edited text and toggles into a UserUpdate, which the save button delivers.
 */
package com.google.cloud.next.ui.profile.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.cloud.next.R
import com.google.cloud.next.user.User
import com.google.cloud.next.user.UserUpdate
import com.google.cloud.next.content.UserData
import com.google.cloud.next.ui.profile.detail.NetworkingInformationView.NetworkingMode.DISPLAY
import com.google.cloud.next.ui.profile.detail.NetworkingInformationView.NetworkingMode.EDIT
import com.google.cloud.next.util.disappear
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.show
import kotlinx.android.synthetic.main.view_networking_information.view.*
import kotlinx.android.synthetic.main.view_profile_field.view.*

class NetworkingInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Null when the attribute is absent or matches no mode. It must be set before mode is first
    // assigned, because the EDIT branch reads it.
    var exclusiveMode : NetworkingMode? = null
    // The DISPLAY initializer bypasses this setter, so buttons and fields are only configured once
    // init assigns mode.
    var mode: NetworkingMode = NetworkingMode.DISPLAY
        set(value) {
            field = value
            updateFieldModes()
            when (field) {
                DISPLAY -> {
                    cancel_edit.disappear()
                    save.disappear()
                    toggle_all.disappear()
                    edit.show()
                }
                EDIT     -> {
                    edit.disappear()
                    // With exclusiveMode EDIT, cancel and save get setPresent(false).
                    cancel_edit.setPresent(exclusiveMode != EDIT)
                    save.setPresent(exclusiveMode != EDIT)
                    toggle_all.show()
                }
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_networking_information, this, true)
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.NetworkingInformationView, 0, 0)
                .apply {
                    // Reads the first attribute of the styleable. The default -1 matches no mode
                    // and gives null, while 1 gives EDIT.
                    exclusiveMode = getInt(0, -1).let { value ->
                        NetworkingMode.values().firstOrNull { it.value == value }
                    }
                    // TypedArray must be recycled after use.
                    recycle()
                }
        }
        var initialMode: NetworkingMode? = null
        if (exclusiveMode != EDIT) {
            edit.setOnClickListener { mode = EDIT }
            cancel_edit.setOnClickListener { mode = DISPLAY }
            initialMode = DISPLAY
        } else {
            initialMode = EDIT
        }
        // Runs the setter, so field modes and button visibility are applied before any data
        // arrives.
        mode = initialMode
        job_title.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        company.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        phone.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        email.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        linkedin.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        twitter.toggle.setOnCheckedChangeListener { view, checked -> onSharingToggled(checked) }
        // checkedCount is still 0 here, so the button starts with the turn-all-on label.
        updateToggleAllButton()
    }

    fun setData(userData: UserData) {
        job_title.text = userData.title.capitalize()
        company.text = userData.company
        phone.text = userData.phone
        email.text = userData.email
        linkedin.text = userData.linkedin
        twitter.text = userData.twitter
        updateFieldModes()
        // Set after the field modes. Each toggle whose state actually changes fires its listener,
        // keeping checkedCount in step. Turning three toggles on from all off gives a count of 3
        // and the turn-all-off label.
        sharePreferences = userData.sharePreferences
    }

    // Net number of sharing toggles switched on, tracked through their change events
    private var checkedCount = 0
    // Counts changes rather than reading the toggles: two turned on and then one turned off leaves
    // 1.
    private fun onSharingToggled(checked: Boolean) {
        checkedCount += if (checked) 1 else -1
        updateToggleAllButton()
    }

    private fun updateToggleAllButton() {
        // Any toggle on offers turning sharing off by assigning the default-constructed
        // SharePreferences; otherwise it offers setting all six to true.
        if (checkedCount > 0) {
            toggle_all.setText(R.string.profile_toggleAllSharingOffButton)
            toggle_all.setOnClickListener {
                sharePreferences = User.SharePreferences()
            }
        } else {
            toggle_all.setText(R.string.profile_toggleAllSharingOnButton)
            toggle_all.setOnClickListener {
                sharePreferences = User.SharePreferences(true, true, true, true, true, true)
            }
        }
    }

    private fun updateFieldModes() {
        // Only direct children that are ProfileField are updated; other children are skipped by
        // the safe cast.
        for (i in 0 until childCount) {
            (getChildAt(i) as? ProfileField)?.mode = mode.toFieldMode()
        }
    }

    // No backing field: the toggles themselves hold the state, read on get and written on set.
    private var sharePreferences: User.SharePreferences
        get() = User.SharePreferences(
            company = company.toggle.isChecked,
            job_title = job_title.toggle.isChecked,
            phone = phone.toggle.isChecked,
            email = email.toggle.isChecked,
            linkedin = linkedin.toggle.isChecked,
            twitter = twitter.toggle.isChecked
        )
        set(value) {
            job_title.toggle.isChecked = value.job_title
            company.toggle.isChecked = value.company
            phone.toggle.isChecked = value.phone
            email.toggle.isChecked = value.email
            linkedin.toggle.isChecked = value.linkedin
            twitter.toggle.isChecked = value.twitter
        }

    // Rebuilt from the edit fields on every access, so it reflects the text at the moment it is
    // read.
    val editedUserData get() = UserUpdate(
        job_title = job_title.edit_field.text.toString(),
        company = company.edit_field.text.toString(),
        phone = phone.edit_field.text.toString(),
        email = email.edit_field.text.toString(),
        linkedin = linkedin.edit_field.text.toString(),
        twitter = twitter.edit_field.text.toString(),
        share_preferences = sharePreferences
    )

    fun setOnSaveChangesClickListener(listener: ((UserUpdate) -> Unit)?) {
        // Replaces any earlier save handler. A null listener leaves save doing nothing.
        save.setOnClickListener { listener?.invoke(editedUserData) }
    }

    private fun NetworkingMode.toFieldMode(): ProfileField.Mode {
        return when (this) {
            DISPLAY -> ProfileField.Mode.DISPLAY
            EDIT    -> ProfileField.Mode.EDIT
        }
    }

    // value is the integer matched against the XML attribute in init.
    enum class NetworkingMode(val value: Int) {
        DISPLAY(0), EDIT(1)
    }
}
