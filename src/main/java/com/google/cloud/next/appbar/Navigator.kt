/*
 * Navigator is an abstract base for moving between the app's screens: subclasses supply the host
 * activity and the abstract open* routes, while the concrete helpers here build and launch
 * intents. Most shared routes end in toSecondaryNavActivity, which names the fragment to show
 * under "initial_fragment" and copies any arguments into the same intent extras. handleLink sorts
 * links with DeepLinks.parseLink and sends each kind to the matching helper; only its survey
 * branch reads the session repositories, and it blocks on them. shareContent builds one explicit
 * ACTION_SEND intent per app that handles plain text and wraps them in a chooser. Several helpers
 * cast activity to BaseActivity, so they need that subtype at runtime.
 */
package com.google.cloud.next.appbar

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.cloud.next.R
import com.google.cloud.next.analytics.SocialShareIntentReceiver
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.config.params.OfficeHoursRequest
import com.google.cloud.next.result.Link
import com.google.cloud.next.result.ShareData
import com.google.cloud.next.result.SpeakerShareData
import com.google.cloud.next.result.Success
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.map.ui.SearchMapFragment
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.schedule.ScheduleDateRange
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers

/**
 * Only the survey branch of handleLink uses sessionRepository and scheduleRepository;
 * userRepository supplies the auth state for openSessionCheckIn and toOutsideRegistration.
 */
abstract class Navigator(
    private val sessionRepository: SessionRepository,
    private val scheduleRepository: SessionApi,
    private val userRepository: UserRepository
) {

  enum class TransitionType {
    PUSH, PUSH_STAY, MODAL, FALL_AWAY, OPEN, NONE
  }

  /**
   * Declared as SearchBaseActivity, but startIntent and openCustomTab also cast it to
   * BaseActivity.
   */
  abstract val activity: SearchBaseActivity
  abstract fun openMySchedule()
  /**
   * The cast requires the activity to be a BaseActivity, whose handleIntent uses the request-code
   * extra to choose between startActivity and startActivityForResult.
   */
  fun startIntent(intent: Intent) {
    (activity as BaseActivity).handleIntent(intent)
  }

  abstract fun openPrivacyPolicy()
  abstract fun openFaqDetail(faqId: String)
  abstract fun openSurvey(arguments: Bundle)
  abstract fun openWifi()
  /**
   * Read through fragmentManager, which is fetched from activity on every access, so the count
   * follows the activity the subclass currently returns.
   */
  val backStackCount: Int
    get() = fragmentManager.backStackEntryCount
  abstract fun openOfficeHoursForm()
  val fragmentManager: FragmentManager
    get() = activity.supportFragmentManager2
  /**
   * A null searchText is still stored under "search_text", so the key is present with a null
   * value.
   */
  fun openMapSearch(searchText: String?) {
    toSecondaryNavActivity("fragment_map", bundleOf("search_text" to searchText))
  }
  abstract fun routeDeepLink(path: DeepLinks.Path, argument: String?)

  abstract fun openOfficeHoursTimes(request: OfficeHoursRequest)
  abstract fun openSpeakerSearch()


  /**
   * Opens the same add-contact screen as openAddContact, but on tab index 1 instead of 0.
   */
  fun openMyCode() {
    openAddContactTab(1)
  }

  abstract fun openFragment(tag: String, args: Bundle?)

  fun openOnboarding() {
    activity.startActivity(Intent(activity, OnboardingActivity::class.java))
  }

  fun openAddContact() {
    openAddContactTab(0)
  }

  /**
   * Unregistered users get an error dialog and no screen is launched.
   */
  fun openSessionCheckIn() {
    if (userRepository.authState.isRegistered) {
      toSecondaryNavActivity("fragment_session_check_in")
    } else {
      activity.showAlert2(
          DisplayDialog.showError(messageRes = R.string.error_unauthorizedMustBeRegistered))
    }
  }

  /**
   * Kotlin overrides inherit these default values and may not declare their own.
   */
  abstract fun openProfile(editModeActive: Boolean = false, fromMyCodeScreen: Boolean = false)

  /**
   * @param url is a web URL which can be loaded by a browser.  We don't validate this - the caller
   * is expected to do that.
   */
  fun openUrl(url: String) {
    val currentActivity: Activity = activity
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    currentActivity.startActivity(intent)
  }

  /**
   * A default builder is used, so the tab has no custom toolbar colour or animations.
   */
  fun openCustomTab(url: String) {
    val builder = CustomTabsIntent.Builder()
    val customTabsIntent = builder.build()
    // The cast means this only works while the activity is a BaseActivity.
    customTabsIntent.launchUrl(activity as BaseActivity, Uri.parse(url))
  }

  abstract fun openSettings()
  fun openContacts() {
    openContactsTab(0)
  }

  /**
   * The bundle goes straight into the intent extras; null means only the fragment tag is sent.
   */
  fun openWebView(bundle: Bundle?) {
    toSecondaryNavActivity("fragment_web_view", bundle)
  }

  private fun openContactsTab(index: Int) {
    toSecondaryNavActivity("fragment_contacts", bundleOf("tab_index" to index))
  }

  abstract fun handleBackPressed(onBackPressed: () -> Unit)

  @SuppressLint("CheckResult")
  fun toOutsideRegistration(callback: ((Boolean) -> Unit)? = null) {
    // Authenticated users get their profile URL opened in a custom tab.
    val authState = userRepository.authState
    if (authState is AuthState.Authenticated) {
      // The Disposable returned by subscribe is dropped, which is why the CheckResult lint is
      // suppressed.
      userRepository.fetchProfileUrl()
          .applyIOSchedulers()
          .subscribe { result ->
            callback?.invoke(result is Success)
            // The callback already reported true for any Success, even when its value is null and
            // no tab opens.
            if (result is Success) {
              result.value?.let {
                openCustomTab(it)
              }
            }
          }

    } else {
      // Otherwise the current event's registration page is opened in the browser.
      val event = EventRepository.currentEvent.orNull()
      // When there is no current event, nothing opens and the callback is never called.
      if (event != null) {
        // The base URL serves as the format pattern, with the event slug as its only argument.
        val url = String.format(AppConfig.REGISTRATION_BASE_URL, event.slug)
        openUrl(url)
      }
    }
  }

  abstract fun openContactDetail(contactId: String)
  abstract fun openSpeakerDetail(speakerId: String)
  abstract fun openExperiences()
  abstract fun openAbout()
  abstract fun openNewsFeedDetail(newsFeedId: String)
  abstract fun openSessionSearch()
  abstract fun navigateUp(): Boolean

  /**
   * Handles the click for an internal Link for the app - i.e. a link into the
   * mobile app or the web site.
   */
  fun handleLink(link: Link) {
    // parseLink returns null for links it cannot classify, and such links are ignored.
    val type = DeepLinks.parseLink(link)
    if (type != null) {
      // UNKNOWN links open in the browser and PURCHASE goes to registration; every path without
      // its own branch is handed to SecondaryNavActivity.newIntent with the parsed parameter.
      when (type.path) {
        DeepLinks.Path.UNKNOWN -> openUrl(link.url)
        DeepLinks.Path.PURCHASE -> toOutsideRegistration()
        DeepLinks.Path.SESSION_CHECKIN -> openSessionCheckIn()
        DeepLinks.Path.SESSION_SURVEY -> {
          // first of all, try to find the session
          val sessionResult = sessionRepository.fetchSessionByTimeId(type.parameter.orEmpty()).blockingFirst()
              .mapSuccess { it?.id }
          // A non-Success result or a null id leaves sessionId null, which ends in the error
          // dialog below.
          val sessionId = (sessionResult as? Success<String?>)?.value

          // next, try to get the data about this session
          val session = sessionId?.let {
            (scheduleRepository.fetchUserSessionDataForId(it).blockingFirst() as? Success<UserSessionData>)
                ?.value
          }

          // if the session isn't found, don't open the survey
          if (session == null) {
            activity.showAlert2(DisplayDialog.showError(messageRes = R.string.error_unableToDeeplinkToSurvey))
            return
          }

          val isAvailable = session.session.surveyAvailable

          // Only a Scheduled status carries surveyCompleted; any other status counts as not
          // completed.
          val isAlreadyCompleted = (session.status as? ScheduleStatus.Scheduled)?.surveyCompleted == true

          // Completion is checked before availability, so a survey that is both completed and
          // unavailable shows the already-completed message.
          if (isAlreadyCompleted) {
            // The dialog uses an empty MessageResource for its message and puts the text in the
            // title, with no cancel button.
            activity.showAlert2(
                DisplayDialog(
                    MessageResource(),
                    titleResource = MessageResource(R.string.error_unableToDeeplinkToSurvey_alreadyCompleted),
                    showCancel = false
                )
            )
          } else if (!isAvailable) {
            activity.showAlert2(
                DisplayDialog.showError(messageRes = R.string.error_unableToDeeplinkToSurvey_notAvailable))
          } else {
            // The survey is reached by handing the session id to openSurvey.
            openSurvey(bundleOf("session_id" to session.session.sessionId))
          }
        }
        else -> startIntent(SecondaryNavActivity.newIntent(
            activity,
            type.path,
            type.parameter))
      }
    }
  }

  /**
   * The dialog and WebView use the given context rather than activity, so the caller decides the
   * theme host.
   */
  fun showOpenSourceLicenses(context: Context) {
    MaterialAlertDialogBuilder(context, R.style.AppTheme_Dialog)
        .setTitle(R.string.nav_openSourceLibraries)
        .setView(
            WebView(context).apply {
              loadUrl(context.getString(R.string.aboutApp_openSourceLibraries_licensesFile))
            })
        .create()
        .show()
  }

  abstract fun openTermsOfService()
  /**
   * Launches a [SecondaryNavActivity] that shows the fragment for [tag], with [args] as extras.
   */
  fun toSecondaryNavActivity(tag: String, args: Bundle? = null) {
    val intent = Intent(activity, SecondaryNavActivity::class.java)
    intent.putExtra("initial_fragment", tag)
    // putExtras runs after the tag is set, so an "initial_fragment" key inside args would replace
    // tag.
    if (args != null) {
      intent.putExtras(args)
    }
    activity.startActivity(intent)
  }


  abstract fun openFaqSearch()
  abstract fun openSponsorDetail(sponsorId: String)
  /**
   * bundleOf only accepts types a Bundle can hold and throws IllegalArgumentException otherwise,
   * so PartialDay must be Parcelable or Serializable.
   */
  fun openPartialDaySchedule(data: ScheduleDateRange.PartialDay) {
    this.toSecondaryNavActivity("fragment_partial_day_schedule", bundleOf(
        "partial_day" to data))
  }

  abstract fun openFaq()
  abstract fun openSessionDetail(sessionId: String)
  abstract fun openOfficeHoursConfirmation(sessionId: String)
  abstract fun openShareControlOnboarding(postOnboardingFragmentTag: String)
  abstract fun openSponsorSearch()
  abstract fun openSpeakers()
  abstract fun openSponsors()
  abstract fun openFilterDrawer()
  /**
   * Shows a chooser for sharing [shareData] with the installed apps that accept plain text.
   */
  fun shareContent(context: Context, shareData: ShareData) {
    val sharedIntents: MutableList<Intent> = ArrayList()
    val pm = activity.packageManager
    val emailShareIntent = Intent()
    emailShareIntent.action = Intent.ACTION_SEND
    emailShareIntent.type = "text/plain"
    val resolvedIntentInformation = pm.queryIntentActivities(emailShareIntent, 0)
    // When no app handles text/plain, the method returns without showing anything.
    if (!resolvedIntentInformation.isEmpty()) {
      for (resInfo in resolvedIntentInformation) {
        val packageName = resInfo.activityInfo.packageName
        val intent = Intent()
        // Setting the component makes each intent explicit for one resolved activity, so the
        // chooser lists that app's entry directly.
        intent.component = ComponentName(packageName, resInfo.activityInfo.name)
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        if (shareData is SpeakerShareData) {
          intent.putExtra("speaker_id", shareData.speaker.speakerId)
        }
        // Twitter gets the short share text; every other app gets the default body and subject.
        if (packageName.contains("com.twitter.android")) {
          intent.putExtra(Intent.EXTRA_TEXT, shareData.getBody(context, ShareData.ShareLength.SHORT))
          intent.setPackage(packageName)
          sharedIntents.add(intent)
        } else {
          intent.putExtra(Intent.EXTRA_TEXT, shareData.getBody(context, ShareData.ShareLength.DEFAULT))
          intent.putExtra(Intent.EXTRA_SUBJECT, shareData.getSubject(context, ShareData.ShareLength.DEFAULT))
          intent.setPackage(packageName)
          sharedIntents.add(intent)
        }
      }
      // The first intent becomes the chooser's main target and the rest go in
      // EXTRA_INITIAL_INTENTS; for example, with three resolved apps removeAt(0) takes one and the
      // array holds two.
      if (!sharedIntents.isEmpty()) {
        // From API 22 on, the chooser reports the selected app to SocialShareIntentReceiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
          val callbackIntent = Intent(activity, SocialShareIntentReceiver::class.java)
          if (shareData is SpeakerShareData) {
            callbackIntent.putExtra("share_type", "speaker")
            callbackIntent.putExtra("speaker_id", shareData.speaker.speakerId)
          }

          // With request code 0 and FLAG_UPDATE_CURRENT, every share reuses one broadcast
          // PendingIntent and replaces its extras with the latest callbackIntent, so speaker
          // extras from an earlier share don't stay once the newer intent is set.
          val flag = PendingIntent.FLAG_UPDATE_CURRENT
          val pendingIntent = PendingIntent.getBroadcast(activity, 0, callbackIntent, flag)
          val chooserIntent = Intent.createChooser(sharedIntents.removeAt(0), activity.getString(R.string.global_social_chooseApp_title), pendingIntent.intentSender)
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharedIntents.toTypedArray<Parcelable>())
          activity.startActivity(chooserIntent)
        } else {
          // Older versions get a plain chooser without the callback
          val chooserIntent = Intent.createChooser(sharedIntents.removeAt(0), activity.getString(R.string.global_social_chooseApp_title))
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sharedIntents.toTypedArray<Parcelable>())
          activity.startActivity(chooserIntent)
        }
      }
    }
  }



  abstract fun openCodeOfConduct()
  /**
   * Returns a new SearchMapFragment each call; a null eventSlug is passed through to newInstance
   * unchanged.
   */
  fun getMapFragment(eventSlug: String? = null): BaseFragment {
    return SearchMapFragment.newInstance(eventSlug)
  }

  /**
   * Shared by openAddContact and openMyCode; the index picks the tab on the add-contact screen.
   */
  private fun openAddContactTab(index: Int) {
    toSecondaryNavActivity("fragment_add_contact", bundleOf("tab_index" to index))
  }

  companion object {}
}
