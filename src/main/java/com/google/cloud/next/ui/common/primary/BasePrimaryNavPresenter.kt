package com.google.cloud.next.ui.common.primary

import androidx.annotation.IdRes
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.Navigator

/**
 * Adds bottom navigation tab selection on top of Navigator. Subclasses decide what reselecting the
 * current tab does.
 */
abstract class BasePrimaryNavPresenter(sessionRepository: SessionRepository,
                                       scheduleRepository: SessionApi,
                                       userRepository: UserRepository) : Navigator(sessionRepository, scheduleRepository, userRepository) {

    /**
     * Attempt to select a bottom navigation item.
     *
     *
     * If the item is already selected, scroll to top.
     */
    abstract fun selectBottomNavItem(@IdRes newId: Int, tabIndex: Int?)

}
