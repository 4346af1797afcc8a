/*
 * Supplies app-wide dependencies to the Dagger graph: the application Context, Firebase instances,
 * an HTTP stack, image loading, a REST service, a sign-in intent, analytics and two search
 * sources. The network objects feed one another: the logging interceptor goes into the OkHttp
 * client, the client goes into the Retrofit builder, and the builder produces EventService. No
 * provider method carries a scope annotation. Dagger therefore calls them again for each injection
 * point, and each consumer gets a new object unless the call itself returns a shared instance, as
 * the Firebase getInstance calls do.
 */
package com.google.cloud.next.di

import android.content.Context
import android.content.Intent
import com.firebase.ui.auth.AuthMethodPickerLayout
import com.firebase.ui.auth.AuthUI
import com.google.cloud.next.NextApp
import com.google.cloud.next.R
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.contact.EventService
import com.google.cloud.next.contact.UserPreferences
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.search3.SearchPresenter
import com.google.cloud.next.search3.SearchResultSource
import com.google.cloud.next.search3.SearchViewModel
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.speaker.SpeakerListItemData
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import dagger.Module
import dagger.Provides
import io.reactivex.schedulers.Schedulers
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Protocol.HTTP_1_1
import okhttp3.Protocol.HTTP_2
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber
import java.util.concurrent.TimeUnit

@Module
@JvmSuppressWildcards
class AppModule {

  @Provides
  fun provideApplicationContext(application: NextApp): Context {
    return application.applicationContext
  }

  @Provides
  fun provideFirebaseAuth(): FirebaseAuth {
    return FirebaseAuth.getInstance()
  }

  @Provides
  fun provideFirestore(): FirebaseFirestore {
    return FirebaseFirestore.getInstance()
  }

  @Provides
  fun provideFirestoreSettings(): FirebaseFirestoreSettings {
    return FirebaseFirestoreSettings.Builder()
        .build()
  }

  @Provides
  fun provideLoggingInterceptor(): HttpLoggingInterceptor {
    // The BODY level logs full request and response headers and bodies. Each line goes through
    // OkHttpLogger to Timber at verbose level.
    return HttpLoggingInterceptor(OkHttpLogger).apply {
      setLevel(HttpLoggingInterceptor.Level.BODY)
    }
  }

  @Provides
  fun provideOkHttpClient(loggingInterceptor: HttpLoggingInterceptor): OkHttpClient {
    // Offers HTTP/2 with HTTP/1.1 as a fallback. A connection attempt may wait up to one minute
    // before it fails, while read and write timeouts keep the library defaults.
    return OkHttpClient.Builder()
        .protocols(listOf(HTTP_1_1, HTTP_2))
        .addInterceptor(loggingInterceptor)
        .connectTimeout(1, TimeUnit.MINUTES)
        .build()
  }

  @Provides
  fun providePicasso(context: Context, loggingInterceptor: HttpLoggingInterceptor): Picasso {
    // Picasso gets its own client instead of the provided OkHttpClient, so image responses go to a
    // disk cache in the app cache directory. Its size is 50 × 1024 × 1024 = 52,428,800 bytes, that
    // is 50 MiB.
    return Picasso.Builder(context).apply {
      downloader(OkHttp3Downloader(OkHttpClient.Builder()
          .protocols(listOf(HTTP_1_1, HTTP_2))
          .addInterceptor(loggingInterceptor)
          .connectTimeout(1, TimeUnit.MINUTES)
          .cache(Cache(context.cacheDir, 50L * 1024L * 1024L))
          .build()))
    }.build()
  }

  @Provides
  fun provideRetrofitBuilder(client: OkHttpClient): Retrofit.Builder {
    // Calls made through this builder subscribe on the IO scheduler, and JSON bodies are converted
    // with Gson. No base URL is set here, so each caller must add one before calling build.
    return Retrofit.Builder().apply {
      client(client)
      addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
      addConverterFactory(GsonConverterFactory.create())
    }
  }

  @Provides
  fun provideNextApi(retrofitBuilder: Retrofit.Builder): EventService = retrofitBuilder.apply {
    baseUrl(AppConfig.API_BASE_URL)
  }.build().create(EventService::class.java)

  @Provides
  fun provideSignInIntent(): Intent {
    // Maps the Google button, the email button and the terms text to view IDs in the
    // auth_picker_custom layout.
    val authUi =
        AuthMethodPickerLayout.Builder(R.layout.auth_picker_custom)
            .setGoogleButtonId(R.id.sign_in_with_google)
            .setEmailButtonId(R.id.sign_in_with_email)
            .setTosAndPrivacyPolicyId(R.id.main_tos_and_pp)
            .build()

    // Only Google and email sign-in are offered, and the email flow requires the user to enter a
    // name.
    return AuthUI.getInstance()
        .createSignInIntentBuilder()
        .setTheme(R.style.FirebaseLoginTheme)
        .setLogo(R.drawable.ic_next_logo_square)
        .setAvailableProviders(
            arrayOf(
                AuthUI.IdpConfig.GoogleBuilder()
                    .build(),
                AuthUI.IdpConfig.EmailBuilder()
                    .apply { setRequireName(true) }
                    .build()).toList())
        .setIsSmartLockEnabled(false, true)
        .setAuthMethodPickerLayout(authUi)
        .build()
        .apply {
          // Request code under which the sign-in result is delivered
          putExtra("requestCodeExtra", 10)
        }
  }

  @Provides
  fun provideAnalyticsHelper(context: Context, preferencesManager: UserPreferences
  ): AnalyticsTracker {
    // The tracker pairs the process-wide analytics instance with the user preferences.
    val analytics = FirebaseAnalytics.getInstance(context)
    return AnalyticsTracker(analytics, preferencesManager)
  }

  /**
   * Both search bindings are keyed by element type. Injecting SearchResultSource of
   * UserSessionData yields a SearchPresenter, and injecting SearchResultSource of
   * SpeakerListItemData yields a SearchViewModel.
   */
  @Provides
  fun provideScheduleViewModelCreator(
      scheduleRepository: SessionApi,
      sessionRepository: SessionRepository,
      speakerRepository: SpeakerRepository,
      eventRepository: EventRepository
  ): SearchResultSource<UserSessionData> =
      SearchPresenter(
          scheduleRepository,
          sessionRepository,
          speakerRepository,
          eventRepository)

  @Provides
  fun provideSpeakerViewModelCreator(
      speakerRepository: SpeakerRepository,
      sessionRepository: SessionRepository,
      eventRepository: EventRepository
  ): SearchResultSource<SpeakerListItemData> =
      SearchViewModel(
          speakerRepository,
          sessionRepository,
          eventRepository)

  /**
   * Stateless singleton that passes OkHttp log lines to Timber under the tag OkHttp, so they
   * appear only in the Timber trees that are planted.
   */
  private object OkHttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
      Timber
          .tag("OkHttp")
          .v(message)
    }
  }
}
