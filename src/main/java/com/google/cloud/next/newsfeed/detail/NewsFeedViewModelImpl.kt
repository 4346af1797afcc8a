/*
 * Backs the news item detail screen: a feed id passed to loadNewsFeed drives a repository fetch,
 * which is combined with the attendee type configs from the user's auth state. The result is
 * published as the selected item plus its matching badges, or as an error dialog. The UI actions
 * openNewsSource, shareNewsItem and playVideo read from or push into three PublishSubjects whose
 * flowables the view observes. openNewsSource and shareNewsItem emit only after a successful load
 * has set selectedNewsItem. The single subscription made in init is added to the inherited
 * disposables.
 */
package com.google.cloud.next.newsfeed.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.communique.CommuniqueRepository
import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Link
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.DisplayDialog
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.cloud.next.ui.model2.NewsItem
import com.google.cloud.next.ui.model2.NewsItemData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import timber.log.Timber

/**
 * An implementation of the [NewsFeedDetailViewModel] for videos and articles.
 */
class NewsFeedViewModelImpl @Inject constructor(
    asyncDataRequesterController: AlertViewModel,
    private val feedsRepository: CommuniqueRepository,
    private val userRepository: UserRepository,
    analyticsManager: AnalyticsTracker
) : BaseViewModel(), NewsFeedDetailViewModel {
    override val menu = MutableLiveData<Int>(R.menu.empty)
    override val title = MutableLiveData<Int>(R.string.global_empty)

    /**
     * A PublishSubject delivers only to subscribers present at the time, so a share request made
     * while nothing observes newsItem is lost.
     */
    private val newsItemSubject = PublishSubject.create<NewsItemData>()
    private val newsItemFlowable = newsItemSubject.toFlowableLatest()

    /**
     * Fed only by playVideo and exposed as linkUrl.
     */
    private val urlSubject = PublishSubject.create<String>()
    private val urlFlowable = urlSubject.toFlowableLatest()

    /**
     * Fed only by openNewsSource and exposed as attendeeUpdates.
     */
    private val linkSubject = PublishSubject.create<Link>()
    private val linkFlowable = linkSubject.toFlowableLatest()

    override val viewModel = asyncDataRequesterController
    private val selectedNewsItem = MutableLiveData<NewsItemData>()
    override val newsItemData: LiveData<NewsItemData> = selectedNewsItem

    override val newsItem: Flowable<NewsItemData> =
        newsItemFlowable

    override val linkUrl: Flowable<String> =
        urlFlowable

    override fun playVideo(url: String) {
        urlSubject.onNext(url)
    }

    override val attendeeUpdates: Flowable<Link> =
        linkFlowable

    override val vipBadges = MutableLiveData<List<AttendeeTypeBadge>>(emptyList())

    /**
     * Holds the latest feed id, and each new id replaces the previous one in the switchMap below.
     */
    private val feedIdSubject = BehaviorSubject.create<String>()

    init {
        // Newsfeed data stream
        val newsfeedFlowable = feedIdSubject
            .toFlowableLatest()
            .onBackpressureLatest()
            .switchMap {
                // switchMap drops the fetch for the previous id as soon as a new id arrives, so a
                // slow earlier fetch cannot overwrite a later item.
                feedsRepository.fetchFeedById(it)
            }
            .onBackpressureLatest()
            .observeOn(Schedulers.io())

        // Attendee data stream
        val attendeeConfigFlowable = userRepository.userAuthStateFlowable
            .map(AttendeeConfigsMapper)
            .onBackpressureLatest()
            .observeOn(Schedulers.io())

        // combineLatest emits nothing until both a fetch result and an auth state have arrived.
        // After that, it reruns the function whenever either source changes; for example, a new
        // auth state with different attendee types recomputes the badges for the same item.
        val zippedFlowable = Flowable.combineLatest(newsfeedFlowable, attendeeConfigFlowable,
            BiFunction<Result<*>, List<AttendeeTypeConfigData>,Unit> { newsfeedResult, attendeeTypeConfigs ->
                when (newsfeedResult) {
                    is Success -> {
                        val newsItem = newsfeedResult.value
                        // A Success whose value is not a NewsItem is ignored: no alert is
                        // dismissed and nothing is posted.
                        if (newsItem is NewsItem) {
                            dismissAlerts()
                            val newsItemData = newsItem.toNewsItemData()
                            // Keeps only the configs whose id is listed in the item's
                            // attendeeTypes; for example, configs with ids a, b and c and an item
                            // listing only b give one config.
                            val attendeeFilteredItems = attendeeTypeConfigs.filter { attendeeType ->
                                newsItem.attendeeTypes.contains(attendeeType.id)
                            }
                            // Configs for which AttendeeTypeBadge.from returns null yield no
                            // badge.
                            val badges = attendeeFilteredItems.mapNotNull {
                                AttendeeTypeBadge.from(it)
                            }.toList()

                            // postValue is used because this runs off the main thread; observers
                            // get the value later on the main thread.
                            selectedNewsItem.postValue(newsItemData)
                            vipBadges.postValue(badges)
                        }
                    }
                    is Failure -> {
                        // Clears current alerts before showing the error dialog; the previously
                        // posted item and badges stay as they were.
                        dismissAlerts()
                        Timber.e("ERROR_FIREBASE failed to fetch newsfeeds or parsing the data.")
                        val alert = DisplayDialog.showError()
                        showAlert(alert)
                    }
                }
            })

        // The combining function performs all the side effects itself, so the subscription needs
        // no consumer; it lives until disposables is cleared.
        zippedFlowable
            .applyIOSchedulers()
            .subscribe()
            .addTo(disposables)

    }

    override fun openNewsSource() {
        // Reads the last value set on selectedNewsItem, and does nothing when no item has loaded
        // yet or the item has no link.
        selectedNewsItem.value?.link?.let {
            linkSubject.onNext(it)
        }
    }

    override fun shareNewsItem() {
        // Does nothing before a successful load has set an item.
        selectedNewsItem.value?.let {
            newsItemSubject.onNext(it)
        }
    }

    override fun loadNewsFeed(feedId: String) {
        feedIdSubject.onNext(feedId)
    }

    /**
     * Reduces each auth state to its attendee type configs for the combineLatest above.
     */
    private object AttendeeConfigsMapper : Function<AuthState, List<AttendeeTypeConfigData>> {
        override fun apply(t: AuthState): List<AttendeeTypeConfigData> {
            return t.attendeeTypeConfigs
        }
    }
}
