/*
 * Fragment that renders one session's detail screen and forwards every user action to a
 * SessionDetailViewModel. onCreate obtains the view model and hands it the session id from the
 * arguments. onViewCreated builds the two lists, routes clicks to view model methods and observes
 * the LiveData values tied to the view lifecycle. refreshData subscribes to the view model's Rx
 * streams, and each emission lands in a binding method here or in a navigator call. The login and
 * conflict dialogs report back through subscriptions that join the same disposables as the
 * streams.
 */
package com.google.cloud.next.session.detail

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.result.ShareData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.appbar.MessageResource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.ui.model.AttendeeTypeBadge
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.schedule.ScheduleConflictAlertData
import com.google.cloud.next.schedule.SessionDetailInfoData
import com.google.cloud.next.schedule.SessionStateInfoNormal
import com.google.cloud.next.schedule.SessionStateInfoMessage
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.ui.dialog.ConfirmDialogFragment
import com.google.cloud.next.ui.dialog.ScheduleConflictDialogFragment
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speakers.list.SpeakerAdapter
import com.google.cloud.next.speakers.list.SpeakerClickListener
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.getFragmentMessage
import com.google.cloud.next.util.launchUrl
import com.google.cloud.next.util.loadImage
import com.google.cloud.next.util.setHtml
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.setVisible
import com.google.common.base.Optional
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_session_detail.*
import timber.log.Timber

class SessionDetailFragment : AppBarFragment(), SpeakerClickListener, SessionViewHolder.OnSessionClickListener {

    /**
     * newInstance stores the id under "session_id", the key onCreate reads back, so the two
     * strings must stay identical.
     */
    companion object Factory {
        fun newInstance(sessionId: String) =
                SessionDetailFragment().apply {
                    arguments = bundleOf("session_id" to sessionId)
                }
    }

    /**
     * lateinit, so it must be injected before onCreate calls trackScreen on it, or the access
     * throws.
     */
    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    /**
     * Both adapters get this fragment as their listener, so speaker taps arrive in onSpeakerClick
     * and related-session taps in onSessionSelected.
     */
    private val speakersAdapter = SpeakerAdapter(this)
    private val sessionsAdapter = SessionAdapter(this)

    override fun refreshData() {
        // Each stream goes through applyCommonSchedulers before its subscriber touches views, and
        // every Disposable is added to disposables so it is released together with them. The video
        // URL subscriber casts activity to AppCompatActivity at subscription time, so refreshData
        // throws if the fragment is detached or hosted elsewhere.
        disposables.addAll(
                sessionDetailViewModel.observeIsVisible.applyCommonSchedulers().subscribe { status_container.setPresent(it) },
                sessionDetailViewModel.observeDialogRequests.applyCommonSchedulers().subscribe(::presentLoginDialog),
                sessionDetailViewModel.observeSessionInfo.applyCommonSchedulers().subscribe(::setInfo),
                sessionDetailViewModel.observeDescription.applyCommonSchedulers().subscribe(::setDescription),

                sessionDetailViewModel.observeSpeakers.applyCommonSchedulers().subscribe(::initSpeakers),
                sessionDetailViewModel.observeRelatedSessions.applyCommonSchedulers().subscribe(::initRelatedSessions),
                sessionDetailViewModel.observeIsBookmarked.applyCommonSchedulers().subscribe(::setIsBookmarked),
                sessionDetailViewModel.observeBookmarkAnnouncements.applyCommonSchedulers().subscribe(::announceBookmarkResult),
                sessionDetailViewModel.observeMapImage.applyCommonSchedulers().subscribe(::setMapImage),
                sessionDetailViewModel.observeVideoUrls.applyCommonSchedulers().subscribe(
                        (activity as AppCompatActivity)::launchUrl),
                sessionDetailViewModel.observeSelectedSpeakerId.applyCommonSchedulers().subscribe(::presentSpeakerDetail),
                sessionDetailViewModel.observeSelectedSessionId.applyCommonSchedulers().subscribe(::presentSessionDetail),
                sessionDetailViewModel.observeCustomTabUrls.applyCommonSchedulers().subscribe {
                    // navigator is nullable, and when it is null the emitted URL is dropped with
                    // no feedback; the same holds for the other navigator calls below.
                    navigator?.openCustomTab(it)
                },
                sessionDetailViewModel.observeConflictAlerts.applyCommonSchedulers().subscribe(::presentSessionConflictAlert),

                sessionDetailViewModel.observeButtonState.applyCommonSchedulers().subscribe(::setPrimaryActionButton),

                sessionDetailViewModel.observeCloseRequests.applyCommonSchedulers().subscribe {
                    // A close request leaves the screen through navigateUp instead of finishing
                    // the activity.
                    navigator?.navigateUp()
                },

                sessionDetailViewModel.visibility.applyCommonSchedulers().subscribe { progress_bar.setVisible(it) },

                sessionDetailViewModel.observeSchedulingInProgress.applyCommonSchedulers().subscribe(::setSessionSchedulingProgress),
                sessionDetailViewModel.observeShareData.applyCommonSchedulers().subscribe(::presentShare),
                sessionDetailViewModel.observeMapLocation.applyCommonSchedulers().subscribe(::presentLocation),
                sessionDetailViewModel.observeSurveyArguments.applyCommonSchedulers().subscribe {
                    navigator?.openSurvey(it)
                },
                sessionDetailViewModel.observeWebViewArguments.applyCommonSchedulers().subscribe {
                    navigator?.openWebView(it)
                },
                sessionDetailViewModel.observeSessionDetail.applyCommonSchedulers().subscribe { bindSessionStatus(it) },
                sessionDetailViewModel.observeSurveyButtons.applyCommonSchedulers().subscribe { bindSurveyButtons(it) },
                sessionDetailViewModel.observeIsEnabled.applyCommonSchedulers().subscribe { bookmark.setPresent(it) },
                sessionDetailViewModel.observeHasVideo.applyCommonSchedulers().subscribe {
                    // Shows or hides the whole video block, independently of the thumbnail loading
                    // done in bindSessionStatus.
                    video_container.setPresent(it)
                },
                sessionDetailViewModel.alerts.applyCommonSchedulers().subscribe { showAlert(it) }
        )
    }

    /**
     * Assigned in onCreate. refreshData, the click listeners and screenViewModel all read it, so
     * none of them may run earlier.
     */
    private lateinit var sessionDetailViewModel: SessionDetailViewModel

    /**
     * Hands the view model to AppBarFragment through the overridden property; reading it before
     * onCreate throws because the backing field is lateinit.
     */
    override val screenViewModel: SessionDetailViewModel get() {
        return sessionDetailViewModel
    }

    /**
     * The synthetic view references used throughout (title, bookmark, speakers…) come from this
     * layout.
     */
    override val layoutId: Int get() = R.layout.fragment_session_detail

    /**
     * Runs from onViewCreated, because it touches the synthetic list views, which only exist once
     * the view is created.
     */
    private fun setupRecyclerViews() {
        // Speakers
        speakers.layoutManager = LinearLayoutManager(context)
        speakers.adapter = speakersAdapter
        // With nested scrolling off, the list does not scroll on its own and moves with its
        // scrolling parent.
        speakers.isNestedScrollingEnabled = false

        // Sessions
        sessions.layoutManager = LinearLayoutManager(context)
        // context!! throws if the fragment is not attached. Each related-session item gets
        // spacing_normal insets on the left, right and bottom; no top inset is set.
        sessions.addItemDecoration(SpacingItemDecoration(context!!, RecyclerView.VERTICAL).apply {
            setInsets(left = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                right = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                bottom = resources.getDimensionPixelSize(R.dimen.spacing_normal))
        })
        sessions.adapter = sessionsAdapter
        sessions.isNestedScrollingEnabled = false
    }

    /**
     * A blank description (empty or whitespace only) hides the view, yet the HTML is still set, so
     * old text is replaced.
     */
    private fun setDescription(description: String) {
        description_view.setPresent(description.isNotBlank())
        description_view.setHtml(description)
    }

    /**
     * The Triple is read in the order (enableSurvey, showRatingState, enableQA). For example,
     * (true, false, false) shows the divider and a disabled survey button with the "rated" text
     * and filled star, and hides Q&A.
     */
    private fun bindSurveyButtons(state: Triple<Boolean, Boolean, Boolean>) {
        val (enableSurvey, showRatingState, enableQA) = state
        val rateMessageResId =
                if (showRatingState) R.string.sessions_detail_rateButton else R.string.sessions_detail_rated
        val rateIconResId =
                if (showRatingState) R.drawable.ic_star_border_24dp else R.drawable.ic_star_24dp
        header_divider.setPresent(enableSurvey || enableQA)
        go_to_survey.setPresent(enableSurvey)
        // After rating, the button stays visible but disabled.
        go_to_survey.isEnabled = showRatingState
        go_to_survey.text = getString(rateMessageResId)
        go_to_survey.icon = resources.getDrawable(rateIconResId, null)
        go_to_qa.setPresent(enableQA)
    }

    /**
     * Login state is read from the view model on every info emission, not only once.
     */
    private fun setInfo(sessionInfo: SessionDetailInfoData) {
        setConflictSectionVisible(sessionDetailViewModel.isLoggedIn)
        info_container.setVisible(true)
        title.text = sessionInfo.sessionName
        time.text = sessionInfo.timespan

        // location
        location.text =
                if (sessionInfo.location.isNotBlank()) sessionInfo.location else sessionInfo.locationId
        // A map link needs a non-blank locationId and a present map config with allowMapDeepLinks
        // true. An absent Optional gives null, and null == true is false, so hasMap is false.
        val hasMap = sessionInfo.locationId.isNotBlank() &&
                EventRepository.mapConfig.orNull()?.allowMapDeepLinks == true
        // When the location link is disabled, its spoken description switches to the disabled
        // wording so screen readers match the state.
        location.isEnabled = hasMap
        location.contentDescription =
                if (hasMap) "${location.text}, " +
                        getString(R.string.sessions_detail_locationButton_enabled_vo)
                else "${location.text}, " +
                        getString(R.string.sessions_detail_locationButton_disabled_vo)

        // The preview's description uses the enabled wording whatever hasMap is; its presence is
        // decided separately in setMapImage.
        map_preview.contentDescription =
                "${location.text}, " +
                        getString(R.string.sessions_detail_locationButton_enabled_vo)

        session_type.text = sessionInfo.type

        // themes
        themes.setCategories(sessionInfo.categories.filter { it.type == FilterType.THEME }.map { it.label })

        // categories
        categories.setCategories(sessionInfo.categories.filter {
            // Theme categories go to themes, so they are excluded here along with session type and
            // time. Categories of any other type show up in this list.
            it.type != FilterType.THEME &&
                    it.type != FilterType.SESSION_TYPE &&
                    it.type != FilterType.SESSION_TIME
        }.map { it.label })

        // nda
        nda_required.setPresent(sessionInfo.ndaRequired)
    }

    /**
     * The argument is the login flag. When it is false, the related-sessions list is hidden and an
     * indefinite Snackbar appears, one per setInfo emission.
     */
    private fun setConflictSectionVisible(isSelected: Boolean) {
        sessions.setPresent(isSelected)
        if (!isSelected) {
            // The Snackbar is anchored to the title view and stays until OK is tapped; the no-op
            // listener exists only so the OK action appears.
            Snackbar.make(title, getString(R.string.sessions_sessionNotForCurrentEventAlert_body),
                    Snackbar.LENGTH_INDEFINITE).apply {
                setAction(R.string.global_ok, NoOpClickListener)
            }.show()
        }
    }

    /**
     * A null status gives an empty string, which then hides the status view through the isNotBlank
     * check.
     */
    private fun bindSessionStatus(sessionData: UserSessionData) {
        status.text =
                if (sessionData.sessionState.status != null)
                    resources.getString(sessionData.sessionState.status.msgResId)
                else
                    ""
        status.setPresent(status.text.isNotBlank())

        // keynote/vip
        setKeynoteAndVipBadges(
                sessionData.session.isKeynote,
                sessionData.vipAttendeeTypes.mapNotNull { AttendeeTypeBadge.from(it) }.toList()
        )

        // A message info with msgResId -1 hides the informational text. The normal info object
        // shows live_now, and other info kinds hide it. A null info hides both.
        if (sessionData.sessionState.info != null) {
            val learnState = sessionData.sessionState.info
            when (learnState) {
                is SessionStateInfoMessage -> {
                    informational_text.setPresent(learnState.messageResource.msgResId != -1)
                    // -1 marks a message without text
                    val infoString =
                            if (learnState.messageResource.msgResId != -1) resources.getString(learnState.messageResource.msgResId) else ""
                    informational_text.text = infoString
                    informational_text.setPresent(infoString.isNotBlank())
                }
                // SessionStateInfoNormal is matched by equality as a single object, not with an is
                // check.
                SessionStateInfoNormal -> {
                    live_now.setPresent(true)
                }
                else -> {
                    live_now.setPresent(false)
                }
            }
        } else {
            live_now.setPresent(false)
            informational_text.setPresent(false)
        }

        // The state color is a color resource id applied to the status text, the status bar and
        // the informational text. A null color hides the bar and resets the status to the default
        // text color.
        if (sessionData.sessionState.color != null) {
            status_bar.setPresent(true)
            status.setTextColor(ContextCompat.getColor(status.context, sessionData.sessionState.color))
            status_bar.setBackgroundColor(ContextCompat.getColor(status_bar.context, sessionData.sessionState.color))
            informational_text.setTextColor(
                    ContextCompat.getColor(informational_text.context, sessionData.sessionState.color))
        } else {
            status_bar.setPresent(false)
            status.setTextColor(ContextCompat.getColor(status.context, R.color.text_color))
            status_bar.setBackgroundColor(ContextCompat.getColor(status_bar.context, R.color.transparent))
        }

        // The spinner stays until a thumbnail loads. On failure a second URL, getPreviewImageUrl(true),
        // is tried. If that also fails, nothing hides the spinner.
        sessionData.session.getPrimaryMedia()?.let { video ->
            video_progress.setPresent(true)
            // When getPrimaryMedia returns null, this block is skipped and the video views keep
            // what the previous emission set.
            video_thumb.loadImage(
                    url = video.getPreviewImageUrl(),
                    onSuccess = { video_progress.setPresent(false) },
                    onError = {
                        video_thumb.loadImage(url = video.getPreviewImageUrl(true),
                                onSuccess = {
                                    video_progress.setPresent(false)
                                })
                    }
            )
            // The caption doubles as the thumbnail's spoken description.
            video_thumb.contentDescription = video.caption
        }
    }

    /**
     * The selected flag drives the button's selected look, and its label switches between the
     * selected and unselected strings.
     */
    private fun setIsBookmarked(isSelected: Boolean) {
        bookmark.isSelected = isSelected
        bookmark.text = getString(
                if (isSelected) R.string.sessions_bookmarkButton_selected
                else R.string.sessions_bookmarkButton_unselected)
    }

    /**
     * Bookmark results are only spoken to accessibility services; nothing visible changes here.
     */
    private fun announceBookmarkResult(messageResource: MessageResource) {
        bookmark.announceForAccessibility(getString(messageResource.msgResId))
    }

    /**
     * getQuantityText picks the plural form for the locale from the count (for example 1 versus
     * 3). The header text is set even when the empty list hides it.
     */
    private fun initSpeakers(speakers: List<SpeakerListItemData>) {
        speaker_header.setPresent(speakers.isNotEmpty())
        speaker_header.text =
                resources.getQuantityText(R.plurals.sessions_detail_speakersHeader, speakers.size)
        speakersAdapter.submitList(speakers)
    }

    /**
     * The container needs a non-empty list and a logged-in user. The header count includes only
     * SessionItem entries, so a list of one other item and two SessionItems yields the quantity 2.
     */
    private fun initRelatedSessions(relatedSessions: List<SessionAdapter.SessionListItem>) {
        related_sessions_container.setPresent(relatedSessions.isNotEmpty() && sessionDetailViewModel.isLoggedIn)
        related_sessions_header.text = resources.getQuantityText(
            R.plurals.sessions_detail_relatedSessionsHeader,
            relatedSessions.filterIsInstance<SessionAdapter.SessionListItem.SessionItem>().size
        )
        related_sessions_header.setPresent(relatedSessions.isNotEmpty())
        sessionsAdapter.submitList(relatedSessions)
    }

    /**
     * HiddenState hides the button. A null messageResource or enabled value leaves the previous
     * text or enabled state untouched.
     */
    private fun setPrimaryActionButton(options: SessionDetailViewModel.ButtonState) {
        primary_action.setPresent(options !is SessionDetailViewModel.ButtonState.HiddenState)
        options.messageResource?.let { primary_action.text = getFragmentMessage(it) }
        options.enabled?.let { primary_action.isEnabled = it }
    }

    /**
     * The session name is ignored; only the id reaches the view model.
     */
    override fun onSessionSelected(sessionId: String, sessionName: String) {
        sessionDetailViewModel.onSessionSelected(sessionId)
    }

    /**
     * Speaker taps are ignored while the user is logged out.
     */
    override fun onSpeakerClick(speakerId: String) {
        if (sessionDetailViewModel.isLoggedIn) {
            sessionDetailViewModel.onSpeakerSelected(speakerId)
        }
    }

    /**
     * While scheduling runs, the primary action is disabled and the bookmark ignores taps. A later
     * button-state emission can set enabled again, because the last write wins.
     */
    private fun setSessionSchedulingProgress(isLoading: Boolean) {
        progress_bar.setVisible(isLoading)
        primary_action.isEnabled = !isLoading
        bookmark.isClickable = !isLoading
    }

    /**
     * The preview is shown only for a non-blank, valid URL, and an absent Optional hides it. Any
     * non-blank value is still passed to loadImage.
     */
    private fun setMapImage(url: Optional<String>) {
        val value = url.orNull()
        map_preview.setPresent(!value.isNullOrBlank() && URLUtil.isValidUrl(value))
        if (!value.isNullOrBlank()) {
            map_preview.loadImage(value, true, true)
        }
    }

    /**
     * The id is logged before opening the nested detail screen; with no navigator, only the log
     * happens.
     */
    private fun presentSessionDetail(sessionId: String) {
        Timber.d(sessionId)
        navigator?.openSessionDetail(sessionId)
    }

    private fun presentSpeakerDetail(speakerId: String) {
        Timber.d(speakerId)
        navigator?.openSpeakerDetail(speakerId)
    }

    private fun presentLocation(location: String) {
        navigator?.openMapSearch(location)
    }

    /**
     * The dialog result is a pair of a confirm flag and a callback. The callback runs only when
     * the flag is true, and dismissing without confirming does nothing.
     */
    private fun presentSessionConflictAlert(data: ScheduleConflictAlertData) {
        val alert = ScheduleConflictDialogFragment.newInstance(data)
        alert.show(childFragmentManager, "conflict")
        disposables.add(alert.result.subscribe {
            if (it.first) {
                it.second()
            }
        })
    }

    /**
     * The view model supplies the action. It receives the yes/no answer and the navigator as it
     * stands when the answer arrives, not when the dialog opened.
     */
    private fun presentLoginDialog(action: (isYesPressed: Boolean, navigator: Navigator?) -> Unit) {
        val dialog = ConfirmDialogFragment.newLoginRequiredInstance()
        dialog.show(childFragmentManager, "login")
        disposables.add(dialog.confirmResult.subscribe {
            action(it, navigator)
        })
    }

    /**
     * requireContext throws if the fragment is detached when share data arrives.
     */
    private fun presentShare(shareData: ShareData) {
        navigator?.shareContent(requireContext(), shareData)
    }

    /**
     * VIP badges take precedence: the keynote icon shows only when there are none. A keynote with
     * one VIP badge shows just the badge.
     */
    private fun setKeynoteAndVipBadges(
        isKeynote: Boolean,
        vipBadges: List<AttendeeTypeBadge>
    ) {
        keynote_icon.setPresent(vipBadges.isEmpty() && isKeynote)
        vip_badges.setPresent(vipBadges.isNotEmpty())
        vip_badges.displayBadges(vipBadges)
    }

    /**
     * resetFloatingButton is the same call used to drop the check-in action, so that action does
     * not outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        resetFloatingButton()
    }

    /**
     * The view model must exist before setSessionId, and setSessionId must run before refreshData
     * subscriptions can emit data for this session.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionDetailViewModel = ViewModelProviders.of(this, viewModelFactory)
            .get(SessionDetailViewModelImpl::class.java)

        // getString's default covers a missing key, and the elvis covers null arguments, so the
        // view model gets "" in either case.
        val sessionId = arguments?.getString("session_id", "") ?: ""
        sessionDetailViewModel.setSessionId(sessionId)

        analyticsManager.trackScreen(requireActivity(), AnalyticsTracker.Screen.SESSION_DETAIL)
    }

    /**
     * Share only notifies the view model; the content comes back through observeShareData to
     * presentShare.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                sessionDetailViewModel.onShareClicked()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Share is offered only when isShareAllowed() holds; onViewCreated invalidates the menu on
        // error-state changes so this is re-evaluated.
        menu.findItem(R.id.action_share)?.isVisible = sessionDetailViewModel.isShareAllowed
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * The lists are set up before any data binding, so submitted lists find their adapters
     * attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerViews()

        primary_action.setOnClickListener {
            sessionDetailViewModel.onPrimaryActionClicked()
        }
        bookmark.setOnClickListener {
            sessionDetailViewModel.onBookmarkClicked()
        }
        // The location text and the map preview both route to onLocationClicked. The text is
        // disabled when there is no map link.
        location.setOnClickListener {
            sessionDetailViewModel.onLocationClicked()
        }
        map_preview.setOnClickListener {
            sessionDetailViewModel.onLocationClicked()
        }
        play_video.setOnClickListener {
            sessionDetailViewModel.onPlayVideoClicked()
        }
        go_to_survey.setOnClickListener {
            sessionDetailViewModel.onRateClicked()
        }
        go_to_qa.setOnClickListener {
            sessionDetailViewModel.onQuestionsClicked()
        }

        // The LiveData is observed with the view as owner. The cast throws if the host is not
        // a SearchBaseActivity.
        sessionDetailViewModel.observeHeader
                .observe(viewLifecycleOwner, Observer { title ->
                    (activity as SearchBaseActivity).setToolbarTitle(title)
                })

        // This sets whether the bookmark responds, while observeIsEnabled in refreshData sets
        // whether it is present at all.
        sessionDetailViewModel.observeBookmarkEnabled
                .observe(viewLifecycleOwner, Observer { bookmark.isEnabled = it })

        // True installs a check-in floating action whose tap records an analytics event before
        // opening check-in. False removes it.
        sessionDetailViewModel.observeCheckInAvailable
                .observe(viewLifecycleOwner, Observer { set -> if (set) {
                        showAction(R.drawable.ic_session_check_in, R.string.sessionCheckIn_fab_vo) {
                            analyticsManager.trackEvent(AnalyticsTracker.BadgeQrTappedEvent())
                            navigator?.openSessionCheckIn()
                        }
                    } else {
                        resetFloatingButton()
                    }
                })

        // The emitted value is ignored: any change invalidates the menu, which reruns
        // onPrepareOptionsMenu to update share visibility.
        sessionDetailViewModel.observeErrorVisible.observe(viewLifecycleOwner, Observer { requireActivity().invalidateOptionsMenu() })
    }
}
