/*
 * Loads one speaker, chosen by the id in the fragment arguments, and binds the view model's
 * streams to the screen. onCreate gets the view model and calls loadSpeaker. refreshData
 * subscribes to every stream: speaker details, related speakers, sessions, navigation ids, share
 * data, alerts, login prompts and progress visibility. User actions (the share menu item, session
 * clicks and speaker clicks) are passed back to the view model, whose streams then drive
 * navigation or sharing through the navigator.
 */
package com.google.cloud.next.speakerdetail

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.result.SpeakerShareData
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SessionViewHolder
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.ui.dialog.ConfirmDialogFragment
import com.google.cloud.next.speaker.SocialType
import com.google.cloud.next.speaker.SpeakerDetailData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speakers.list.SpeakerAdapter
import com.google.cloud.next.speakers.list.SpeakerClickListener
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.launchUrl
import com.google.cloud.next.util.loadImage
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_speaker_detail.*
import timber.log.Timber

/**
 * Show the details for a specific speaker.
 */
class SpeakerDetailFragment : AppBarFragment(), SessionViewHolder.OnSessionClickListener, SpeakerClickListener {
    /**
     * Must be injected before onCreate, which uses it to track the screen view; reading a lateinit
     * property before assignment throws.
     */
    @Inject lateinit var analyticsManager: AnalyticsTracker
    /**
     * Assigned in onCreate, so screenViewModel and refreshData can only be used after onCreate has
     * run.
     */
    private lateinit var speakerDetailViewModel: SpeakerDetailContract
    /**
     * Both adapters receive this fragment, which implements both click-listener interfaces, so
     * item clicks come back to onSessionSelected and onSpeakerClick.
     */
    private val sessionsAdapter = SessionAdapter(this)
    private val relatedSpeakersAdapter = SpeakerAdapter(this)

    override val screenViewModel: SpeakerDetailContract
        get() = speakerDetailViewModel

    override val layoutId: Int
        get() = R.layout.fragment_speaker_detail

    override fun refreshData() {
        // Every subscription is added to disposables so it can be released together with the
        // fragment's other subscriptions.
        disposables.addAll(

            speakerDetailViewModel.speakerDetailStream()
                .applyCommonSchedulers()
                .subscribe(::populateSpeakerDetailData),

            speakerDetailViewModel.relatedSpeakersStream()
                .applyCommonSchedulers()
                .subscribe(::setRelatedSpeakers),

            speakerDetailViewModel.relatedSessionsStream()
                .applyCommonSchedulers()
                .subscribe(::setSpeakerSessions),

            speakerDetailViewModel.sessionIdStream()
                .applyCommonSchedulers()
                .subscribe(::launchSessionDetail),

            speakerDetailViewModel.shareDataStream()
                .applyCommonSchedulers()
                .subscribe(::shareSpeakerDetail),

            speakerDetailViewModel.alerts
                .applyCommonSchedulers()
                .subscribe { showAlert(it) },

            speakerDetailViewModel.authActionStream()
                .applyCommonSchedulers()
                .subscribe { showLoginPrompt(it) },

            speakerDetailViewModel.visibility
                .applyCommonSchedulers()
                .subscribe(speaker_progress_bar::setPresent)
        )
    }

    /**
     * socialType is the enum constant's name, for example "LINKEDIN".
     */
    private fun sendTrackEvent(speakerId: String, socialType: String) {
        analyticsManager.trackEvent(AnalyticsTracker.SpeakerSocialAccountClickedEvent(speakerId, socialType))
    }

    private fun setupRecyclerViews() {
        speaker_sessions.layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, the list does not dispatch its own nested scroll events.
        speaker_sessions.isNestedScrollingEnabled = false
        speaker_sessions.addItemDecoration(
                SpacingItemDecoration(context!!, LinearLayoutManager.VERTICAL)
                        .apply {
                            // Insets are applied to top, right and left only, each using
                            // spacing_normal; the bottom inset is left unset.
                            setInsets(top = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                                    right = resources.getDimensionPixelSize(R.dimen.spacing_normal),
                                        left = resources.getDimensionPixelSize(R.dimen.spacing_normal))
                        }
        )
        speaker_sessions.adapter = sessionsAdapter
        related_speakers.layoutManager = LinearLayoutManager(context)
        related_speakers.isNestedScrollingEnabled = false
        related_speakers.adapter = relatedSpeakersAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not yet attached to an activity.
        analyticsManager.trackScreen(activity!!, AnalyticsTracker.Screen.SPEAKER_DETAIL)

        speakerDetailViewModel = ViewModelProviders.of(this, viewModelFactory).get(SpeakerDetailViewModel::class.java)
        val speakerId = arguments?.getString(ARG_SPEAKER_ID)
        Timber.d("SpeakerDetailFragment speakerId: $speakerId")
        // Throws if the arguments lack the speaker id; newInstance is what stores it.
        speakerDetailViewModel.loadSpeaker(speakerId!!)
    }

    /**
     * Share returns true to mark the item handled; the share content itself arrives later through
     * shareDataStream and shareSpeakerDetail.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                speakerDetailViewModel.shareSpeaker()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only reports the click to the view model; this method does not navigate.
     */
    override fun onSessionSelected(sessionId: String, sessionName: String) {
        speakerDetailViewModel.trackSessionClick(sessionId, sessionName)
    }

    override fun onSpeakerClick(speakerId: String) {
        Timber.d("related speakerId: $speakerId")
        // If navigator is null, no screen is opened, but the click is still tracked on the next
        // line.
        navigator?.openSpeakerDetail(speakerId)
        speakerDetailViewModel.trackRelatedSpeakerClick()
    }

    private fun populateSpeakerDetailData(speaker: SpeakerDetailData) {
        // Track an event indicating that the detail view has been opened
        analyticsManager.trackEvent(AnalyticsTracker.SpeakerDetailOpenedEvent(speaker.speakerId))

        // When the speaker does not belong to the selected event, a persistent snackbar is shown.
        showRelatedSection(speakerDetailViewModel.isEventSelected)
        setupRecyclerViews()
        // only show this divider if the speaker is featured
        divider_profile_image_name.setPresent(speaker.featured)

        title_company.text = speaker.subtitle
        speaker_name.text = requireContext().getString(R.string.name_format, speaker.givenName, speaker.familyName)
        // With an empty URL no image load is started, so the view keeps whatever the layout
        // supplies.
        if (speaker.heroImageUrl.isNotEmpty()) {
            profile_photo.loadImage(speaker.heroImageUrl, transformations = speaker.transformations, errorResId = R.drawable.profile_image)
        }
        divider_header_social.setPresent(speaker.socials.isNotEmpty())
        social_header_text_view.setPresent(speaker.socials.isNotEmpty())
        // Only LINKEDIN, TWITTER and FACEBOOK entries make an icon visible; other types fall
        // through the when and are ignored. Icons for absent types keep their layout visibility.
        for (social in speaker.socials) {
            when (social.socialType) {
                SocialType.LINKEDIN -> {
                    linkedin_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(social.url)
                        sendTrackEvent(speaker.speakerId, SocialType.LINKEDIN.name)
                    }
                    linkedin_image_view.visibility = View.VISIBLE
                }
                SocialType.TWITTER -> {
                    twitter_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(social.url)
                        sendTrackEvent(speaker.speakerId, SocialType.TWITTER.name)
                    }
                    twitter_image_view.visibility = View.VISIBLE
                }
                SocialType.FACEBOOK -> {
                    facebook_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(social.url)
                        sendTrackEvent(speaker.speakerId, SocialType.FACEBOOK.name)
                    }
                    facebook_image_view.visibility = View.VISIBLE
                }
            }
        }
        // The divider, the header and the text share one condition, so an empty bio hides the
        // whole biography section.
        divider_social_bio.setPresent(speaker.bio.isNotEmpty())
        biography_header.setPresent(speaker.bio.isNotEmpty())
        bio.setPresent(speaker.bio.isNotEmpty())
        bio.text = speaker.bio
    }

    /**
     * The caller's callback receives the dialog's confirmation result together with the current
     * navigator. The dialog subscription is added to disposables like the screen streams.
     */
    private fun showLoginPrompt(c: ((Boolean, Navigator?) -> Unit)) {
        val dialog = ConfirmDialogFragment.newInstance()
        dialog.show(childFragmentManager, "login")
        disposables.add(dialog.confirmResult.subscribe {
            c(it, navigator)
        })
    }

    private fun showRelatedSection(isCurrentEvent: Boolean) {
        if (!isCurrentEvent) {
            val snackbar = Snackbar
                .make(speaker_detail_content,
                    getString(R.string.speakers_speakerNotForCurrentEventAlert_body),
                    Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.global_ok) {
                // The action only dismisses the snackbar.
            }
            snackbar.show()
        }
    }

    private fun setRelatedSpeakers(speakers: List<SpeakerListItemData>) {
        val isShown = speakers.isNotEmpty()
        divider_sessions_speakers.setPresent(isShown)
        related_speakers_header.setPresent(isShown)
        // The plural form is chosen from the list size, for example 1 gives the singular header.
        // The text is set even when the section is hidden.
        related_speakers_header.text = requireContext().resources.getQuantityString(R.plurals.speakers_detail_relatedSpeakersHeader,
            speakers.size)
        related_speakers.setPresent(isShown)

        // Items are handed to the adapter even when the list is empty and hidden.
        relatedSpeakersAdapter.setItems(speakers)
    }

    private fun setSpeakerSessions(sessions: List<SessionAdapter.SessionListItem>) {
        // Sessions stay hidden when no event is selected, even for a non-empty list. For example,
        // isEventSelected false with 3 sessions gives isShown false.
        val isShown = speakerDetailViewModel.isEventSelected && sessions.isNotEmpty()
        divider_bio_sessions.setPresent(isShown)
        sessions_header.setPresent(isShown)
        speaker_sessions.setPresent(isShown)
        // The adapter still receives the sessions when the section is hidden.
        sessionsAdapter.setItems(sessions)
    }

    private fun shareSpeakerDetail(shareData: SpeakerShareData) {
        // Nothing is shared when navigator is null.
        navigator?.shareContent(requireContext(), shareData)
    }

    /**
     * host is the session id emitted by sessionIdStream and is passed straight to
     * openSessionDetail.
     */
    private fun launchSessionDetail(host: String) {
        (navigator)?.openSessionDetail(host)
    }

    companion object {

        /** The speaker ID argument. */
        private const val ARG_SPEAKER_ID = "speaker_id"

        /**
         * Stores the id under ARG_SPEAKER_ID, which onCreate requires; creating the fragment
         * without this factory makes onCreate throw.
         */
        fun newInstance(speakerId: String): SpeakerDetailFragment = SpeakerDetailFragment().also {
            it.arguments = bundleOf(ARG_SPEAKER_ID to speakerId)
        }
    }
}
