/*
 * Abstract navigator type for the secondary screen. It adds no members and passes its three
 * repositories unchanged to Navigator's constructor.
 */
package com.google.cloud.next.ui.common.secondary

import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.Navigator

abstract class SecondaryNavNavigator(
  sessionRepository: SessionRepository,
  scheduleRepository: SessionApi,
  userRepository: UserRepository)
  : Navigator(sessionRepository, scheduleRepository, userRepository)
