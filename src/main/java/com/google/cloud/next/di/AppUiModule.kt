/*
 * Registers the UI layer with Dagger through two multibound maps. The first maps each activity,
 * fragment, service and receiver class to the Builder of its subcomponent, which
 * DispatchingAndroidInjector, as injected into BaseActivity, uses to inject an instance of exactly
 * that class. The second maps each ViewModel class to a Provider of it and reaches
 * AppViewModelFactory through provideViewModelFactory. A new screen needs its subcomponent listed
 * in the annotation, a @ClassKey binding for the screen and a @ViewModelKey binding for its view
 * model.
 */
package com.google.cloud.next.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.cloud.next.agenda.viewmodel.AgendaViewModel
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.analytics.SocialShareIntentReceiver
import com.google.cloud.next.appbar.SessionSearchViewModel
import com.google.cloud.next.appbar.SignInViewModelImpl
import com.google.cloud.next.appbar.TabbedContainerFragment
import com.google.cloud.next.checkin.SessionCheckInFragment
import com.google.cloud.next.connect.contacts.PendingContactListViewModelImpl
import com.google.cloud.next.connect.contacts.PendingContactsFragment
import com.google.cloud.next.connect.onboarding.ShareControlOnboardingFragment
import com.google.cloud.next.connect.onboarding.ShareControlViewModelImpl
import com.google.cloud.next.connect.onboarding.TermsOnboardingFragment
import com.google.cloud.next.connect.onboarding.TermsViewModelImpl
import com.google.cloud.next.contactdetail.ContactDetailFragment
import com.google.cloud.next.contacts.list.ContactListFragment
import com.google.cloud.next.contacts.list.ContactListViewModelImpl
import com.google.cloud.next.detail.viewmodel.DetailViewModelImpl
import com.google.cloud.next.detail.viewmodel.SponsorDetailFragment
import com.google.cloud.next.experiences.ContentListViewModel
import com.google.cloud.next.experiences.ExperiencesFragment
import com.google.cloud.next.experiences.ExperiencesViewModelImpl
import com.google.cloud.next.faq.FaqDetailFragment
import com.google.cloud.next.faq.FaqFragment
import com.google.cloud.next.faq.FaqViewModelImpl
import com.google.cloud.next.faq.FaqListViewModelImpl
import com.google.cloud.next.faq.search.FaqSearchViewModel
import com.google.cloud.next.faq.search.SearchFaqFragment
import com.google.cloud.next.filters.FilterFragment
import com.google.cloud.next.filters.SessionFilterPresenter
import com.google.cloud.next.filters.SpeakerFilterPresenter
import com.google.cloud.next.injection.ConnectViewModel
import com.google.cloud.next.injection.ContactsViewModel
import com.google.cloud.next.injection.messaging.GlobalEmptyViewModel
import com.google.cloud.next.injection.messaging.MyCodeFragment
import com.google.cloud.next.injection.messaging.MyCodeViewModelImpl
import com.google.cloud.next.map.ui.MapConfigViewModel
import com.google.cloud.next.map.ui.MapFragment
import com.google.cloud.next.map.ui.MapSearchViewModel
import com.google.cloud.next.map.ui.MapViewModel
import com.google.cloud.next.map.ui.MapViewModelImpl
import com.google.cloud.next.map.ui.SearchMapFragment
import com.google.cloud.next.map.ui.StaticMapFragment
import com.google.cloud.next.myschedule.MyScheduleDayFragment
import com.google.cloud.next.myschedule.MyScheduleViewModel
import com.google.cloud.next.myschedule.MyScheduleViewModel2
import com.google.cloud.next.newsfeed.NewsFeedViewModel
import com.google.cloud.next.newsfeed.detail.NewsFeedDetailFragment
import com.google.cloud.next.newsfeed.detail.NewsFeedViewModelImpl
import com.google.cloud.next.newsfeed.ui.NewsFeedFragment
import com.google.cloud.next.newsfeed.ui.NewsFeedListViewModelImpl
import com.google.cloud.next.notifications.NotificationFeedFragment
import com.google.cloud.next.notifications.NotificationsViewModel
import com.google.cloud.next.officehours.OfficeHoursDetailFragment
import com.google.cloud.next.officehours.OfficeHoursFormFragment
import com.google.cloud.next.officehours.OfficeHoursTimeFragment
import com.google.cloud.next.officehours.OfficeHoursFormViewModelImpl
import com.google.cloud.next.officehours.OfficeHoursTimeViewModelImpl
import com.google.cloud.next.officehours.OfficeHoursViewModelImpl
import com.google.cloud.next.openlibraries.OpenSourceLibrariesFragment
import com.google.cloud.next.openlibraries.OpenSourceLibrariesViewModelImpl
import com.google.cloud.next.push.NextFirebaseMessagingService
import com.google.cloud.next.session.detail.SessionDetailFragment
import com.google.cloud.next.session.detail.SessionDetailViewModelImpl
import com.google.cloud.next.session.search.SessionSearchFragment
import com.google.cloud.next.session.search.SessionSearchViewModelImpl
import com.google.cloud.next.settings.SettingsFragment
import com.google.cloud.next.settings.SettingsViewModelImpl
import com.google.cloud.next.speaker.search.SpeakerSearchFragment
import com.google.cloud.next.speaker.search.SpeakerSearchViewModel
import com.google.cloud.next.speakerdetail.SpeakerDetailFragment
import com.google.cloud.next.speakerdetail.SpeakerDetailViewModel
import com.google.cloud.next.speakerlist.SpeakerListFragment
import com.google.cloud.next.speakerlist.SpeakerListViewModelImpl
import com.google.cloud.next.speakerlist.SpeakerTabsViewModel
import com.google.cloud.next.sponsorlist.SponsorListFragment
import com.google.cloud.next.sponsorlist.SponsorListViewModelImpl
import com.google.cloud.next.sponsors.viewmodel.SponsorListViewModel
import com.google.cloud.next.sponsorsearch.SponsorSearchFragment
import com.google.cloud.next.sponsorsearch.SponsorSearchViewModel
import com.google.cloud.next.survey.ui.SurveyFragment
import com.google.cloud.next.survey.ui.SurveyViewModelImpl
import com.google.cloud.next.tabs.SessionsViewModel
import com.google.cloud.next.termsofservice.TermsOfServiceViewModelImpl
import com.google.cloud.next.ui.common.primary.BasePrimaryNavPresenter
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.primary.PrimaryNavPresenterImpl
import com.google.cloud.next.ui.common.primary.PrimaryViewModel
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavNavigator
import com.google.cloud.next.ui.common.secondary.SecondaryNavPresenter
import com.google.cloud.next.ui.common.secondary.SecondaryNavViewModelImpl
import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment
import com.google.cloud.next.ui.connect.scancode.ScanCodeViewModelImpl
import com.google.cloud.next.ui.injection.AboutFragment
import com.google.cloud.next.ui.injection.AboutViewModelImpl
import com.google.cloud.next.ui.onboarding.AuthenticationFragment
import com.google.cloud.next.ui.onboarding.BenefitsFragment
import com.google.cloud.next.ui.onboarding.OnboardingActivity
import com.google.cloud.next.ui.onboarding.OnboardingBenefitsFragment
import com.google.cloud.next.ui.onboarding.OnboardingNotificationFragment
import com.google.cloud.next.ui.onboarding.OnboardingPresenter
import com.google.cloud.next.ui.onboarding.SelectLocationFragment
import com.google.cloud.next.ui.profile.detail.ProfileDetailFragment
import com.google.cloud.next.ui.profile.detail.ProfileDetailViewModelImpl
import com.google.cloud.next.ui.providers.CodeOfConductFragment
import com.google.cloud.next.ui.providers.CodeOfConductViewModelImpl
import com.google.cloud.next.ui.screens.connect.contactdetail.ContactDetailViewModelImpl
import com.google.cloud.next.ui.splash.SplashActivity
import com.google.cloud.next.webview.WebViewFragment
import com.google.cloud.next.webview.WebViewViewModelImpl
import com.google.cloud.next.wifi.WifiFragment
import com.google.cloud.next.wifi.WifiViewModelImpl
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
    CodeOfConductFragmentSubcomponent::class,
    ShareControlOnboardingFragmentSubcomponent::class,
    OfficeHoursTimeFragmentSubcomponent::class,
    TermsOnboardingFragmentSubcomponent::class,
    SessionDateFragmentSubcomponent::class,
    FaqFragmentSubcomponent::class,
    FilterFragmentSubcomponent::class,
    ContactListFragmentSubcomponent::class,
    FirebaseMessagingServiceInjector::class,
    SpeakerListFragmentSubcomponent::class,
    MapOverlayFragmentSubcomponent::class,
    MyCodeFragmentSubcomponent::class,
    MyScheduleDayFragmentSubcomponent::class,
    FaqDetailFragmentSubcomponent::class,
    NewsFeedDetailFragmentSubcomponent::class,
    NewsFeedFragmentSubcomponent::class,
    SessionDetailFragmentSubcomponent::class,
    NotificationFeedFragmentSubcomponent::class,
    OfficeHoursDetailFragmentSubcomponent::class,
    OnboardingActivityInjector::class,
    AuthenticationFragmentSubcomponent::class,
    OnboardingBenefitsFragmentSubcomponent::class,
    OnboardingNotificationFragmentSubcomponent::class,
    SelectLocationFragmentSubcomponent::class,
    OnboardingTermsOfServiceFragmentSubcomponent::class,
    SessionCheckInFragmentSubcomponent::class,
    PrimaryNavActivityInjector::class,
    ProfileDetailInjector::class,
    OfficeHoursFormFragmentSubcomponent::class,
    SettingsFragmentSubcomponent::class,
    AboutFragmentSubcomponent::class,
    ScanCodeInjector::class,
    PendingContactsFragmentSubcomponent::class,
    ExperiencesFragmentSubcomponent::class,
    SearchFaqFragmentSubcomponent::class,
    SpeakerSearchFragmentSubcomponent::class,
    SearchMapFragmentSubcomponent::class,
    SecondaryNavActivityInjector::class,
    OpenSourceLibrariesFragmentSubcomponent::class,
    ContactDetailFragmentSubcomponent::class,
    SocialShareIntentReceiverInjector::class,
    SpeakerInjector::class,
    SplashActivityInjector::class,
    SponsorListFragmentSubcomponent::class,
    SponsorSearchFragmentSubcomponent::class,
    StaticMapFragmentSubcomponent::class,
    SurveyFragmentSubcomponent::class,
    TabbedContainerFragmentSubcomponent::class,
    SessionSearchFragmentSubcomponent::class,
    TermsOfServiceFragmentSubcomponent::class,
    SponsorDetailFragmentSubcomponent::class,
    WebViewFragmentSubcomponent::class,
    WifiFragmentSubcomponent::class])
abstract class AppUiModule {

  // AndroidInjector.Builder implements AndroidInjector.Factory, which is why @Binds accepts
  // BenefitsFragmentSubcomponent.Builder for the Factory return type.
  @Binds
  @IntoMap
  @ClassKey(BenefitsFragment::class)
  abstract fun bindBenefitsFragmentSubcomponent(builder: BenefitsFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // The lookup uses an instance's exact runtime class, so a subclass of CodeOfConductFragment
  // would need an entry of its own.
  @Binds
  @IntoMap
  @ClassKey(CodeOfConductFragment::class)
  abstract fun bindCodeOfConductFragmentSubcomponent(builder: CodeOfConductFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Without this entry, injecting a ShareControlOnboardingFragment throws IllegalArgumentException
  // from DispatchingAndroidInjector at runtime rather than failing the build.
  @Binds
  @IntoMap
  @ClassKey(ShareControlOnboardingFragment::class)
  abstract fun bindShareControlOnboardingFragmentSubcomponent(builder: ShareControlOnboardingFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // The Builder taken here exists only because OfficeHoursTimeFragmentSubcomponent is listed in
  // the module's subcomponents.
  @Binds
  @IntoMap
  @ClassKey(OfficeHoursTimeFragment::class)
  abstract fun bindOfficeHoursTimeFragmentSubcomponent(builder: OfficeHoursTimeFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Each injection builds a fresh subcomponent from this Builder, seeded with the
  // TermsOnboardingFragment being injected.
  @Binds
  @IntoMap
  @ClassKey(TermsOnboardingFragment::class)
  abstract fun bindTermsOnboardingFragmentSubcomponent(builder: TermsOnboardingFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ClassKey takes the class object, so a renamed or moved SessionDateFragment is caught by the
  // compiler rather than by a string match.
  @Binds
  @IntoMap
  @ClassKey(SessionDateFragment::class)
  abstract fun bindSessionDateFragmentSubcomponent(builder: SessionDateFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // FaqFragment has its own subcomponent, separate from FaqDetailFragment's, so each is injected
  // by its own injector.
  @Binds
  @IntoMap
  @ClassKey(FaqFragment::class)
  abstract fun bindFaqFragmentSubcomponent(builder: FaqFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // One injector for FilterFragment; the session and speaker filter view models are separate
  // ViewModel entries below.
  @Binds
  @IntoMap
  @ClassKey(FilterFragment::class)
  abstract fun bindFilterFragmentSubcomponent(builder: FilterFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ContactListViewModelImpl, from the same package, is registered among the ViewModel bindings
  // below.
  @Binds
  @IntoMap
  @ClassKey(ContactListFragment::class)
  abstract fun bindContactListFragmentSubcomponent(builder: ContactListFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // A service: when it asks for injection, dagger-android looks this entry up through the
  // application's injector, since a service has no host activity.
  @Binds
  @IntoMap
  @ClassKey(NextFirebaseMessagingService::class)
  abstract fun bindFirebaseMessagingServiceInjector(builder: FirebaseMessagingServiceInjector.Builder): AndroidInjector.Factory<*>

  // SpeakerListViewModelImpl and SpeakerTabsViewModel, from the same package, are ViewModel keys
  // below.
  @Binds
  @IntoMap
  @ClassKey(SpeakerListFragment::class)
  abstract fun bindSpeakerListFragmentSubcomponent(builder: SpeakerListFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // The key decides which class is injected, so MapOverlayFragmentSubcomponent serves MapFragment
  // whatever its own name says.
  @Binds
  @IntoMap
  @ClassKey(MapFragment::class)
  abstract fun bindMapOverlayFragmentSubcomponent(builder: MapOverlayFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Keyed by the MyCodeFragment from the injection.messaging package, alongside
  // MyCodeViewModelImpl from that package.
  @Binds
  @IntoMap
  @ClassKey(MyCodeFragment::class)
  abstract fun bindMyCodeFragmentSubcomponent(builder: MyCodeFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Every MyScheduleDayFragment instance is injected separately through this one Builder.
  @Binds
  @IntoMap
  @ClassKey(MyScheduleDayFragment::class)
  abstract fun bindMyScheduleDayFragmentSubcomponent(builder: MyScheduleDayFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Detail counterpart of the FaqFragment entry, with a subcomponent of its own.
  @Binds
  @IntoMap
  @ClassKey(FaqDetailFragment::class)
  abstract fun bindFaqDetailFragmentSubcomponent(builder: FaqDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // NewsFeedDetailFragment shares the newsfeed.detail package with NewsFeedViewModelImpl, bound
  // further down.
  @Binds
  @IntoMap
  @ClassKey(NewsFeedDetailFragment::class)
  abstract fun bindNewsFeedDetailFragmentSubcomponent(builder: NewsFeedDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // NewsFeedFragment sits in newsfeed.ui together with NewsFeedListViewModelImpl, which is also
  // registered below.
  @Binds
  @IntoMap
  @ClassKey(NewsFeedFragment::class)
  abstract fun bindNewsFeedFragmentSubcomponent(builder: NewsFeedFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SessionDetailFragment's injector; SessionDetailViewModelImpl from the same package has its own
  // ViewModel key.
  @Binds
  @IntoMap
  @ClassKey(SessionDetailFragment::class)
  abstract fun bindSessionDetailFragmentSubcomponent(builder: SessionDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // NotificationFeedFragment's injector; NotificationsViewModel from the same package is bound
  // below.
  @Binds
  @IntoMap
  @ClassKey(NotificationFeedFragment::class)
  abstract fun bindNotificationFeedFragmentSubcomponent(builder: NotificationFeedFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // OfficeHoursDetailFragment is one of three office-hours fragments, each with a separate
  // subcomponent and key.
  @Binds
  @IntoMap
  @ClassKey(OfficeHoursDetailFragment::class)
  abstract fun bindOfficeHoursDetailFragmentSubcomponent(builder: OfficeHoursDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // An activity entry: activities that call AndroidInjection.inject before super.onCreate, as
  // BaseActivity does, are served through the application's injector.
  @Binds
  @IntoMap
  @ClassKey(OnboardingActivity::class)
  abstract fun bindOnboardingActivityInjector(builder: OnboardingActivityInjector.Builder): AndroidInjector.Factory<*>

  // AuthenticationFragment's injector, one of the onboarding package's six fragment entries.
  @Binds
  @IntoMap
  @ClassKey(AuthenticationFragment::class)
  abstract fun bindAuthenticationFragmentSubcomponent(builder: AuthenticationFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // OnboardingBenefitsFragment and BenefitsFragment are different classes, so each needs its own
  // key and subcomponent.
  @Binds
  @IntoMap
  @ClassKey(OnboardingBenefitsFragment::class)
  abstract fun bindOnboardingBenefitsFragmentSubcomponent(builder: OnboardingBenefitsFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // OnboardingNotificationFragment shares OnboardingPresenter's package but has an injector of its
  // own.
  @Binds
  @IntoMap
  @ClassKey(OnboardingNotificationFragment::class)
  abstract fun bindOnboardingNotificationFragmentSubcomponent(builder: OnboardingNotificationFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SelectLocationFragment's entry; a duplicate ClassKey anywhere in this map would fail the
  // Dagger build.
  @Binds
  @IntoMap
  @ClassKey(SelectLocationFragment::class)
  abstract fun bindSelectLocationFragmentSubcomponent(builder: SelectLocationFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // Fully qualified because two classes are named TermsOfServiceFragment; the onboarding one gets
  // OnboardingTermsOfServiceFragmentSubcomponent, and their class objects keep the keys apart.
  @Binds
  @IntoMap
  @ClassKey(com.google.cloud.next.ui.onboarding.TermsOfServiceFragment::class)
  abstract fun bindOnboardingTermsOfServiceFragmentSubcomponent(builder: OnboardingTermsOfServiceFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SessionCheckInFragment's injector, built per instance like the rest.
  @Binds
  @IntoMap
  @ClassKey(SessionCheckInFragment::class)
  abstract fun bindSessionCheckInFragmentSubcomponent(builder: SessionCheckInFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // PrimaryNavActivity is served by PrimaryNavActivityInjector; PrimaryViewModel is registered
  // separately in the ViewModel map.
  @Binds
  @IntoMap
  @ClassKey(PrimaryNavActivity::class)
  abstract fun bindPrimaryNavActivityInjector(builder: PrimaryNavActivityInjector.Builder): AndroidInjector.Factory<*>

  // ProfileDetailInjector serves ProfileDetailFragment; ProfileDetailViewModelImpl from the same
  // package is bound below.
  @Binds
  @IntoMap
  @ClassKey(ProfileDetailFragment::class)
  abstract fun bindProfileDetailInjector(builder: ProfileDetailInjector.Builder): AndroidInjector.Factory<*>

  // OfficeHoursFormFragment's entry; OfficeHoursFormViewModelImpl is its package's matching
  // ViewModel key.
  @Binds
  @IntoMap
  @ClassKey(OfficeHoursFormFragment::class)
  abstract fun bindOfficeHoursFormFragmentSubcomponent(builder: OfficeHoursFormFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SettingsFragment's entry; SettingsViewModelImpl has a key below.
  @Binds
  @IntoMap
  @ClassKey(SettingsFragment::class)
  abstract fun bindSettingsFragmentSubcomponent(builder: SettingsFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // AboutFragmentSubcomponent declares its Builder as an abstract class extending
  // AndroidInjector.Builder, which is what lets it stand in for the Factory here.
  @Binds
  @IntoMap
  @ClassKey(AboutFragment::class)
  abstract fun bindAboutFragmentSubcomponent(builder: AboutFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ScanCodeInjector serves BarcodeScanFragment; ScanCodeViewModelImpl from the same package is a
  // ViewModel key.
  @Binds
  @IntoMap
  @ClassKey(BarcodeScanFragment::class)
  abstract fun bindScanCodeInjector(builder: ScanCodeInjector.Builder): AndroidInjector.Factory<*>

  // PendingContactsFragment's injector; PendingContactListViewModelImpl, from its package, is
  // bound below.
  @Binds
  @IntoMap
  @ClassKey(PendingContactsFragment::class)
  abstract fun bindPendingContactsFragmentSubcomponent(builder: PendingContactsFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ExperiencesFragment's entry; both ExperiencesViewModelImpl and ContentListViewModel from that
  // package are ViewModel keys.
  @Binds
  @IntoMap
  @ClassKey(ExperiencesFragment::class)
  abstract fun bindExperiencesFragmentSubcomponent(builder: ExperiencesFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SearchFaqFragment, in faq.search with FaqSearchViewModel, has its own injector.
  @Binds
  @IntoMap
  @ClassKey(SearchFaqFragment::class)
  abstract fun bindSearchFaqFragmentSubcomponent(builder: SearchFaqFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SpeakerSearchFragment's injector; SpeakerSearchViewModel is bound below.
  @Binds
  @IntoMap
  @ClassKey(SpeakerSearchFragment::class)
  abstract fun bindSpeakerSearchFragmentSubcomponent(builder: SpeakerSearchFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SearchMapFragment is one of three map fragments, each keyed separately.
  @Binds
  @IntoMap
  @ClassKey(SearchMapFragment::class)
  abstract fun bindSearchMapFragmentSubcomponent(builder: SearchMapFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SecondaryNavActivity's injector; the SecondaryNavNavigator binding lives in
  // SecondaryNavigatorModule at the end of this class.
  @Binds
  @IntoMap
  @ClassKey(SecondaryNavActivity::class)
  abstract fun bindSecondaryNavActivityInjector(builder: SecondaryNavActivityInjector.Builder): AndroidInjector.Factory<*>

  // OpenSourceLibrariesFragment's entry; its package's OpenSourceLibrariesViewModelImpl is a
  // ViewModel key.
  @Binds
  @IntoMap
  @ClassKey(OpenSourceLibrariesFragment::class)
  abstract fun bindOpenSourceLibrariesFragmentSubcomponent(builder: OpenSourceLibrariesFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ContactDetailFragment's entry; ContactDetailViewModelImpl comes from a different package,
  // ui.screens.connect.contactdetail.
  @Binds
  @IntoMap
  @ClassKey(ContactDetailFragment::class)
  abstract fun bindContactDetailFragmentSubcomponent(builder: ContactDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // A broadcast receiver entry; a receiver asking for injection is served through the
  // application's injector.
  @Binds
  @IntoMap
  @ClassKey(SocialShareIntentReceiver::class)
  abstract fun bindSocialShareIntentReceiverInjector(builder: SocialShareIntentReceiverInjector.Builder): AndroidInjector.Factory<*>

  // SpeakerInjector serves SpeakerDetailFragment, not the speaker list, which has its own entry
  // above.
  @Binds
  @IntoMap
  @ClassKey(SpeakerDetailFragment::class)
  abstract fun bindSpeakerInjector(builder: SpeakerInjector.Builder): AndroidInjector.Factory<*>

  // SplashActivity's injector, looked up through the application like the other activities.
  @Binds
  @IntoMap
  @ClassKey(SplashActivity::class)
  abstract fun bindSplashActivityInjector(builder: SplashActivityInjector.Builder): AndroidInjector.Factory<*>

  // SponsorListFragment's entry; the sponsor list view models are two separate keys below.
  @Binds
  @IntoMap
  @ClassKey(SponsorListFragment::class)
  abstract fun bindSponsorListFragmentSubcomponent(builder: SponsorListFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SponsorSearchFragment's injector; SponsorSearchViewModel is bound below.
  @Binds
  @IntoMap
  @ClassKey(SponsorSearchFragment::class)
  abstract fun bindSponsorSearchFragmentSubcomponent(builder: SponsorSearchFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // StaticMapFragment, the third map fragment, with a subcomponent of its own.
  @Binds
  @IntoMap
  @ClassKey(StaticMapFragment::class)
  abstract fun bindStaticMapFragmentSubcomponent(builder: StaticMapFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SurveyFragment's injector; SurveyViewModelImpl is bound below.
  @Binds
  @IntoMap
  @ClassKey(SurveyFragment::class)
  abstract fun bindSurveyFragmentSubcomponent(builder: SurveyFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // TabbedContainerFragment, from the appbar package, has its own injector like any other
  // fragment.
  @Binds
  @IntoMap
  @ClassKey(TabbedContainerFragment::class)
  abstract fun bindTabbedContainerFragmentSubcomponent(builder: TabbedContainerFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SessionSearchFragment's injector; two session search view models are keyed separately below.
  @Binds
  @IntoMap
  @ClassKey(SessionSearchFragment::class)
  abstract fun bindSessionSearchFragmentSubcomponent(builder: SessionSearchFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // The termsofservice TermsOfServiceFragment, distinct from the onboarding one above, paired with
  // TermsOfServiceViewModelImpl from its package.
  @Binds
  @IntoMap
  @ClassKey(com.google.cloud.next.termsofservice.TermsOfServiceFragment::class)
  abstract fun bindTermsOfServiceFragmentSubcomponent(builder: TermsOfServiceFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // SponsorDetailFragment is imported from detail.viewmodel, where DetailViewModelImpl also lives.
  @Binds
  @IntoMap
  @ClassKey(SponsorDetailFragment::class)
  abstract fun bindSponsorDetailFragmentSubcomponent(builder: SponsorDetailFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // WebViewFragment's injector; WebViewViewModelImpl is bound below.
  @Binds
  @IntoMap
  @ClassKey(WebViewFragment::class)
  abstract fun bindWebViewFragmentSubcomponent(builder: WebViewFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // WifiFragment's entry, the last in the injector map.
  @Binds
  @IntoMap
  @ClassKey(WifiFragment::class)
  abstract fun bindWifiFragmentSubcomponent(builder: WifiFragmentSubcomponent.Builder): AndroidInjector.Factory<*>

  // ViewModelKey makes AgendaViewModel::class the key; the map holds a Provider, so the instance
  // is built only when requested.
  @Binds
  @IntoMap
  @ViewModelKey(AgendaViewModel::class)
  abstract fun bindAgendaViewModel(viewModel: AgendaViewModel): ViewModel

  // SessionSearchViewModel and SessionSearchViewModelImpl are distinct keys with separate entries.
  @Binds
  @IntoMap
  @ViewModelKey(SessionSearchViewModel::class)
  abstract fun bindSessionSearchViewModel(viewModel: SessionSearchViewModel): ViewModel

  // BaseActivity.initViewModel asks for this class, so every BaseActivity relies on this entry.
  @Binds
  @IntoMap
  @ViewModelKey(SignInViewModelImpl::class)
  abstract fun bindSignInViewModelImpl(viewModel: SignInViewModelImpl): ViewModel

  // Dagger builds it with its injected AlertViewModel, ContactService, AnalyticsTracker and
  // EventRepository.
  @Binds
  @IntoMap
  @ViewModelKey(PendingContactListViewModelImpl::class)
  abstract fun bindPendingContactListViewModelImpl(viewModel: PendingContactListViewModelImpl): ViewModel

  // ShareControlViewModelImpl from connect.onboarding, beside TermsViewModelImpl.
  @Binds
  @IntoMap
  @ViewModelKey(ShareControlViewModelImpl::class)
  abstract fun bindShareControlViewModelImpl(viewModel: ShareControlViewModelImpl): ViewModel

  // TermsViewModelImpl, the second connect.onboarding view model.
  @Binds
  @IntoMap
  @ViewModelKey(TermsViewModelImpl::class)
  abstract fun bindTermsViewModelImpl(viewModel: TermsViewModelImpl): ViewModel

  // ContactListViewModelImpl's entry, keyed by the implementation class.
  @Binds
  @IntoMap
  @ViewModelKey(ContactListViewModelImpl::class)
  abstract fun bindContactListViewModelImpl(viewModel: ContactListViewModelImpl): ViewModel

  // DetailViewModelImpl, keyed by its own class.
  @Binds
  @IntoMap
  @ViewModelKey(DetailViewModelImpl::class)
  abstract fun bindDetailViewModelImpl(viewModel: DetailViewModelImpl): ViewModel

  // ContentListViewModel and ExperiencesViewModelImpl, both from experiences, are separate keys.
  @Binds
  @IntoMap
  @ViewModelKey(ContentListViewModel::class)
  abstract fun bindContentListViewModel(viewModel: ContentListViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(ExperiencesViewModelImpl::class)
  abstract fun bindExperiencesViewModelImpl(viewModel: ExperiencesViewModelImpl): ViewModel

  // FaqViewModelImpl and FaqListViewModelImpl are separate keys for the two FAQ view models.
  @Binds
  @IntoMap
  @ViewModelKey(FaqViewModelImpl::class)
  abstract fun bindFaqViewModelImpl(viewModel: FaqViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(FaqListViewModelImpl::class)
  abstract fun bindFaqListViewModelImpl(viewModel: FaqListViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(FaqSearchViewModel::class)
  abstract fun bindFaqSearchViewModel(viewModel: FaqSearchViewModel): ViewModel

  // @Binds checks the argument type against the return type, so SessionFilterPresenter must be a
  // ViewModel.
  @Binds
  @IntoMap
  @ViewModelKey(SessionFilterPresenter::class)
  abstract fun bindSessionFilterPresenter(viewModel: SessionFilterPresenter): ViewModel

  // Same requirement for SpeakerFilterPresenter, with a key of its own.
  @Binds
  @IntoMap
  @ViewModelKey(SpeakerFilterPresenter::class)
  abstract fun bindSpeakerFilterPresenter(viewModel: SpeakerFilterPresenter): ViewModel

  // ConnectViewModel and ContactsViewModel, both in the injection package, each get an entry.
  @Binds
  @IntoMap
  @ViewModelKey(ConnectViewModel::class)
  abstract fun bindConnectViewModel(viewModel: ConnectViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(ContactsViewModel::class)
  abstract fun bindContactsViewModel(viewModel: ContactsViewModel): ViewModel

  // GlobalEmptyViewModel's entry, from injection.messaging.
  @Binds
  @IntoMap
  @ViewModelKey(GlobalEmptyViewModel::class)
  abstract fun bindGlobalEmptyViewModel(viewModel: GlobalEmptyViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(MyCodeViewModelImpl::class)
  abstract fun bindMyCodeViewModelImpl(viewModel: MyCodeViewModelImpl): ViewModel

  // MapConfigViewModel, MapSearchViewModel, MapViewModel and MapViewModelImpl are four separate
  // keys from map.ui.
  @Binds
  @IntoMap
  @ViewModelKey(MapConfigViewModel::class)
  abstract fun bindMapConfigViewModel(viewModel: MapConfigViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(MapSearchViewModel::class)
  abstract fun bindMapSearchViewModel(viewModel: MapSearchViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(MapViewModel::class)
  abstract fun bindMapViewModel(viewModel: MapViewModel): ViewModel

  // Declared internal, unlike its neighbours; since Dagger never calls @Binds methods, the
  // visibility does not change the map entry.
  @Binds
  @IntoMap
  @ViewModelKey(MapViewModelImpl::class)
  internal abstract fun bindMapViewModelImpl(viewModel: MapViewModelImpl): ViewModel

  // MyScheduleViewModel and MyScheduleViewModel2 are different classes, so both coexist in the
  // map.
  @Binds
  @IntoMap
  @ViewModelKey(MyScheduleViewModel::class)
  abstract fun bindMyScheduleViewModel(viewModel: MyScheduleViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(MyScheduleViewModel2::class)
  abstract fun bindMyScheduleViewModel2(viewModel: MyScheduleViewModel2): ViewModel

  // NewsFeedViewModel, from newsfeed, differs from NewsFeedViewModelImpl in newsfeed.detail; both
  // keys stay.
  @Binds
  @IntoMap
  @ViewModelKey(NewsFeedViewModel::class)
  abstract fun bindNewsFeedViewModel(viewModel: NewsFeedViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(NewsFeedViewModelImpl::class)
  abstract fun bindNewsFeedViewModelImpl(viewModel: NewsFeedViewModelImpl): ViewModel

  // NewsFeedListViewModelImpl from newsfeed.ui, a third news feed key.
  @Binds
  @IntoMap
  @ViewModelKey(NewsFeedListViewModelImpl::class)
  abstract fun bindNewsFeedListViewModelImpl(viewModel: NewsFeedListViewModelImpl): ViewModel

  // NotificationsViewModel, from the same package as NotificationFeedFragment.
  @Binds
  @IntoMap
  @ViewModelKey(NotificationsViewModel::class)
  abstract fun bindNotificationsViewModel(viewModel: NotificationsViewModel): ViewModel

  // The three office-hours view models each get their own key.
  @Binds
  @IntoMap
  @ViewModelKey(OfficeHoursFormViewModelImpl::class)
  abstract fun bindOfficeHoursFormViewModelImpl(viewModel: OfficeHoursFormViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(OfficeHoursTimeViewModelImpl::class)
  abstract fun bindOfficeHoursTimeViewModelImpl(viewModel: OfficeHoursTimeViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(OfficeHoursViewModelImpl::class)
  abstract fun bindOfficeHoursViewModelImpl(viewModel: OfficeHoursViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(OpenSourceLibrariesViewModelImpl::class)
  abstract fun bindOpenSourceLibrariesViewModelImpl(viewModel: OpenSourceLibrariesViewModelImpl): ViewModel

  // SessionDetailViewModelImpl's entry, from session.detail.
  @Binds
  @IntoMap
  @ViewModelKey(SessionDetailViewModelImpl::class)
  abstract fun bindSessionDetailViewModelImpl(viewModel: SessionDetailViewModelImpl): ViewModel

  // The implementation key, next to SessionSearchViewModel from the appbar package above.
  @Binds
  @IntoMap
  @ViewModelKey(SessionSearchViewModelImpl::class)
  abstract fun bindSessionSearchViewModelImpl(viewModel: SessionSearchViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SettingsViewModelImpl::class)
  abstract fun bindSettingsViewModelImpl(viewModel: SettingsViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SpeakerSearchViewModel::class)
  abstract fun bindSpeakerSearchViewModel(viewModel: SpeakerSearchViewModel): ViewModel

  // SpeakerDetailViewModel, in the same package as the fragment SpeakerInjector serves.
  @Binds
  @IntoMap
  @ViewModelKey(SpeakerDetailViewModel::class)
  abstract fun bindSpeakerDetailViewModel(viewModel: SpeakerDetailViewModel): ViewModel

  // SpeakerListViewModelImpl and SpeakerTabsViewModel, both from speakerlist, are two entries.
  @Binds
  @IntoMap
  @ViewModelKey(SpeakerListViewModelImpl::class)
  abstract fun bindSpeakerListViewModelImpl(viewModel: SpeakerListViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SpeakerTabsViewModel::class)
  abstract fun bindSpeakerTabsViewModel(viewModel: SpeakerTabsViewModel): ViewModel

  // SponsorListViewModelImpl from sponsorlist; SponsorListViewModel from sponsors.viewmodel is a
  // separate key below.
  @Binds
  @IntoMap
  @ViewModelKey(SponsorListViewModelImpl::class)
  abstract fun bindSponsorListViewModelImpl(viewModel: SponsorListViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SponsorListViewModel::class)
  abstract fun bindSponsorListViewModel(viewModel: SponsorListViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SponsorSearchViewModel::class)
  abstract fun bindSponsorSearchViewModel(viewModel: SponsorSearchViewModel): ViewModel

  // SurveyViewModelImpl from survey.ui, next to the SurveyFragment entry.
  @Binds
  @IntoMap
  @ViewModelKey(SurveyViewModelImpl::class)
  abstract fun bindSurveyViewModelImpl(viewModel: SurveyViewModelImpl): ViewModel

  // SessionsViewModel from the tabs package.
  @Binds
  @IntoMap
  @ViewModelKey(SessionsViewModel::class)
  abstract fun bindSessionsViewModel(viewModel: SessionsViewModel): ViewModel

  // TermsOfServiceViewModelImpl from termsofservice, next to the fragment keyed by its full name
  // above.
  @Binds
  @IntoMap
  @ViewModelKey(TermsOfServiceViewModelImpl::class)
  abstract fun bindTermsOfServiceViewModelImpl(viewModel: TermsOfServiceViewModelImpl): ViewModel

  // PrimaryViewModel and SecondaryNavViewModelImpl are the view model keys from the two navigation
  // activities' packages.
  @Binds
  @IntoMap
  @ViewModelKey(PrimaryViewModel::class)
  abstract fun bindPrimaryViewModel(viewModel: PrimaryViewModel): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(SecondaryNavViewModelImpl::class)
  abstract fun bindSecondaryNavViewModelImpl(viewModel: SecondaryNavViewModelImpl): ViewModel

  // ScanCodeViewModelImpl from ui.connect.scancode, alongside the BarcodeScanFragment entry.
  @Binds
  @IntoMap
  @ViewModelKey(ScanCodeViewModelImpl::class)
  abstract fun bindScanCodeViewModelImpl(viewModel: ScanCodeViewModelImpl): ViewModel

  // AboutViewModelImpl, from the same package as AboutFragment.
  @Binds
  @IntoMap
  @ViewModelKey(AboutViewModelImpl::class)
  abstract fun bindAboutViewModelImpl(viewModel: AboutViewModelImpl): ViewModel

  // OnboardingPresenter must likewise be a ViewModel subtype to be bound here.
  @Binds
  @IntoMap
  @ViewModelKey(OnboardingPresenter::class)
  abstract fun bindOnboardingPresenter(viewModel: OnboardingPresenter): ViewModel

  // ProfileDetailViewModelImpl, beside the ProfileDetailFragment entry.
  @Binds
  @IntoMap
  @ViewModelKey(ProfileDetailViewModelImpl::class)
  abstract fun bindProfileDetailViewModelImpl(viewModel: ProfileDetailViewModelImpl): ViewModel

  // CodeOfConductViewModelImpl from ui.providers, with CodeOfConductFragment.
  @Binds
  @IntoMap
  @ViewModelKey(CodeOfConductViewModelImpl::class)
  abstract fun bindCodeOfConductViewModelImpl(viewModel: CodeOfConductViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(ContactDetailViewModelImpl::class)
  abstract fun bindContactDetailViewModelImpl(viewModel: ContactDetailViewModelImpl): ViewModel

  // WebViewViewModelImpl and WifiViewModelImpl close the map; each key appears once.
  @Binds
  @IntoMap
  @ViewModelKey(WebViewViewModelImpl::class)
  abstract fun bindWebViewViewModelImpl(viewModel: WebViewViewModelImpl): ViewModel

  @Binds
  @IntoMap
  @ViewModelKey(WifiViewModelImpl::class)
  abstract fun bindWifiViewModelImpl(viewModel: WifiViewModelImpl): ViewModel

  /**
   * The navigator of the main screen, built for the activity its subcomponent was made for.
   */
  @Module
  abstract class PrimaryNavigatorModule {

    /**
     * Any injection of BasePrimaryNavPresenter in a graph that includes this module receives a
     * PrimaryNavPresenterImpl.
     */
    @Binds
    abstract fun bindNavigator(navigator: PrimaryNavPresenterImpl): BasePrimaryNavPresenter
  }

  /**
   * The navigator of the detail screens, built for the activity its subcomponent was made for.
   */
  @Module
  abstract class SecondaryNavigatorModule {

    /**
     * Likewise SecondaryNavNavigator resolves to SecondaryNavPresenter, which Dagger must be able
     * to construct itself.
     */
    @Binds
    abstract fun bindNavigator(navigator: SecondaryNavPresenter): SecondaryNavNavigator
  }

  // Kotlin has no static methods, so the @Provides method lives in the companion object, letting
  // Dagger call it without an instance of this abstract module.
  companion object {

    @Provides
    fun provideViewModelFactory(
        creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
    ): ViewModelProvider.Factory = AppViewModelFactory(creators)
  }
}
