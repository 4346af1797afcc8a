/*
 * Describes one selectable filter, which may carry nested product and subcategory filters, and
 * decides whether its show-only option applies for a given user, event and wave. The matches
 * method maps the value string to a ShowOnlyOption, then checks either the auth state or the flags
 * on both the event and the wave.
 */
package com.google.cloud.next.filter

import com.google.cloud.next.data.event.config.Wave
import com.google.cloud.next.event.EventData
import com.google.cloud.next.user.AuthState

data class FilterData(
    val name: String = "",
    val value: String = "",
    val type: FilterType,
    val groupId: String = "",
    val groupName: String = "",
    val products: List<FilterData>?,
    val subcategories: List<FilterData>?,
    val sortOrder: Int = -1,
    val isChecked: Boolean = false
) {

    /**
     * Recomputed on each access from value. Two different strings both map to BOOKMARKED, and any
     * other value gives null.
     */
    val showOnlyOption: ShowOnlyOption?
        get() = when (value) {
            "show-only-bookmarked-sessions",
            "show-only-saved-for-later" -> ShowOnlyOption.BOOKMARKED
            "show-only-still-available" -> ShowOnlyOption.STILL_AVAILABLE
            "show-only-has-video" -> ShowOnlyOption.HAS_VIDEO
            else -> null
        }

    enum class ShowOnlyOption {
        BOOKMARKED,
        STILL_AVAILABLE,
        HAS_VIDEO
    }

    fun matches(
        userAuthState: AuthState,
        event: EventData,
        wave: Wave
    ): Boolean {
        // A value outside the four recognised strings has no option, so it falls through to false.
        return showOnlyOption?.let {
            when (it) {
                ShowOnlyOption.BOOKMARKED -> userAuthState is AuthState.Authenticated
                // Needs all three: a registered user, plus the flag set on both the event and the
                // wave.
                ShowOnlyOption.STILL_AVAILABLE -> userAuthState.isRegistered &&
                    event.showSessionStillAvailableFilter &&
                    wave.showSessionStillAvailableFilter
                ShowOnlyOption.HAS_VIDEO -> event.showSessionHasVideoFilter && wave.showSessionHasVideoFilter
            }
        } ?: false
    }
}
