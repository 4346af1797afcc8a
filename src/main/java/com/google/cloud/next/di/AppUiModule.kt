package com.google.cloud.next.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.analytics.SocialShareIntentReceiver
import com.google.cloud.next.appbar.TabbedContainerFragment
import com.google.cloud.next.checkin.SessionCheckInFragment
import com.google.cloud.next.connect.contacts.PendingContactsFragment
import com.google.cloud.next.connect.onboarding.ShareControlOnboardingFragment
import com.google.cloud.next.connect.onboarding.TermsOnboardingFragment
import com.google.cloud.next.contactdetail.ContactDetailFragment
import com.google.cloud.next.contacts.list.ContactListFragment
import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment
import com.google.cloud.next.experiences.ExperiencesFragment
import com.google.cloud.next.faq.FaqDetailFragment
import com.google.cloud.next.faq.FaqFragment
import com.google.cloud.next.faq.search.SearchFaqFragment
import com.google.cloud.next.filters.FilterFragment
import com.google.cloud.next.injection.messaging.MyCodeFragment
import com.google.cloud.next.map.ui.MapFragment
import com.google.cloud.next.map.ui.SearchMapFragment
import com.google.cloud.next.map.ui.StaticMapFragment
import com.google.cloud.next.myschedule.MyScheduleDayFragment
import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment
import com.google.cloud.next.newsfeed.ui.NewsFeedFragment
import com.google.cloud.next.notifications.NotificationFeedFragment
import com.google.cloud.next.officehours.OfficeHoursDetailFragment
import com.google.cloud.next.officehours.OfficeHoursFormFragment
import com.google.cloud.next.officehours.OfficeHoursTimeFragment
import com.google.cloud.next.openlibraries.OpenSourceLibrariesFragment
import com.google.cloud.next.push.NextFirebaseMessagingService
import com.google.cloud.next.session.detail.SessionDetailFragment
import com.google.cloud.next.session.search.SessionSearchFragment
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.settings.SettingsFragment
import com.google.cloud.next.speaker.search.SpeakerSearchFragment
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.cloud.next.speakerlist.SpeakerListFragment
import com.google.cloud.next.sponsorlist.SponsorListFragment
import com.google.cloud.next.sponsorsearch.SponsorSearchFragment
import com.google.cloud.next.survey.ui.SurveyFragment
import com.google.cloud.next.ui.common.primary.BasePrimaryNavPresenter
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.primary.PrimaryNavPresenterImpl
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavNavigator
import com.google.cloud.next.ui.common.secondary.SecondaryNavPresenter
import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment
import com.google.cloud.next.ui.injection.AboutFragment
import com.google.cloud.next.ui.onboarding.AuthenticationFragment
import com.google.cloud.next.ui.onboarding.BenefitsFragment
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.ui.onboarding.OnboardingBenefitsFragment
import com.google.cloud.next.ui.onboarding.OnboardingNotificationFragment
import com.google.cloud.next.ui.onboarding.SelectLocationFragment
import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment
import com.google.cloud.next.ui.providers.CodeOfConductFragment
import com.google.cloud.next.ui.splash.SplashActivity
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.webview.WebViewFragment
import com.google.cloud.next.wifi.WifiFragment
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.android.AndroidInjector
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap
import javax.inject.Provider

/**
 * The UI half of the graph: a subcomponent (the AndroidInjector interfaces in this package) for every activity,
 * fragment, service and receiver that dagger-android injects, and every ViewModel in the map [AppViewModelFactory]
 * reads.
 */
@Module(subcomponents = [
    BenefitsFragmentSubcomponent::class,
    CardInjector::class,
    ChecklistInjector::class,
    DetailInjector::class,
    EventInjector::class,
    ExhibitorInjector::class,
    FaqFragmentSubcomponent::class,
    FilterFragmentSubcomponent::class,
    FilterInjector::class,
    FirebaseMessagingServiceInjector::class,
    MapInjector::class,
    MapOverlayFragmentSubcomponent::class,
    MyCodeFragmentSubcomponent::class,
    MyScheduleDayFragmentSubcomponent::class,
    NetworkingInjector::class,
    NewsFeedDetailFragmentSubcomponent::class,
    NewsFeedFragmentSubcomponent::class,
    NotesInjector::class,
    NotificationFeedFragmentSubcomponent::class,
    OfficeHoursDetailFragmentSubcomponent::class,
    OnboardingActivityInjector::class,
    OnboardingBaseInjector::class,
    OnboardingFragmentInjector::class,
    OnboardingGoalsInjector::class,
    OnboardingSignInInjector::class,
    OnboardingSummaryInjector::class,
    PrimaryFragmentInjector::class,
    PrimaryNavActivityInjector::class,
    ProfileDetailInjector::class,
    ProfileInjector::class,
    QuestionInjector::class,
    ReceiverInjector::class,
    ScanCodeInjector::class,
    ScanInjector::class,
    ScheduleInjector::class,
    SearchFaqFragmentSubcomponent::class,
    SearchInjector::class,
    SearchMapFragmentSubcomponent::class,
    SecondaryNavActivityInjector::class,
    ServiceInjector::class,
    SessionInjector::class,
    SocialShareIntentReceiverInjector::class,
    SpeakerInjector::class,
    SplashActivityInjector::class,
    SponsorListFragmentSubcomponent::class,
    SponsorSearchFragmentSubcomponent::class,
    StaticMapFragmentSubcomponent::class,
    SurveyFragmentSubcomponent::class,
    TabbedContainerFragmentSubcomponent::class,
    TagInjector::class,
    TermsOfServiceFragmentSubcomponent::class,
    VideoInjector::class,
    WebViewFragmentSubcomponent::class,
    WifiFragmentSubcomponent::class])
abstract class AppUiModule {

  @Binds
  @IntoMap
  @ClassKey(BenefitsFragment::class)
  abstract fun bindBenefitsFragmentSubcomponent(builder: BenefitsFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(CodeOfConductFragment::class)
  abstract fun bindCardInjector(builder: CardInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(ShareControlOnboardingFragment::class)
  abstract fun bindChecklistInjector(builder: ChecklistInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OfficeHoursTimeFragment::class)
  abstract fun bindDetailInjector(builder: DetailInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(TermsOnboardingFragment::class)
  abstract fun bindEventInjector(builder: EventInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SessionDateFragment::class)
  abstract fun bindExhibitorInjector(builder: ExhibitorInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(FaqFragment::class)
  abstract fun bindFaqFragmentSubcomponent(builder: FaqFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(FilterFragment::class)
  abstract fun bindFilterFragmentSubcomponent(builder: FilterFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(ContactListFragment::class)
  abstract fun bindFilterInjector(builder: FilterInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(NextFirebaseMessagingService::class)
  abstract fun bindFirebaseMessagingServiceInjector(builder: FirebaseMessagingServiceInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SpeakerListFragment::class)
  abstract fun bindMapInjector(builder: MapInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(MapFragment::class)
  abstract fun bindMapOverlayFragmentSubcomponent(builder: MapOverlayFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(MyCodeFragment::class)
  abstract fun bindMyCodeFragmentSubcomponent(builder: MyCodeFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(MyScheduleDayFragment::class)
  abstract fun bindMyScheduleDayFragmentSubcomponent(builder: MyScheduleDayFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(FaqDetailFragment::class)
  abstract fun bindNetworkingInjector(builder: NetworkingInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(NewsFeedDetailFragment::class)
  abstract fun bindNewsFeedDetailFragmentSubcomponent(builder: NewsFeedDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(NewsFeedFragment::class)
  abstract fun bindNewsFeedFragmentSubcomponent(builder: NewsFeedFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SessionDetailFragment::class)
  abstract fun bindNotesInjector(builder: NotesInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(NotificationFeedFragment::class)
  abstract fun bindNotificationFeedFragmentSubcomponent(builder: NotificationFeedFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OfficeHoursDetailFragment::class)
  abstract fun bindOfficeHoursDetailFragmentSubcomponent(builder: OfficeHoursDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OnboardingActivity::class)
  abstract fun bindOnboardingActivityInjector(builder: OnboardingActivityInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(AuthenticationFragment::class)
  abstract fun bindOnboardingBaseInjector(builder: OnboardingBaseInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OnboardingBenefitsFragment::class)
  abstract fun bindOnboardingFragmentInjector(builder: OnboardingFragmentInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OnboardingNotificationFragment::class)
  abstract fun bindOnboardingGoalsInjector(builder: OnboardingGoalsInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SelectLocationFragment::class)
  abstract fun bindOnboardingSignInInjector(builder: OnboardingSignInInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(com.google.cloud.next.ui.onboarding.TermsOfServiceFragment::class)
  abstract fun bindOnboardingSummaryInjector(builder: OnboardingSummaryInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SessionCheckInFragment::class)
  abstract fun bindPrimaryFragmentInjector(builder: PrimaryFragmentInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(PrimaryNavActivity::class)
  abstract fun bindPrimaryNavActivityInjector(builder: PrimaryNavActivityInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(ProfileDetailFragment::class)
  abstract fun bindProfileDetailInjector(builder: ProfileDetailInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OfficeHoursFormFragment::class)
  abstract fun bindProfileInjector(builder: ProfileInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SettingsFragment::class)
  abstract fun bindQuestionInjector(builder: QuestionInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(AboutFragment::class)
  abstract fun bindReceiverInjector(builder: ReceiverInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(BarcodeScanFragment::class)
  abstract fun bindScanCodeInjector(builder: ScanCodeInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(PendingContactsFragment::class)
  abstract fun bindScanInjector(builder: ScanInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(ExperiencesFragment::class)
  abstract fun bindScheduleInjector(builder: ScheduleInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SearchFaqFragment::class)
  abstract fun bindSearchFaqFragmentSubcomponent(builder: SearchFaqFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SpeakerSearchFragment::class)
  abstract fun bindSearchInjector(builder: SearchInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SearchMapFragment::class)
  abstract fun bindSearchMapFragmentSubcomponent(builder: SearchMapFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SecondaryNavActivity::class)
  abstract fun bindSecondaryNavActivityInjector(builder: SecondaryNavActivityInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(OpenSourceLibrariesFragment::class)
  abstract fun bindServiceInjector(builder: ServiceInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(ContactDetailFragment::class)
  abstract fun bindSessionInjector(builder: SessionInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SocialShareIntentReceiver::class)
  abstract fun bindSocialShareIntentReceiverInjector(builder: SocialShareIntentReceiverInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SpeakerDetailFragment::class)
  abstract fun bindSpeakerInjector(builder: SpeakerInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SplashActivity::class)
  abstract fun bindSplashActivityInjector(builder: SplashActivityInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SponsorListFragment::class)
  abstract fun bindSponsorListFragmentSubcomponent(builder: SponsorListFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SponsorSearchFragment::class)
  abstract fun bindSponsorSearchFragmentSubcomponent(builder: SponsorSearchFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(StaticMapFragment::class)
  abstract fun bindStaticMapFragmentSubcomponent(builder: StaticMapFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SurveyFragment::class)
  abstract fun bindSurveyFragmentSubcomponent(builder: SurveyFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(TabbedContainerFragment::class)
  abstract fun bindTabbedContainerFragmentSubcomponent(builder: TabbedContainerFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SessionSearchFragment::class)
  abstract fun bindTagInjector(builder: TagInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(com.google.cloud.next.termsofservice.TermsOfServiceFragment::class)
  abstract fun bindTermsOfServiceFragmentSubcomponent(builder: TermsOfServiceFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(SponsorDetailFragment::class)
  abstract fun bindVideoInjector(builder: VideoInjector.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(WebViewFragment::class)
  abstract fun bindWebViewFragmentSubcomponent(builder: WebViewFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  @Binds
  @IntoMap
  @ClassKey(WifiFragment::class)
  abstract fun bindWifiFragmentSubcomponent(builder: WifiFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  /**
   * The navigator of the main screen, bound to the activity its subcomponent was built for.
   */
  @Module
  class PrimaryNavigatorModule {

    @Provides
    fun provideNavigator(activity: PrimaryNavActivity, analyticsManager: AnalyticsTracker,
        sessionRepository: SessionRepository, scheduleRepository: SessionApi,
        userRepository: UserRepository): BasePrimaryNavPresenter =
        PrimaryNavPresenterImpl(activity, analyticsManager, sessionRepository, scheduleRepository, userRepository)
  }

  /**
   * The navigator of the detail screens, bound to the activity its subcomponent was built for.
   */
  @Module
  class SecondaryNavigatorModule {

    @Provides
    fun provideNavigator(activity: SecondaryNavActivity, userRepository: UserRepository,
        sessionRepository: SessionRepository, scheduleRepository: SessionApi): SecondaryNavNavigator =
        SecondaryNavPresenter(activity, userRepository, sessionRepository, scheduleRepository)
  }

  companion object {

    @Provides
    fun provideViewModelFactory(
        creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
    ): ViewModelProvider.Factory = AppViewModelFactory(creators)
  }
}
