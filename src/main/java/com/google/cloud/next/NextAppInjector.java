package com.google.cloud.next;

import androidx.work.WorkManager;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.squareup.picasso.Picasso;

/**
 * Each static method writes one NextApp field directly, without a null check, so those fields
 * cannot be private or final.
 */
public final class NextAppInjector {
  public static void injectFirestore(NextApp instance, FirebaseFirestore firestore) {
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

  /**
   * The methods are independent. Each one touches only its own field, so the order they are called
   * in does not matter.
   */
  public static void injectWorkManager(NextApp instance, WorkManager workManager) {
    instance.workManager = workManager;
  }
}
