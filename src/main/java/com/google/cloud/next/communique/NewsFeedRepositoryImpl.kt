/*
 * Shapes the Firestore data source's streams for the UI: sorts the feed, picks one item by id,
 * counts unread notifications, and passes the rest through unchanged.
 */
package com.google.cloud.next.communique

import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.result.Result
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.UserNotification
import io.reactivex.Flowable
import io.reactivex.Single
import javax.inject.Inject

/**
 * Serves the news feed and the notifications from the Firestore data source.
 */
class NewsFeedRepositoryImpl @Inject constructor(
    private val firestoreDatasource: SessionApi
) : CommuniqueRepository {

    /**
     * A null list becomes empty; sortedByDescending puts items with a null timestamp last.
     */
    override fun fetchNewsFeedItems(): Flowable<Result<List<NewsItem>>> =
        firestoreDatasource.fetchNewsFeed()
            .map { result -> result.mapSuccess { items -> items.orEmpty().sortedByDescending { it.timestamp } } }

    /**
     * Searches the whole feed on every emission; distinctUntilChanged drops a result equal to the
     * previous one, so it re-emits only when the result changes.
     */
    override fun fetchFeedById(id: String): Flowable<Result<NewsItem?>> =
        firestoreDatasource.fetchNewsFeed()
            .map { result -> result.mapSuccess<NewsItem?> { items -> items.orEmpty().firstOrNull { it.id == id } } }
            .distinctUntilChanged()

    override fun fetchUserNotifications(): Flowable<Result<List<UserNotification>>> =
        firestoreDatasource.fetchNotifications()

    /**
     * Only read == false counts; e.g. three notifications with one unread give 1, and a null list
     * gives 0.
     */
    override fun fetchUnreadNotificationCount(): Flowable<Result<Int>> =
        firestoreDatasource.fetchNotifications()
            .map { result -> result.mapSuccess { notifications -> notifications.orEmpty().count { !it.read } } }
            .distinctUntilChanged()

    override fun markNotificationRead(id: String): Single<Result<Boolean>> =
        firestoreDatasource.markNotificationRead(id)
}
