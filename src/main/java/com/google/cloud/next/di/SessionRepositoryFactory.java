/*
 * Supplies a SearchResultSource of SpeakerListItemData to Dagger by passing a SpeakerRepository, a
 * SessionRepository and an EventRepository to AppModule.provideSpeakerViewModelCreator. get()
 * resolves the three providers in that order and delegates to the static provider method, which
 * turns a null result into a NullPointerException. Each get() calls the module again, and nothing
 * is cached in the factory.
 */
package com.google.cloud.next.di;

import com.google.cloud.next.search3.SearchResultSource;
import com.google.cloud.next.data.event.config.EventRepository;
import com.google.cloud.next.sessions.SessionRepository;
import com.google.cloud.next.speakers.SpeakerRepository;
import com.google.cloud.next.speaker.SpeakerListItemData;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionRepositoryFactory implements Factory<SearchResultSource<SpeakerListItemData>> {
  private final AppModule module;

  /**
   * Yields the SpeakerRepository that is passed as the module method's first argument.
   */
  private final Provider<SpeakerRepository> speakerRepositoryProvider;

  private final Provider<SessionRepository> sessionProvider;

  /**
   * Yields the EventRepository that is passed last to the module method.
   */
  private final Provider<EventRepository> scheduleProvider;

  public SessionRepositoryFactory(AppModule module, Provider<SpeakerRepository> speakerRepositoryProvider,
      Provider<SessionRepository> sessionProvider, Provider<EventRepository> scheduleProvider) {
    this.module = module;
    this.speakerRepositoryProvider = speakerRepositoryProvider;
    this.sessionProvider = sessionProvider;
    this.scheduleProvider = scheduleProvider;
  }

  public static SessionRepositoryFactory create(AppModule module,
      Provider<SpeakerRepository> speakerRepositoryProvider,
      Provider<SessionRepository> sessionProvider, Provider<EventRepository> scheduleProvider) {
    return new SessionRepositoryFactory(module, speakerRepositoryProvider, sessionProvider, scheduleProvider);
  }



  @Override
  public SearchResultSource<SpeakerListItemData> get() {
    return provideSessionRepository(module, speakerRepositoryProvider.get(), sessionProvider.get(), scheduleProvider.get());
  }

  /**
   * Static path for callers holding all three values; the arguments keep the speaker, session,
   * schedule order of provideSpeakerViewModelCreator.
   */
  public static SearchResultSource<SpeakerListItemData> provideSessionRepository(AppModule instance,
      SpeakerRepository speaker, SessionRepository session, EventRepository schedule) {
    SearchResultSource<SpeakerListItemData> client = instance.provideSpeakerViewModelCreator(speaker, session, schedule);
    return Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
  }
}
