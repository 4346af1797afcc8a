/*
 * Declares the root Dagger graph that injects NextApp from the listed modules. Its Singleton scope
 * lets singleton-scoped bindings in those modules exist once per built component.
 */
package com.google.cloud.next.di

import com.google.cloud.next.NextApp
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

/**
 * [AppComponent] is the root object graph for the application.
 */
@Singleton
@Component(
    modules = [
        AppModule::class,
        AndroidSupportInjectionModule::class,
        AppUiModule::class,
        ServiceModule::class])
interface AppComponent : AndroidInjector<NextApp> {

  /**
   * Inheriting the AndroidInjector builder binds the NextApp instance into the graph, which is how
   * AppModule can take NextApp as a parameter.
   */
  @Component.Builder
  abstract class Builder : AndroidInjector.Builder<NextApp>()
}
