/*
 * Check-in screen view model contract: app bar behaviour plus a reactive stream of user data.
 */
package com.google.cloud.next.checkin

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.content.UserData
import io.reactivex.Flowable

interface CheckInViewModel : AppBarAwareViewModel {
    val userStream: Flowable<UserData>
}
