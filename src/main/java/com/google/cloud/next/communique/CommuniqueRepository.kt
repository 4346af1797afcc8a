package com.google.cloud.next.communique

import com.google.cloud.next.result.Result
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.UserNotification
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The news feed of the selected event and the signed-in user's notifications.
 */
interface CommuniqueRepository {

    /** Emits the news feed items the user may see, newest first. */
    fun fetchNewsFeedItems(): Flowable<Result<List<NewsItem>>>

    /** Emits the news feed item with the given [id], or a null value while there is none. */
    fun fetchFeedById(id: String): Flowable<Result<NewsItem?>>

    /** Emits the user's notifications, newest first. */
    fun fetchUserNotifications(): Flowable<Result<List<UserNotification>>>

    /** Emits how many of the user's notifications are not read yet. */
    fun fetchUnreadNotificationCount(): Flowable<Result<Int>>

    /** Marks the user's notification with the given [id] as read. */
    fun markNotificationRead(id: String): Single<Result<Boolean>>
}
