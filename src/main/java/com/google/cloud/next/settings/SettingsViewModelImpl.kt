/*
 * Keeps the settings screen's switches in step with the user's stored settings, and writes each
 * switch change back to the repository along with an analytics event. At construction it
 * subscribes to the stored settings list. That list fills five Boolean LiveData and fixes the
 * first list as a baseline. It also subscribes to the auth state, which drives two more LiveData
 * that gate the calendar and session switches. The view calls the update methods; only the
 * calendar one also sets its LiveData and runs a device calendar sync. When the view model is
 * cleared, the LiveData values are compared with the baseline to decide what to report.
 */
package com.google.cloud.next.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.SettingToggledEvent
import com.google.cloud.next.analytics.AnalyticsTracker.SettingsChangedEvent
import com.google.cloud.next.sessions.FetchState
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.user.AllowAnonymousDataToBeCaptured
import com.google.cloud.next.user.AllowGeneralNotifications
import com.google.cloud.next.user.AllowPushNotifications
import com.google.cloud.next.user.AllowSessionNotifications
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.SyncWithDeviceCalendar
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.user.UserSetting
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayToast
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.applyIOSchedulers
import io.reactivex.rxkotlin.addTo
import timber.log.Timber
import javax.inject.Inject

/**
 * View model for the settings screen: mirrors stored user settings into LiveData and writes each
 * toggle back through userRepository along with an analytics event.
 */
class SettingsViewModelImpl @Inject constructor(
        private val asyncDataRequesterController: AlertViewModel,
        private val userRepository: UserRepository,
        private val scheduleRepository: SessionApi,
        private val analyticsManager: AnalyticsTracker
) : BaseViewModel(), SettingsViewModel {
    /**
     * Neither value is written anywhere in this class, so the screen always gets an empty menu and
     * the settings title.
     */
    private val menuRes = MutableLiveData<Int>(R.menu.empty)
    private val titleResId = MutableLiveData<Int>(R.string.nav_settings)

    /**
     * Settings initially loaded. Used to track changes.
     */
    private var currentSettings: List<UserSetting>? = null

    /**
     * Settings most recently retrieved.
     */
    private var lastSettings: List<UserSetting>? = null

    /**
     * Each of these five holds null until a fetched list contains its setting. The pairings do not
     * follow the names: notificationsEnabled holds AllowPushNotifications, emailEnabled holds
     * AllowAnonymousDataToBeCaptured, reminderEnabled holds AllowGeneralNotifications, pushEnabled
     * holds AllowSessionNotifications and syncCalendarEnabled holds SyncWithDeviceCalendar.
     */
    private val notificationsEnabled = MutableLiveData<Boolean>()
    private val emailEnabled = MutableLiveData<Boolean>()
    private val syncCalendarEnabled = MutableLiveData<Boolean>()
    private val pushEnabled = MutableLiveData<Boolean>()
    private val reminderEnabled = MutableLiveData<Boolean>()
    /**
     * These two come from auth state rather than stored settings; emailEnabledLiveData is exposed
     * as calendarSyncEnabled and calendarSyncLiveData as sessionSwitchVisible.
     */
    private val emailEnabledLiveData = MutableLiveData<Boolean>()
    private val calendarSyncLiveData = MutableLiveData<Boolean>()


    /**
     * Both callbacks assign LiveData values directly, which LiveData permits only on the main
     * thread, so these streams have to be observed there. Both subscriptions are held in
     * disposables and end with the view model.
     */
    init {
        // The first emitted list becomes the baseline in currentSettings; later emissions only
        // refresh the LiveData values and lastSettings.
        userRepository.fetchUserSettings()
                .applyCommonSchedulers()
                .subscribe(this::updateUserSettings)
                .addTo(disposables)

        // Any Authenticated state makes sessionSwitchVisible true, but calendarSyncEnabled also
        // needs both canReserveSessions and isRegistered. Every other state sets both to false.
        userRepository.userAuthStateFlowable
                .applyCommonSchedulers()
                .subscribe {
                    // For example, Authenticated with canReserveSessions true and isRegistered
                    // false shows the session switch but leaves calendar sync disabled.
                    when (it) {
                        is AuthState.Authenticated -> {
                            calendarSyncLiveData.value = true
                            emailEnabledLiveData.value = it.canReserveSessions && it.isRegistered
                        }
                        else -> {
                            calendarSyncLiveData.value = false
                            emailEnabledLiveData.value = false
                        }
                    }
                }
                .addTo(disposables)
    }

    /**
     * Reflects only AllowPushNotifications, even though updateNotification also writes the general
     * and session notification settings.
     */
    override val notificationChecked: LiveData<Boolean>
        get() = notificationsEnabled

    override val calendarSyncChecked: LiveData<Boolean>
        get() = syncCalendarEnabled

    override val anonymousDataChecked: LiveData<Boolean>
        get() = emailEnabled

    override val sessionAnnouncementsChecked: LiveData<Boolean>
        get() = pushEnabled

    /**
     * emailEnabledLiveData is written only by the auth-state subscription in init.
     */
    override val calendarSyncEnabled: LiveData<Boolean>
        get() = emailEnabledLiveData

    override val sessionSwitchVisible: LiveData<Boolean>
        get() = calendarSyncLiveData

    override val menu: LiveData<Int>
        get() = menuRes

    override val title: LiveData<Int>
        get() = titleResId

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    override val generalAnnouncementsChecked: LiveData<Boolean>
        get() = reminderEnabled

    /**
     * Analytics are sent only when at least one tracked toggle differs from the baseline, so
     * leaving without changes sends nothing. LiveData values that were never set are reported as
     * false.
     */
    override fun onCleared() {
        // For example, with a baseline of AllowSessionNotifications(true) and pushEnabled now
        // false, both the settings list and the event are sent.
        if (hasAnySettingEnabled()) {
            // lastSettings is set in the same call that first sets currentSettings, so once the
            // check above passes this block always runs.
            lastSettings?.let {
                analyticsManager.trackSettings(it)
            }
            // Field names differ from the backing LiveData: sendUsageDataEnabled reads
            // emailEnabled, sessionAnnouncementsEnabled reads pushEnabled and
            // generalAnnouncementsEnabled reads reminderEnabled.
            analyticsManager.trackEvent(SettingsChangedEvent(
                    generalAnnouncementsEnabled = reminderEnabled.value ?: false,
                    notificationsEnabled = notificationsEnabled.value ?: false,
                    sendUsageDataEnabled = emailEnabled.value ?: false,
                    sessionAnnouncementsEnabled = pushEnabled.value ?: false,
                    syncScheduleCalendarEnabled = syncCalendarEnabled.value ?: false
            ))
        }
        // Tracking runs before the base class cleanup.
        super.onCleared()
    }

    /**
     * Of the update methods, only this one sets its LiveData and starts extra work; name serves
     * only as the analytics label.
     */
    override fun updateCalendarSync(enabled: Boolean, name: String) {
        // The checked state changes at once, before the repository write and the sync finish. The
        // error path shows a toast but leaves this value as set.
        syncCalendarEnabled.value = enabled
        userRepository.updateUserSetting(SyncWithDeviceCalendar(enabled))
        analyticsManager.trackEvent(SettingToggledEvent(name, enabled))
        // Clears earlier alerts before the sync starts; the success and error callbacks both
        // dismiss alerts again.
        resetAlerts()
        // The sync runs on the IO schedulers and its subscription is held in disposables, so
        // clearing the view model disposes it.
        scheduleRepository.calendarSync(enabled)
                .applyIOSchedulers()
                .subscribe(
                    { state ->
                        dismissAlerts()
                        // Counts the Loading entries in the emitted list; a list with two Loading
                        // entries and one other entry logs 2.
                        val refresh = state.filterIsInstance<FetchState.Loading>().size

                        // Log the number of calendar events updated
                        Timber.d("Calendar event update success count: $refresh")
                    },
                    { error ->
                        dismissAlerts()
                        // Only the error path shows a message; success just dismisses alerts and
                        // logs.
                        showAlert(DisplayToast(MessageResource(R.string.settings_calendarSync_error)))
                    })
                .addTo(disposables)
    }

    /**
     * One switch writes the same value to the push, general and session notification settings in a
     * single call.
     */
    override fun updateNotification(enabled: Boolean, name: String) {
        // All three settings go in one repository call. notificationChecked still follows
        // AllowPushNotifications alone, so it changes only when a fetched list brings a new value.
        userRepository.updateUserSettings(listOf(
                AllowPushNotifications(enabled),
                AllowGeneralNotifications(enabled),
                AllowSessionNotifications(enabled)
        ))
        analyticsManager.trackEvent(SettingToggledEvent(name, enabled))
    }

    /**
     * Like the next two methods, this leaves its LiveData to be refreshed by the next fetched list
     * and only writes the repository and sends the event.
     */
    override fun updateSessionAnnouncements(enabled: Boolean, name: String) {
        userRepository.updateUserSetting(AllowSessionNotifications(enabled))
        analyticsManager.trackEvent(SettingToggledEvent(name, enabled))
    }

    override fun updateAnonymousData(enabled: Boolean, name: String) {
        userRepository.updateUserSetting(AllowAnonymousDataToBeCaptured(enabled))
        analyticsManager.trackEvent(SettingToggledEvent(name, enabled))
    }

    override fun updateGeneralAnnouncements(enabled: Boolean, name: String) {
        userRepository.updateUserSetting(AllowGeneralNotifications(enabled))
        analyticsManager.trackEvent(SettingToggledEvent(name, enabled))
    }

    /**
     * Returns false until the first fetch has set a baseline. Each baseline setting is compared
     * with its current LiveData value, and types not listed never count as changed. A LiveData
     * that was never set holds null, which differs from any baseline value.
     */
    private fun hasAnySettingEnabled(): Boolean {
        // For example, a baseline of [AllowPushNotifications(true), SyncWithDeviceCalendar(false)]
        // with notificationsEnabled true and syncCalendarEnabled true returns true at the second
        // entry; if both still match, it returns false.
        val prevSettings = currentSettings ?: return false

        // Found a setting with a different value
        return prevSettings.any { setting ->
            when (setting) {
                is AllowAnonymousDataToBeCaptured -> emailEnabled.value != setting.value
                is AllowPushNotifications -> notificationsEnabled.value != setting.value
                is AllowGeneralNotifications -> reminderEnabled.value != setting.value
                is AllowSessionNotifications -> pushEnabled.value != setting.value
                is SyncWithDeviceCalendar -> syncCalendarEnabled.value != setting.value
                else -> false
            }
        }
    }

    /**
     * Settings missing from the list leave their LiveData unchanged.
     */
    private fun updateUserSettings(settings: List<UserSetting>) {
        // Runs for every emission of fetchUserSettings, not only the first.
        settings.forEach {
            // The when is a statement, so other UserSetting types are skipped; if a list holds two
            // entries of one type, the later one's value stays.
            when (it) {
                is AllowAnonymousDataToBeCaptured -> emailEnabled.value = it.value
                is AllowPushNotifications -> notificationsEnabled.value = it.value
                is AllowGeneralNotifications -> reminderEnabled.value = it.value
                is AllowSessionNotifications -> pushEnabled.value = it.value
                is SyncWithDeviceCalendar -> syncCalendarEnabled.value = it.value
            }
        }

        // Only the first list is kept, so changes are measured against the first fetch rather than
        // against the latest one.
        if (currentSettings == null) {
            currentSettings = settings
        }
        // onCleared reports this latest list, not the baseline.
        lastSettings = settings
    }
}
