/*
 * Fills six fields of an already created NextApp from stored providers. injectMembers asks each
 * provider for one value per call and hands it to a matching static setter, in the fixed order
 * Firestore, Firestore settings, analytics, event repository, Picasso, WorkManager. The static
 * setters can also be called on their own with values the caller already holds. No value is
 * checked or kept here, so the app receives whatever each provider returns, null included.
 */
package com.google.cloud.next;

import dagger.MembersInjector;
import javax.inject.Provider;
import androidx.work.WorkManager;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.squareup.picasso.Picasso;

public final class NextAppInjector implements MembersInjector<NextApp> {
  private final Provider<FirebaseFirestore> firestoreProvider;
  private final Provider<FirebaseFirestoreSettings> firestoreSettingsProvider;
  private final Provider<AnalyticsTracker> analyticsManagerProvider;
  private final Provider<EventRepository> eventRepositoryProvider;
  private final Provider<Picasso> picassoProvider;
  private final Provider<WorkManager> workManagerProvider;

  /**
   * Only stores the providers; none is asked for a value until injectMembers runs.
   */
  public NextAppInjector(Provider<FirebaseFirestore> firestoreProvider, Provider<FirebaseFirestoreSettings> firestoreSettingsProvider, Provider<AnalyticsTracker> analyticsManagerProvider, Provider<EventRepository> eventRepositoryProvider, Provider<Picasso> picassoProvider, Provider<WorkManager> workManagerProvider) {
    this.firestoreProvider = firestoreProvider;
    this.firestoreSettingsProvider = firestoreSettingsProvider;
    this.analyticsManagerProvider = analyticsManagerProvider;
    this.eventRepositoryProvider = eventRepositoryProvider;
    this.picassoProvider = picassoProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public void injectMembers(NextApp instance) {
    // Each get happens at call time, so a provider that throws stops the sequence and leaves the
    // later fields unset while the earlier ones are already assigned.
    injectFirestore(instance, firestoreProvider.get());
    injectFirestoreSettings(instance, firestoreSettingsProvider.get());
    injectAnalyticsManager(instance, analyticsManagerProvider.get());
    injectEventRepository(instance, eventRepositoryProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectWorkManager(instance, workManagerProvider.get());
  }

  public static void injectFirestore(NextApp instance, FirebaseFirestore firestore) {
    // Direct field writes need the NextApp fields to be visible from this package; each setter
    // overwrites any earlier value.
    instance.firestore = firestore;
  }

  public static void injectFirestoreSettings(NextApp instance,
      FirebaseFirestoreSettings firestoreSettings) {
    instance.firestoreSettings = firestoreSettings;
  }

  public static void injectAnalyticsManager(NextApp instance,
      AnalyticsTracker analyticsManager) {
    instance.analyticsManager = analyticsManager;
  }

  public static void injectEventRepository(NextApp instance,
      EventRepository eventRepository) {
    instance.eventRepository = eventRepository;
  }

  public static void injectPicasso(NextApp instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectWorkManager(NextApp instance, WorkManager workManager) {
    instance.workManager = workManager;
  }
}
