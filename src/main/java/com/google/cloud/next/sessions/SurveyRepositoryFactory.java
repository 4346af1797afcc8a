package com.google.cloud.next.sessions;

import com.google.cloud.next.data.source.ContactService;
import com.google.cloud.next.data.source.SessionApi;

/**
 * Every get builds a new SurveyRepositoryImpl. Here SessionApi comes before ContactService, the
 * reverse of ContactRepositoryFactory.
 */
public final class SurveyRepositoryFactory implements d.d.c_2<SurveyRepositoryImpl> {
  private final f.a.a_2<SessionApi> firestoreDatasourceProvider;

  private final f.a.a_2<ContactService> apiClientProvider;

  public SurveyRepositoryFactory(f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<ContactService> apiClientProvider) {
    this.firestoreDatasourceProvider = firestoreDatasourceProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public SurveyRepositoryImpl get() {
    return newSurveyRepositoryImpl(firestoreDatasourceProvider.get(), apiClientProvider.get());
  }

  public static SurveyRepositoryFactory create(
      f.a.a_2<SessionApi> firestoreDatasourceProvider,
      f.a.a_2<ContactService> apiClientProvider) {
    return new SurveyRepositoryFactory(firestoreDatasourceProvider, apiClientProvider);
  }

  /**
   * This static path builds from instances the caller already holds. The argument order must stay
   * SessionApi first, then ContactService.
   */
  public static SurveyRepositoryImpl newSurveyRepositoryImpl(SessionApi firestoreDatasource,
      ContactService apiClient) {
    return new SurveyRepositoryImpl(firestoreDatasource, apiClient);
  }
}
