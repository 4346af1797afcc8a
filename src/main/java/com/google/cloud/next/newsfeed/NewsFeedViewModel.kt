/*
 * Builds the feeds screen's tab list from the user's auth state and the unread notification count,
 * and publishes it through mutableTabContentData. The two streams go through combineLatest, so no
 * tabs appear until each has emitted at least once. After that, every change to either stream
 * rebuilds the whole list. The subscription is added to disposables, so it stays active until
 * those disposables are cleared.
 */
package com.google.cloud.next.newsfeed

import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.appbar.BadgedTabData
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.StandardTabData
import com.google.cloud.next.appbar.TabData
import com.google.cloud.next.appbar.TabsViewModel
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.communique.CommuniqueRepository
import com.google.cloud.next.tabs.NewsFeedTab
import com.google.cloud.next.tabs.NotificationFeedTab
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

class NewsFeedViewModel @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    userRepository: UserRepository,
    newsFeedRepository: CommuniqueRepository
) : TabsViewModel() {

    override val menu = MutableLiveData(R.menu.my_schedule)
    override val title = MutableLiveData(R.string.feeds_title)

    override val viewModel: AlertViewModel =
        asyncDataRequesterController

    init {
        val userAuthStateFlow = userRepository.userAuthStateFlowable
        // distinctUntilChanged drops repeated counts (3, 3, 4 becomes 3, 4), so an unchanged count
        // does not rebuild the tabs. An auth-state change still rebuilds them with the latest
        // count.
        val unreadNotificationCount =
            newsFeedRepository.fetchUnreadNotificationCount().getSuccessfulNonNullValue()
                .distinctUntilChanged()

        Flowables.combineLatest(userAuthStateFlow, unreadNotificationCount)
            .applyCommonSchedulers()
            .subscribe { (authState, unreadCount) ->
                val tabData = mutableListOf<TabData>()

                // The news tab is always present and always first, so the notifications tab, when
                // present, is second.
                tabData += StandardTabData(NewsFeedTab(R.string.feeds_tab_news))

                // The notifications tab is only shown to registered users
                if (authState.isRegistered) {
                    // The unread count is used twice: as the badge number and as the argument
                    // formatted into the tab's accessibility description.
                    tabData += BadgedTabData(
                        contentType = NotificationFeedTab(R.string.feeds_tab_notifications),
                        badgeCount = unreadCount,
                        contentDescriptionSuffix = MessageResource(
                            R.string.feeds_tab_notifications_unreadIndicator_vo,
                            arrayOf(unreadCount.toString())
                        )
                    )
                }

                // Each emission replaces the whole tab list, so the notifications tab disappears
                // as soon as the auth state stops being registered.
                mutableTabContentData.value = TabContentData(tabData)
            }
            .addTo(disposables)
    }
}
