/*
 * Drives the office-hours request form. A non-leader picks a track, a session slot and products, a
 * leader types details, and onNext packs the current choices into an OfficeHoursRequest event. The
 * init block watches attendee types. For non-leaders it combines tracks with their open expert
 * sessions, caches the per-track grouping in pendingSelections and publishes the tracks.
 * selectTrack reads that cache to fill subcategories and rebuild products, and the form mutators
 * call onUserInfoChanged to recompute isNextEnabled.
 */
package com.google.cloud.next.officehours

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.cloud.next.R
import com.google.cloud.next.config.params.OfficeHoursOption
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.appbar.BaseViewModel
import com.google.cloud.next.appbar.SingleEventLiveData
import com.google.cloud.next.ui.alert.AlertViewModel
import com.google.cloud.next.model.OfficeHoursTrackData
import com.google.cloud.next.model.ProductListItem
import com.google.cloud.next.schedule.SessionStatus
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getSuccessfulNonNullValue
import javax.inject.Inject

class OfficeHoursFormViewModelImpl @Inject constructor(
    private val asyncDataRequesterController: AlertViewModel,
    userRepository: UserRepository,
    sessionRepository: SessionRepository,
    scheduleRepository: SessionApi
) : BaseViewModel(), OfficeHoursFormViewModel {

    /**
     * Only the constructor sets this value, and menu exposes it read-only.
     */
    private val menuResource = MutableLiveData<Int>(R.menu.empty)

  override val title = MutableLiveData<Int>(R.string.officeHours_title)
  override val tracks = MutableLiveData<List<OfficeHoursTrackData>>()
  override val selectedTrackIndex = MutableLiveData<Int>()
  override val subcategories = MutableLiveData<List<OfficeHoursOption>>()
  override val subcategoryEnabled = MutableLiveData<Boolean>()
  override val products = MutableLiveData<List<ProductListItem>>()
  override val productsVisible = MutableLiveData<Boolean>(false)
  override val reservation = SingleEventLiveData<OfficeHoursRequest>()
  /**
   * Starts as false rather than null, so the non-null assertions in onUserInfoChanged hold before
   * attendee types arrive.
   */
  override val isLeader = MutableLiveData<Boolean>(false)
  /**
   * Reassigned on every attendee type emission. It is a plain var, so the view reads it when
   * needed instead of observing it.
   */
  override var isTellUsMoreShown: Boolean = false
  override val isNextEnabled = MutableLiveData<Boolean>()

  override val menu: LiveData<Int> get() = menuResource

    /**
     * These hold empty defaults until selectTrack and selectSlot run. onNext sends whatever is
     * current at that moment.
     */
    private var selectedTrack = OfficeHoursTrackData()
    private var selectedSlot = OfficeHoursOption()
    private var details = ""
    /**
     * Caches the latest track-to-sessions pairs so selectTrack can read them at once with
     * getValue. It is null before the first combined emission.
     */
    private val pendingSelections: io.reactivex.subjects.BehaviorSubject<List<Pair<OfficeHoursTrackData, List<UserSessionData>>>> =
        io.reactivex.subjects.BehaviorSubject.create<List<Pair<OfficeHoursTrackData, List<UserSessionData>>>>()

    init {
        // The subcategory picker stays disabled until a track with subcategories is chosen.
        subcategoryEnabled.setValue(false)

        disposables.add(
            userRepository.attendeeTypeFlowable.applyCommonSchedulers()
                .subscribe { attendeeTypes ->
                    val isLeader = attendeeTypes.any { it.value == "leader" }
                    // Only leaders see the tell-us-more step, and this follows the latest attendee
                    // types.
                    isTellUsMoreShown = isLeader
                    // The this. prefix is needed because the local isLeader hides the property.
                    this.isLeader.setValue(isLeader)
                    // Only non-leaders pick a track and a session slot
                    if (!isLeader) {
                        // Leaders never reach this point, so tracks stays unset for them. Each
                        // non-leader emission starts a fresh pair of fetches.
                        val tracksObservable = sessionRepository.fetchOfficeHoursTracks()
                            .getSuccessfulNonNullValue()
                            .distinctUntilChanged()
                            .observeOn(io.reactivex.schedulers.Schedulers.io())
                        val expertSessionsObservable = scheduleRepository.fetchOfficeHoursSessions()
                            .getSuccessfulNonNullValue()
                            .distinctUntilChanged()
                            .observeOn(io.reactivex.schedulers.Schedulers.io())

                        // Emits once both fetches have a value, and again whenever either one
                        // changes. Each emission groups the sessions under the tracks before the
                        // result is cached and mapped.
                        val availTracksDisposable = io.reactivex.Flowable.combineLatest(
                            tracksObservable,
                            expertSessionsObservable,
                            io.reactivex.functions.BiFunction { tracks, expertSessions ->
                                val availTracks = tracks.map { it.toOfficeHoursTrackData() }
                                groupSessionsByTrack(availTracks, expertSessions)
                            }
                        )
                            .doOnNext { pendingSelections.onNext(it.entries.map { entry -> entry.key to entry.value }) }
                            .map(TrackSummaryMapper)

                        // The combined chain above is cold and runs only through this
                        // subscription, which is added to disposables.
                        val availTracksLiveDataDisposable = availTracksDisposable.applyCommonSchedulers().subscribe {
                            this.tracks.setValue(it)
                        }

                        this.disposables.add(
                            availTracksLiveDataDisposable
                        )
                    }
                }
        )
    }

    override val viewModel: AlertViewModel
        get() = asyncDataRequesterController

    /**
     * Builds the request from the current state. Nothing is cleared afterward, so a second call
     * sends the same request again.
     */
    override fun onNext() {
        // Only selected products go into the request. A null product list gives an empty one.
        reservation.setValue(
            OfficeHoursRequest(
                selectedTrack,
                selectedSlot,
                products.value?.filter { it.selected }?.map { OfficeHoursOption(it.value, it.label) }
                    ?: emptyList(),
                details
            )
        )
    }

    /**
     * The index is stored on every call. A null track changes nothing else.
     */
    override fun selectTrack(track: OfficeHoursTrackData?, index: Int) {
        selectedTrackIndex.setValue(index)
        // Reselecting the current track changes only the index, so earlier product toggles
        // survive.
        if (track != null && track != selectedTrack) {
            selectedTrack = track
            // Before the tracks load this is null, so subcategories become null too.
            val allTrackOfficeHours = pendingSelections.getValue()
            // Matches on track value rather than whole-object equality. The subcategories come
            // from the cached track, not from the argument.
            val selectedTrackSlots =
                allTrackOfficeHours?.find { it.first.value == track.value }?.first?.subcategories

            subcategories.setValue(selectedTrackSlots)
            // isNullOrEmpty disables the picker both when the entry is missing and when its list
            // is empty.
            subcategoryEnabled.setValue(!selectedTrackSlots.isNullOrEmpty())
            // Switching tracks rebuilds the product list and drops earlier toggles.
            products.setValue(track.products.map { it.toProductOption() })
            productsVisible.setValue(true)
            // Rechecks Next, because a non-leader needs a track with a non-empty value.
            onUserInfoChanged()
        }
    }

    override fun selectSlot(slot: OfficeHoursOption?, index: Int) {
        // A null slot keeps the previous choice.
        if (slot != null) {
            // The chosen slot does not affect isNextEnabled, so no recheck follows.
            selectedSlot = slot
        }
    }

    /**
     * The item changes in place and products is never set again, so observers are not notified.
     * The flag is read only when onNext filters selected items.
     */
    override fun toggleProduct(product: ProductListItem) {
        // Flips the flag on the item in place. An unknown value does nothing, and the list object
        // is never replaced.
        products.value?.find { it.value == product.value }?.let { it.selected = !it.selected }
    }

    /**
     * Each change rechecks Next. For a leader, Next is enabled exactly when details is non-empty.
     */
    override fun onDetailsChanged(details: String) {
        this.details = details
        onUserInfoChanged()
    }

    // Leaders need to enter details, everyone else needs to pick a track
    private fun onUserInfoChanged() {
        // && binds tighter than ||. isLeader must be non-null here or !! throws.
        isNextEnabled.setValue(
            isLeader.value!! && details.isNotEmpty()
                    ||
                    !isLeader.value!! && selectedTrack.value.isNotEmpty()
        )
    }

    // Keeps, per track, the sessions whose first category is that track and which are not full
    private fun groupSessionsByTrack(
        tracks: List<OfficeHoursTrackData>,
        sessions: List<UserSessionData>
    ): Map<OfficeHoursTrackData, List<UserSessionData>> {
        // Example: tracks T1 and T2 with sessions S1 (first category T1, open), S2 (T1, full) and
        // S3 (T2, open) give T1 to [S1] and T2 to [S3].
        val formattedMap = mutableMapOf<OfficeHoursTrackData, List<UserSessionData>>()
        tracks.forEach {
            // Equal tracks share a key, so a duplicate gets its sessions appended again: two equal
            // tracks with 3 matching sessions give 6. A session with no categories matches no track.
            formattedMap[it] = formattedMap[it].orEmpty() + sessions.filter { session ->
                session.session.categories.firstOrNull()?.value == it.value && session.session.seatingAvailability != SessionStatus.FULL
            }
        }
        // mutableMapOf keeps insertion order, so tracks come out in input order.
        return formattedMap
    }

    /**
     * Converts an option to a product row, passing label first and value second.
     */
    private fun OfficeHoursOption.toProductOption() = ProductListItem(label, value)
}
