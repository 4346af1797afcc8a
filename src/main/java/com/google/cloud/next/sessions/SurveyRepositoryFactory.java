/*
 * Builds a SurveyRepositoryImpl from a SessionApi source and a contact service. get resolves both
 * providers at call time, SessionApi first, and passes them to the static builder, which callers
 * already holding both can use directly.
 */
package com.google.cloud.next.sessions;

import javax.inject.Provider;
import dagger.internal.Factory;
import com.google.cloud.next.contact.ContactService;
import com.google.cloud.next.contact.SessionApi;

public final class SurveyRepositoryFactory implements Factory<SurveyRepositoryImpl> {
  private final Provider<SessionApi> firestoreDatasourceProvider;

  private final Provider<ContactService> apiClientProvider;

  /**
   * Unlike the contact, event and schedule factories, this one takes SessionApi before the contact
   * service; the distinct types mean a swap fails to compile.
   */
  public SurveyRepositoryFactory(Provider<SessionApi> firestoreDatasourceProvider,
      Provider<ContactService> apiClientProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public SurveyRepositoryImpl get() {
    return newSurveyRepositoryImpl(firestoreDatasourceProvider.get(), apiClientProvider.get());
  }

  public static SurveyRepositoryFactory create(
      Provider<SessionApi> firestoreDatasourceProvider,
      Provider<ContactService> apiClientProvider) {
    return new SurveyRepositoryFactory(firestoreDatasourceProvider, apiClientProvider);
  }

  public static SurveyRepositoryImpl newSurveyRepositoryImpl(SessionApi firestoreDatasource,
      ContactService apiClient) {
    return new SurveyRepositoryImpl(firestoreDatasource, apiClient);
  }
}
