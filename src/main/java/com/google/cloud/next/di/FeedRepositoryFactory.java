/*
 * Supplies a SearchResultSource of UserSessionData to Dagger by handing four dependencies to
 * AppModule.provideScheduleViewModelCreator. get() resolves the SessionApi, SessionRepository,
 * SpeakerRepository and EventRepository providers in that order. It then delegates to the static
 * provider method, which rejects a null result. Nothing is cached here, and each call asks the
 * module again.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.search3.SearchResultSource;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionApi;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.schedule.UserSessionData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FeedRepositoryFactory implements Factory<SearchResultSource<UserSessionData>> {
  private final AppModule module;

  /**
   * Yields the SessionApi that is passed as the module method's first argument.
   */
  private final Provider<SessionApi> feedProvider;

  private final Provider<SessionRepository> sessionProvider;

  private final Provider<SpeakerRepository> speakerProvider;

  /**
   * Yields the EventRepository that is passed last to the module method.
   */
  private final Provider<EventRepository> scheduleProvider;

  public FeedRepositoryFactory(AppModule module, Provider<SessionApi> feedProvider,
      Provider<SessionRepository> sessionProvider, Provider<SpeakerRepository> speakerProvider,
      Provider<EventRepository> scheduleProvider) {
    this.module = module;
    this.feedProvider = feedProvider;
    this.sessionProvider = sessionProvider;
    this.speakerProvider = speakerProvider;
    this.scheduleProvider = scheduleProvider;
  }

  public static FeedRepositoryFactory create(AppModule module,
      Provider<SessionApi> feedProvider, Provider<SessionRepository> sessionProvider,
      Provider<SpeakerRepository> speakerProvider, Provider<EventRepository> scheduleProvider) {
    return new FeedRepositoryFactory(module, feedProvider, sessionProvider, speakerProvider, scheduleProvider);
  }



  @Override
  public SearchResultSource<UserSessionData> get() {
    return provideFeedRepository(module, feedProvider.get(), sessionProvider.get(), speakerProvider.get(), scheduleProvider.get());
  }

  /**
   * Callable without providers when all four values are at hand; a null return from the module
   * becomes a NullPointerException with the message below.
   */
  public static SearchResultSource<UserSessionData> provideFeedRepository(AppModule instance,
      SessionApi feed, SessionRepository session, SpeakerRepository speaker,
      EventRepository schedule) {
    SearchResultSource<UserSessionData> client = instance.provideScheduleViewModelCreator(feed, session, speaker, schedule);
    return Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
  }
}
