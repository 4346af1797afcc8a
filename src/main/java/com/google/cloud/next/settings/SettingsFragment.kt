/*
 * Binds the settings screen's switches to a SettingsViewModelImpl created in onCreate. LiveData
 * outputs observed in onViewCreated drive switch states and visibility, and click listeners send
 * each switch's new checked state plus its label text to the matching update method. Calendar sync
 * depends on the read and write calendar permissions, requested through EasyPermissions with
 * request code 1000. Enabling without them shows a rationale request, and a grant re-runs
 * enableCalendarSync through the annotation. A permanent denial offers the app's system settings
 * page, and onResume switches sync off whenever the permissions are missing.
 */
package com.google.cloud.next.settings

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Switch
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.cloud.next.R
import com.google.cloud.next.ViewIds
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.util.setPresent
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

/**
 * Settings screen.
 */
class SettingsFragment : AppBarFragment(), EasyPermissions.PermissionCallbacks {

    companion object {
        fun newInstance() = SettingsFragment()
    }

    override val layoutId get() = R.layout.fragment_settings

    /**
     * Reads the lateinit field, so asking for it before onCreate throws.
     */
    override val screenViewModel get() = settingsViewModel

    private lateinit var settingsViewModel: SettingsViewModel
    /**
     * Both permissions are checked and requested together; hasPermissions is true only when every
     * one is granted.
     */
    private val calendarPermissions = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * EasyPermissions calls this method again once all permissions of a request with code 1000 are
     * granted, so after the dialog the switch is checked and the view model updated without
     * another tap. The code must match the one passed to PermissionRequest.Builder below.
     */
    @AfterPermissionGranted(1000)
    private fun enableCalendarSync() {
        // When detached, context is null and nothing happens, leaving the switch as the click left
        // it.
        context?.let {
            if (EasyPermissions.hasPermissions(it, *calendarPermissions)) {
                // The switch is set first, then the view model receives true together with the
                // switch's label text.
                setCalendarSyncChecked(true)
                settingsViewModel.updateCalendarSync(true, requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).text.toString())
            } else {
                // We don't have calendar permission yet. Ask for it.
                PermissionRequest.Builder(this, 1000, *calendarPermissions)
                        .setRationale(R.string.settings_calendarSync_calendarPermissionRationale)
                        .setPositiveButtonText(R.string.global_ok)
                        .setNegativeButtonText(R.string.global_empty)
                        .setTheme(R.style.AppTheme_Dialog)
                        .build()
                        .let(EasyPermissions::requestPermissions)
            }
        }
    }

    /**
     * Sends false to the view model before unchecking; this also runs from onResume, so it can
     * repeat while sync is already off.
     */
    private fun disableCalendarSync() {
        settingsViewModel.updateCalendarSync(false, requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).text.toString())
        setCalendarSyncChecked(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settingsViewModel = ViewModelProviders.of(this, viewModelFactory).get(SettingsViewModelImpl::class.java)
    }

    override fun refreshData() {
        // no-op
    }

    /**
     * The switch is unchecked here if either permission is still missing; only afterwards does
     * EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied and to the annotated
     * method.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!EasyPermissions.hasPermissions(context!!, *calendarPermissions)) {
            requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).isChecked = false
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Example: the user revokes calendar access in system settings and returns; onResume finds
        // it missing and calls disableCalendarSync, which sends false and unchecks the switch.
        if (!EasyPermissions.hasPermissions(context!!, *calendarPermissions)) {
            disableCalendarSync()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observe the ViewModel livedata and show them in views or handle UI changes.
        settingsViewModel.notificationChecked.observe(viewLifecycleOwner, Observer(::setNotificationChecked))
        settingsViewModel.anonymousDataChecked.observe(viewLifecycleOwner, Observer(::setAnonymousDataChecked))
        // Observers are bound to viewLifecycleOwner, so they stop with the view and their
        // requireView calls only run while it exists.
        settingsViewModel.calendarSyncChecked.observe(viewLifecycleOwner, Observer(::setCalendarSyncChecked))
        settingsViewModel.generalAnnouncementsChecked.observe(viewLifecycleOwner, Observer(::setGeneralAnnouncementsChecked))
        settingsViewModel.sessionAnnouncementsChecked.observe(viewLifecycleOwner, Observer(::setSessionAnnouncementsChecked))
        // These two outputs control presence through setPresent rather than checked state;
        // sessionSwitchVisible also hides the divider along with the session switch.
        settingsViewModel.calendarSyncEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).setPresent(enabled)
        })
        settingsViewModel.sessionSwitchVisible.observe(viewLifecycleOwner, Observer { enabled ->
            requireView().findViewById<Switch>(ViewIds.switch_session_announcements).setPresent(enabled)
            requireView().findViewById<View>(ViewIds.session_switch_divider).setPresent(enabled)
        })

        // Click listeners read isChecked after the toggle has happened, so the value sent is the
        // new state.
        requireView().findViewById<Switch>(ViewIds.switch_notification).setOnClickListener {
            settingsViewModel.updateNotification(requireView().findViewById<Switch>(ViewIds.switch_notification).isChecked, requireView().findViewById<Switch>(ViewIds.switch_notification).text.toString())
        }
        requireView().findViewById<Switch>(ViewIds.switch_anonymous_data).setOnClickListener {
            settingsViewModel.updateAnonymousData(requireView().findViewById<Switch>(ViewIds.switch_anonymous_data).isChecked, requireView().findViewById<Switch>(ViewIds.switch_anonymous_data).text.toString())
        }
        requireView().findViewById<Switch>(ViewIds.switch_general_announcements).setOnClickListener {
            settingsViewModel.updateGeneralAnnouncements(requireView().findViewById<Switch>(ViewIds.switch_general_announcements).isChecked, requireView().findViewById<Switch>(ViewIds.switch_general_announcements).text.toString())
        }
        requireView().findViewById<Switch>(ViewIds.switch_session_announcements).setOnClickListener {
            settingsViewModel.updateSessionAnnouncements(requireView().findViewById<Switch>(ViewIds.switch_session_announcements).isChecked, requireView().findViewById<Switch>(ViewIds.switch_session_announcements).text.toString())
        }
        // Checking goes through enableCalendarSync, which may leave the switch checked while the
        // permission request is shown; if it is then refused, onRequestPermissionsResult unchecks
        // it.
        requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).setOnClickListener {
            if (requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).isChecked) {
                enableCalendarSync()
            } else {
                disableCalendarSync()
            }
        }
    }

    private fun setSessionAnnouncementsChecked(isChecked: Boolean) {
        if (requireView().findViewById<Switch>(ViewIds.switch_session_announcements).isChecked != isChecked) {
            requireView().findViewById<Switch>(ViewIds.switch_session_announcements).isChecked = isChecked
        }
    }

    /**
     * Changing isChecked in code does not fire the OnClickListeners set in onViewCreated, so these
     * setters never send updates back to the view model; the inequality check skips writes that
     * would change nothing.
     */
    private fun setCalendarSyncChecked(isChecked: Boolean) {
        if (requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).isChecked != isChecked) {
            requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).isChecked = isChecked
        }
    }

    private fun setGeneralAnnouncementsChecked(isChecked: Boolean) {
        if (requireView().findViewById<Switch>(ViewIds.switch_general_announcements).isChecked != isChecked) {
            requireView().findViewById<Switch>(ViewIds.switch_general_announcements).isChecked = isChecked
        }
    }

    /**
     * Beyond its own switch, this enables or disables both announcement switches; turning
     * notifications off greys them out but keeps their checked states.
     */
    private fun setNotificationChecked(isChecked: Boolean) {
        if (requireView().findViewById<Switch>(ViewIds.switch_notification).isChecked != isChecked) {
            requireView().findViewById<Switch>(ViewIds.switch_notification).isChecked = isChecked
        }
        requireView().findViewById<Switch>(ViewIds.switch_general_announcements).isEnabled = isChecked
        requireView().findViewById<Switch>(ViewIds.switch_session_announcements).isEnabled = isChecked
    }

    /**
     * A grant is handled by the annotated enableCalendarSync, so nothing is needed here.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // no-op
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The dialog appears only for a "don't ask again" denial; a plain denial relies on the
        // switch reset in onRequestPermissionsResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The dialog cannot be dismissed, so the user must pick one of its two buttons:
            // opening settings leaves the switch as it is, and cancel unchecks it.
            com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), R.style.AppTheme_Dialog)
                    .setTitle(getString(R.string.settings_calendarAccessNotGrantedAlert_title))
                    .setMessage(getString(R.string.settings_calendarAccessNotGrantedAlert_body))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.settings_calendarAccessNotGrantedAlert_gotoSettingsButton), DialogInterface.OnClickListener { _, _ ->
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // A "package" URI with this app's package name tells
                        // ACTION_APPLICATION_DETAILS_SETTINGS which app's page to open; the cast
                        // throws if the fragment has no activity.
                        intent.data = Uri.fromParts("package", (activity as Activity).packageName, null)
                        startActivity(intent)
                    })
                    .setNegativeButton(getString(R.string.global_cancel), DialogInterface.OnClickListener { _, _ ->
                        requireView().findViewById<Switch>(ViewIds.switch_calendar_sync).isChecked = false
                    })
                    .create()
                    .show()
        }
    }

    private fun setAnonymousDataChecked(isChecked: Boolean) {
        if (requireView().findViewById<Switch>(ViewIds.switch_anonymous_data).isChecked != isChecked) {
            requireView().findViewById<Switch>(ViewIds.switch_anonymous_data).isChecked = isChecked
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
