package com.google.cloud.next;

import androidx.work.q;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.firebase.firestore.l_2;
import com.google.firebase.firestore.n;
import com.squareup.picasso.t;

/**
 * Each static method writes one NextApp field directly, without a null check, so those fields
 * cannot be private or final.
 */
public final class NextAppInjector implements d.b_2<NextApp> {
  public static void injectFirestore(NextApp instance, l_2 firestore) {
    instance.firestore = firestore;
  }

  public static void injectFirestoreSettings(NextApp instance,
      n firestoreSettings) {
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

  public static void injectPicasso(NextApp instance, t picasso) {
    instance.picasso = picasso;
  }

  /**
   * The methods are independent. Each one touches only its own field, so the order they are called
   * in does not matter.
   */
  public static void injectWorkManager(NextApp instance, q workManager) {
    instance.workManager = workManager;
  }
}
