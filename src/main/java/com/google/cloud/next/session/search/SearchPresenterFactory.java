/*
 * Creates SessionSearchViewModelImpl objects by resolving four providers, for alerts, user data, a
 * UserSessionData search source and analytics, each time get() is called. The factory stores only
 * providers and keeps no view model, so every call returns a new instance.
 */
package com.google.cloud.next.session.search;

import com.google.cloud.next.analytics.AnalyticsTracker;
import com.google.cloud.next.search3.SearchResultSource;
import com.google.cloud.next.user.UserRepository;
import com.google.cloud.next.ui.alert.AlertViewModel;
import com.google.cloud.next.schedule.UserSessionData;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Factory for SessionSearchViewModelImpl. It uses the same UserSessionData search source type as
 * MapPresenterFactory but takes UserRepository instead of SessionApi.
 */
public final class SearchPresenterFactory implements Factory<SessionSearchViewModelImpl> {

  private final Provider<AlertViewModel> repository;

  private final Provider<UserRepository> userSession;

  /**
   * Typed with UserSessionData, so only a search source producing that item type can be bound
   * here. A source of another element type would not compile.
   */
  private final Provider<SearchResultSource<UserSessionData>> listStore;

  private final Provider<AnalyticsTracker> analytics;

  public SearchPresenterFactory(Provider<AlertViewModel> repository, Provider<UserRepository> userSession, Provider<SearchResultSource<UserSessionData>> listStore, Provider<AnalyticsTracker> analytics) {  this.repository = repository;  this.userSession = userSession;  this.listStore = listStore;  this.analytics = analytics;}

  /**
   * Same as the constructor. Null providers are not rejected here and fail only when get()
   * dereferences them.
   */
  public static SearchPresenterFactory create(Provider<AlertViewModel> repository, Provider<UserRepository> userSession, Provider<SearchResultSource<UserSessionData>> listStore, Provider<AnalyticsTracker> analytics) {  return new SearchPresenterFactory(repository, userSession, listStore, analytics);}

  @Override public SessionSearchViewModelImpl get() {  SessionSearchViewModelImpl instance = new SessionSearchViewModelImpl(repository.get(), userSession.get(), listStore.get(), analytics.get());  return instance;}

}
