/*
 * Contract for the settings screen: each update method takes a switch's new checked state and its
 * label text. The LiveData outputs carry the checked states to show, plus whether calendar sync
 * and the session announcements switch should be present.
 */
package com.google.cloud.next.settings

import androidx.lifecycle.LiveData
import com.google.cloud.next.appbar.AppBarAwareViewModel

/**
 * ViewModel to handle the events of the settings screen.
 */
interface SettingsViewModel : AppBarAwareViewModel {

    /* inputs */
    fun updateCalendarSync(checked: Boolean, name: String)
    fun updateAnonymousData(checked: Boolean, name: String)
    fun updateNotification(checked: Boolean, name: String)
    fun updateGeneralAnnouncements(checked: Boolean, name: String)
    fun updateSessionAnnouncements(checked: Boolean, name: String)

    /* outputs */
    val notificationChecked: LiveData<Boolean>
    val anonymousDataChecked: LiveData<Boolean>
    val calendarSyncChecked: LiveData<Boolean>
    val generalAnnouncementsChecked: LiveData<Boolean>
    val sessionAnnouncementsChecked: LiveData<Boolean>
    /**
     * SettingsFragment uses this and sessionSwitchVisible for visibility, not for checked state.
     */
    val calendarSyncEnabled: LiveData<Boolean>
    val sessionSwitchVisible: LiveData<Boolean>
}
