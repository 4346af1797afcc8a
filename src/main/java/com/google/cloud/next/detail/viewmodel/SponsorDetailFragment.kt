/*
 * Shows one sponsor's details, with its speakers, its cloud talks and its related sessions.
 * onCreate gets the view model, selects the sponsor id read from the arguments and records a
 * screen view. onViewCreated sets up three recycler views and observes the view model's LiveData:
 * the sponsor fills the header views and each list fills its adapter. A speaker or session click
 * goes to the view model, which publishes a selected id; observing that id opens the matching
 * detail screen through the navigator. refreshData subscribes to the view model's Rx streams for
 * alerts, navigation events that show a login dialog, and progress visibility.
 */
package com.google.cloud.next.detail.viewmodel

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.AnalyticsTracker.MapLocationClickEvent
import com.google.cloud.next.analytics.AnalyticsTracker.Screen
import com.google.cloud.next.analytics.AnalyticsTracker.SponsorSocialAccountClickedEvent
import com.google.cloud.next.analytics.AnalyticsTracker.SponsorWebLinkClickedEvent
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.map.MapConfiguration
import com.google.cloud.next.di.exhibitor.Exhibitor
import com.google.cloud.next.appbar.AppBarFragment
import com.google.cloud.next.appbar.ContentSource
import com.google.cloud.next.appbar.Navigator
import com.google.cloud.next.appbar.SessionViewHolder.OnSessionClickListener
import com.google.cloud.next.base.decoration.SpacingItemDecoration
import com.google.cloud.next.ui.dialog.ConfirmDialogFragment
import com.google.cloud.next.speakers.list.SessionAdapter
import com.google.cloud.next.speakers.list.SessionAdapter.SessionListItem
import com.google.cloud.next.speakers.list.SpeakerAdapter
import com.google.cloud.next.speakers.list.SpeakerClickListener
import com.google.cloud.next.speaker.SocialType
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.cloud.next.util.applyCommonSchedulers
import com.google.cloud.next.util.setPresent
import com.google.cloud.next.util.launchUrl
import com.google.cloud.next.util.loadImage
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_sponsor_detail.*
import timber.log.Timber

/**
 * Acts as the click listener for its own adapters, so clicks on list rows come back to the methods
 * below.
 */
class SponsorDetailFragment : AppBarFragment(), SpeakerClickListener, OnSessionClickListener {

    @Inject
    lateinit var analyticsManager: AnalyticsTracker

    /**
     * Assigned in onCreate, so code that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sponsorDetailViewModel: DetailViewModel

    /**
     * Built when the fragment is constructed, before any view exists; the recycler views are
     * attached to them later in setUpRecyclerViews.
     */
    private val speakersAdapter = SpeakerAdapter(this)
    private val relatedSessionsAdapter = SessionAdapter(this)
    /**
     * Both session adapters report clicks to the same onSessionSelected, so a cloud talk and a
     * related session open in the same way.
     */
    private val cloudTalksAdapter = SessionAdapter(this)

    override val layoutId = R.layout.fragment_sponsor_detail

    /**
     * Hands the base class the same view model instance that this fragment observes.
     */
    override val screenViewModel: DetailViewModel
        get() = sponsorDetailViewModel

    override fun onSpeakerClick(speakerId: String) {
        // Speaker clicks do nothing unless the view model reports that an event is selected.
        if (sponsorDetailViewModel.isEventSelected()) {
            sponsorDetailViewModel.selectSpeaker(speakerId)
        }
    }

    override fun onSessionSelected(sessionId: String, sessionName: String) {
        // Only the id is used; the view model publishes it on selectedSessionId, and the observer
        // in onViewCreated opens it.
        sponsorDetailViewModel.selectSession(sessionId)
    }

    private fun showRelatedSessions(sessions: List<SessionListItem>) {
        related_sessions_group.setPresent(sessions.isNotEmpty())
        // The plural counts only SessionItem entries, so a list with one other item and two
        // SessionItems picks the form for 2.
        related_sessions_header_text_view.text = requireContext().resources?.getQuantityText(
            R.plurals.sessions_detail_relatedSessionsHeader,
            sessions.count { it is SessionListItem.SessionItem })
        // Runs after the group's visibility is set, because updateDividers reads that visibility.
        updateDividers()
        relatedSessionsAdapter.submitList(sessions)
    }

    private fun showSpeakers(speakers: List<SpeakerListItemData>) {
        speakers_group.setPresent(speakers.isNotEmpty())
        // All speaker items are counted here, unlike the session lists, which count only
        // SessionItem entries.
        speakers_header_text_view.text =
            requireContext().resources?.getQuantityText(R.plurals.sessions_detail_speakersHeader, speakers.size)
        updateDividers()
        speakersAdapter.submitList(speakers)
    }

    private fun showCloudTalks(sessions: List<SessionListItem>) {
        cloud_talks_group.setPresent(sessions.isNotEmpty())
        cloud_talks_header_text_view.text = requireContext().resources?.getQuantityText(
            R.plurals.sponsors_podTalkHeader,
            sessions.count { it is SessionListItem.SessionItem })
        updateDividers()
        cloudTalksAdapter.submitList(sessions)
    }

    private fun setUpRecyclerViews() {
        // The related sessions and cloud talks lists get a spacing_normal inset on the left, right
        // and bottom of each item; the speakers list gets no decoration.
        related_sessions_recycler_view.layoutManager = LinearLayoutManager(requireContext())
        related_sessions_recycler_view.apply {
            val space = this@SponsorDetailFragment.resources.getDimensionPixelSize(R.dimen.spacing_normal)
            addItemDecoration(SpacingItemDecoration(requireContext(), 1).apply {
                setInsets(left = space, right = space, bottom = space)
            })
            adapter = relatedSessionsAdapter
        }

        speakers_recycler_view.layoutManager = LinearLayoutManager(context)
        speakers_recycler_view.adapter = speakersAdapter

        cloud_talks_recycler_view.layoutManager = LinearLayoutManager(requireContext())
        val space = resources.getDimensionPixelSize(R.dimen.spacing_normal)
        cloud_talks_recycler_view.addItemDecoration(
            SpacingItemDecoration(requireContext(), 1).apply {
                setInsets(left = space, right = space, bottom = space)
            })
        cloud_talks_recycler_view.adapter = cloudTalksAdapter
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are added again when a new view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpRecyclerViews()
        // Each new sponsor value rebinds every header view and click listener.
        sponsorDetailViewModel.sponsorLiveData.observe(viewLifecycleOwner, Observer { bindSponsor(it) })

        sponsorDetailViewModel.speakersLiveData.observe(viewLifecycleOwner, Observer { showSpeakers(it) })
        sponsorDetailViewModel.cloudTalksLiveData.observe(viewLifecycleOwner, Observer { showCloudTalks(it) })
        sponsorDetailViewModel.sessionsLiveData.observe(viewLifecycleOwner, Observer { showRelatedSessions(it) })

        // Selected speaker ids open the speaker's detail, selected session ids the session's, each
        // as a fragment in the stack.
        sponsorDetailViewModel.selectedSpeakerId.observe(viewLifecycleOwner, Observer { it?.let(::openSpeaker) })
        // The null check means a null id opens nothing.
        sponsorDetailViewModel.selectedSessionId.observe(viewLifecycleOwner, Observer { it?.let(::openSession) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each subscription goes into disposables. Alerts go to onSponsorLoaded, each navigation event
     * is a callback handed to the login dialog, and each visibility value shows or hides the
     * progress bar.
     */
    override fun refreshData() {
        disposables.addAll(
            sponsorDetailViewModel.alerts.applyCommonSchedulers().subscribe { onSponsorLoaded(it) },
            sponsorDetailViewModel.navigationEvents.applyCommonSchedulers().subscribe { showLoginDialog(it) },
            sponsorDetailViewModel.visibility.applyCommonSchedulers()
                .subscribe(progress_bar::setPresent))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives a configuration change for as
        // long as the fragment does.
        sponsorDetailViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(DetailViewModelImpl::class.java)
        // requireArguments throws if there are no arguments, and the not-null assertion throws if
        // the id is missing, so the fragment has to be created through newInstance.
        sponsorDetailViewModel.selectSponsor(requireArguments().getString(EXTRA_SPONSOR_ID)!!)
        analyticsManager.trackScreen(requireActivity(), Screen.SPONSOR_DETAIL)
    }

    private fun onSponsorLoaded(contentSource: ContentSource) {
    }

    /**
     * Presents the given sponsor in the UI.
     */
    private fun bindSponsor(sponsor: Exhibitor) {

        // Sponsor Logo
        sponsor_logo_image_view.setPresent(sponsor.logo.isNotEmpty())
        // The image is loaded only when the logo value is non-empty; otherwise the view stays
        // hidden.
        if (sponsor.logo.isNotEmpty()) {
            sponsor_logo_image_view.loadImage(sponsor.logo)
        }

        // Sponsor Name
        sponsor_name_text_view.setPresent(sponsor.name.isNotEmpty())
        sponsor_name_text_view.text = sponsor.name

        // Sponsor Website Button
        sponsor_website_button.setPresent(sponsor.url.isNotEmpty())
        // The label shows the https form of the URL, the same value that the click opens.
        sponsor_website_button.text = secureUrl(sponsor.url)
        sponsor_website_button.setOnClickListener {
            analyticsManager.trackEvent(
                SponsorWebLinkClickedEvent(sponsor.name)
            )
            // When there is no navigator, the click only records the analytics event.
            navigator?.openUrl(secureUrl(sponsor.url))
        }

        // Sponsor Description
        sponsor_description_text_view.setPresent(sponsor.blurb.isNotEmpty())
        sponsor_description_text_view.text = sponsor.blurb

        // Social Header
        social_header_text_view.setPresent(sponsor.social_media.isNotEmpty())

        // Social Links
        for (socialMedia in sponsor.social_media) {
            // Platforms are compared with the enum names without regard to case, and a platform
            // matching none of the three is ignored. This method only ever sets the icons to
            // VISIBLE, so icons with no entry keep the visibility they already had. If the same
            // platform appears twice, the later listener replaces the earlier one.
            when (socialMedia.platform.toLowerCase()) {
                SocialType.LINKEDIN.name.toLowerCase() -> {
                    linkedin_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(socialMedia.url)
                        analyticsManager.trackEvent(
                            SponsorSocialAccountClickedEvent(SocialType.LINKEDIN.name)
                        )
                    }
                    linkedin_image_view.visibility = View.VISIBLE
                }
                SocialType.TWITTER.name.toLowerCase() -> {
                    twitter_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(socialMedia.url)
                        analyticsManager.trackEvent(
                            SponsorSocialAccountClickedEvent(SocialType.TWITTER.name)
                        )
                    }
                    twitter_image_view.visibility = View.VISIBLE
                }
                SocialType.FACEBOOK.name.toLowerCase() -> {
                    facebook_image_view.setOnClickListener {
                        (activity as AppCompatActivity).launchUrl(socialMedia.url)
                        analyticsManager.trackEvent(
                            SponsorSocialAccountClickedEvent(SocialType.FACEBOOK.name)
                        )
                    }
                    facebook_image_view.visibility = View.VISIBLE
                }
            }
        }

        // Location Group (booth or location, also used for the Location button)
        location_group.setPresent(sponsor.booth.isNotBlank() || sponsor.location_id.isNotBlank())

        // Location Button
        // Disable this button if we are unable to deep link into the map.
        location_button.isEnabled = sponsor.location_id.isNotBlank() &&
                (EventRepository.mapConfig.orNull() as MapConfiguration?)?.allowMapDeepLinks == true
        // The booth is preferred as the label; with a blank booth and a location id set, the
        // location id is shown instead.
        location_button.text = if (sponsor.booth.isNotBlank()) sponsor.booth else sponsor.location_id
        // The listener is set even when the button is disabled, but a disabled view does not
        // deliver clicks.
        location_button.setOnClickListener {
            navigator?.openMapSearch(sponsor.location_id)
            analyticsManager.trackEvent(MapLocationClickEvent())
        }
    }

    /**
     * Shows a confirm dialog tagged "login" and passes each confirm result, with the navigator as
     * it is at that moment, to the listener.
     */
    private fun showLoginDialog(listener: (ok: Boolean, navigator: Navigator?) -> Unit) {
        val dialog = ConfirmDialogFragment.newInstance()
        dialog.show(childFragmentManager, "login")
        // Kept in disposables so the subscription is disposed along with the fragment's other
        // subscriptions.
        disposables.add(
            dialog.confirmResult.subscribe { listener(it, navigator) }
        )
    }

    private fun openSpeaker(speakerId: String) {
        Timber.d(speakerId)
        // When there is no navigator, the id is only logged.
        navigator?.openSpeakerDetail(speakerId)
    }

    private fun openSession(sessionId: String) {
        Timber.d(sessionId)
        navigator?.openSessionDetail(sessionId)
    }

    // Forces an https scheme onto the given url.
    private fun secureUrl(url: String): String {
        var securedUrl = url
        if (!securedUrl.startsWith("https://")) {
            if (securedUrl.startsWith("http://")) {
                securedUrl = securedUrl.replaceRange(0, 5, "https:")
            } else {
                securedUrl = "https://$securedUrl"
            }
        }
        Timber.d("securedUrl: $securedUrl")
        return securedUrl
    }

    private fun updateDividers() {
        // A divider is shown only when its group is visible and the child just before it in
        // scroll_view_child is a RecyclerView. If the divider is the first child, getChildAt(-1)
        // returns null, which is not a RecyclerView, so the divider is hidden.
        cloud_talks_divider.visibility = if (cloud_talks_group.visibility == View.VISIBLE && scroll_view_child.getChildAt(
                scroll_view_child.indexOfChild(cloud_talks_divider) - 1
            ) is RecyclerView
        ) View.VISIBLE else View.GONE
        speakers_divider.visibility = if (speakers_group.visibility == View.VISIBLE && scroll_view_child.getChildAt(
                scroll_view_child.indexOfChild(speakers_divider) - 1
            ) is RecyclerView
        ) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * The argument key that newInstance writes and onCreate reads.
         */
        private const val EXTRA_SPONSOR_ID = "sponsor_id"

        /**
         * The given id is stored under EXTRA_SPONSOR_ID, so it is taken as the sponsor to show.
         */
        fun newInstance(speakerId: String) = SponsorDetailFragment().apply {
            arguments = bundleOf(
                EXTRA_SPONSOR_ID to speakerId
            )
        }
    }
}
