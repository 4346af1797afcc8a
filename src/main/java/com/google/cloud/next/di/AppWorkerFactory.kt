/*
 * Lets WorkManager build workers with injected dependencies. createWorker resolves the class name
 * to a registered entry and then passes construction to that entry's ChildWorkerFactory.
 */
package com.google.cloud.next.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Provider

class AppWorkerFactory(
    private val workerFactories: Map<Class<out ListenableWorker>, @JvmSuppressWildcards Provider<ChildWorkerFactory>>
) : WorkerFactory() {

  override fun createWorker(
      applicationContext: Context,
      workerClassName: String,
      workerParameters: WorkerParameters
  ): ListenableWorker {

    // First registered worker class that is assignable to the requested class name
    val foundEntry =
        workerFactories.entries.firstOrNull {
          // Matches when the registered class equals the named class or extends it. The name is
          // resolved again for each entry checked, so an unknown name throws
          // ClassNotFoundException unless the map is empty.
          Class.forName(workerClassName).isAssignableFrom(it.key)
        }

    val factoryProvider =
        foundEntry?.value ?: throw IllegalArgumentException(
            "unknown worker class name: $workerClassName")

    // Provider.get runs for every worker created, so how long a child factory lives depends on the
    // scope of its binding.
    return factoryProvider.get().createWorker(applicationContext, workerParameters)
  }
}
