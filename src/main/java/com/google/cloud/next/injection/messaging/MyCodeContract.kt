/*
 * The contract for the My Code screen: app bar support plus a stream of the current user's data.
 */
package com.google.cloud.next.injection.messaging

import com.google.cloud.next.appbar.AppBarAwareViewModel
import com.google.cloud.next.content.UserData
import io.reactivex.Flowable

interface MyCodeContract: AppBarAwareViewModel {
  val userStateFlowable: Flowable<UserData>
}
