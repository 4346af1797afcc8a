/*
 * Starts the app: initialises Firebase, lets DaggerApplication build the graph and inject the
 * fields below, then configures Firestore, installs the Picasso singleton and, once the event's
 * map configuration arrives, starts the maps SDK. WorkManager asks this class for its
 * configuration through Configuration.Provider, which is how the injected worker factory reaches
 * it.
 */
package com.google.cloud.next

import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.cloud.next.analytics.AnalyticsTracker
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.di.AppWorkerFactory
import com.google.cloud.next.di.DaggerAppComponent
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.quadarix.mapssdk.SdkController
import com.squareup.picasso.Picasso
import dagger.android.AndroidInjector
import dagger.android.support.DaggerApplication
import timber.log.Timber
import javax.inject.Inject

/**
 * The application: builds the object graph from [com.google.cloud.next.di.AppComponent], which injects it and hands
 * the injectors of the activities, fragments, the messaging service and the share receiver to dagger-android.
 */
class NextApp : DaggerApplication(), Configuration.Provider {

  @Inject
  lateinit var firestore: FirebaseFirestore

  @Inject
  lateinit var firestoreSettings: FirebaseFirestoreSettings

  @Inject
  lateinit var analyticsManager: AnalyticsTracker

  @Inject
  lateinit var eventRepository: EventRepository

  @Inject
  lateinit var picasso: Picasso

  /**
   * Builds the workers; set before [workManager], which WorkManager initialises with [getWorkManagerConfiguration].
   */
  @Inject
  lateinit var workerFactory: AppWorkerFactory

  @Inject
  lateinit var workManager: WorkManager

  override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
      DaggerAppComponent.builder().create(this)

  override fun getWorkManagerConfiguration(): Configuration =
      Configuration.Builder().setWorkerFactory(workerFactory).build()

  override fun onCreate() {
    // the default FirebaseApp (res/values/firebase.xml) before the graph's repositories use Firebase
    FirebaseApp.initializeApp(this)
    // Injection happens inside super.onCreate, so the injected fields are unset above this line
    // and set below it.
    super.onCreate()
    if (BuildConfig.DEBUG) {
      Timber.plant(Timber.DebugTree())
    }
    // Firestore accepts settings only before the instance is first used, so this has to come
    // before any query.
    firestore.firestoreSettings = firestoreSettings
    // Picasso throws if a singleton already exists, so this must run once and before any
    // Picasso.get call.
    Picasso.setSingletonInstance(picasso)
    // The maps SDK opens the venue named by the event's map configuration, from the offline data in the assets
    // (mpofflinedata/, the stand-in of its backend): it downloads nothing.
    eventRepository.fetchMapConfiguration()
        .subscribe { config ->
          config.orNull()?.map?.solution_id?.takeIf { it.isNotEmpty() }?.let {
            // A null configuration, a missing map or an empty solution_id skips both calls and
            // leaves the SDK uninitialised.
            SdkController.allowToDownloadData(false)
            SdkController.initialize(this, it)
          }
        }
  }
}
