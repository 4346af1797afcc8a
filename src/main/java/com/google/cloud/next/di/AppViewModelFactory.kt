/*
 * Resolves ViewModel classes to Dagger providers from a map keyed by class, so the lifecycle
 * ViewModelProvider can build injected view models.
 */
package com.google.cloud.next.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Factory for [ViewModel]s that uses the provided [Map] of creators to instantiate ViewModels.
 */
class AppViewModelFactory(
    private val creators: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // An exact key match wins. Otherwise the first entry whose key is a subclass of modelClass is
    // used, so when several subclasses are registered the map's iteration order decides. With no
    // match it throws.
    val viewModelCreator =
        creators[modelClass]
            ?: creators.asSequence().firstOrNull { modelClass.isAssignableFrom(it.key) }?.value
            ?: throw IllegalArgumentException("unknown model class $modelClass")

    // Any exception from the provider is rethrown wrapped in RuntimeException. The unchecked cast
    // relies on each key being paired with a provider of that class.
    try {
      return viewModelCreator.get() as T
    } catch (e: Exception) {
      throw RuntimeException(e)
    }
  }
}
