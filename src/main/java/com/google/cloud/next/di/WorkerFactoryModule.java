/*
 * Supplies an AppWorkerFactory to Dagger by handing it a map from ListenableWorker subclasses to
 * providers of ChildWorkerFactory. Each get() fetches the map afresh from its provider and
 * constructs a new AppWorkerFactory, so no instance is cached here. Because the map values are
 * Providers, this class never creates a ChildWorkerFactory itself.
 */
package com.google.cloud.next.di;

import androidx.work.ListenableWorker;
import dagger.internal.Factory;

import java.util.Map;
import javax.inject.Provider;

public final class WorkerFactoryModule implements Factory<AppWorkerFactory> {

  private final Provider<Map<Class<? extends ListenableWorker>, Provider<ChildWorkerFactory>>>
      workerFactoriesProvider;

  public WorkerFactoryModule(
      Provider<Map<Class<? extends ListenableWorker>, Provider<ChildWorkerFactory>>>
          workerFactoriesProvider) {
    this.workerFactoriesProvider = workerFactoriesProvider;
  }

  public static WorkerFactoryModule create(
      Provider<Map<Class<? extends ListenableWorker>, Provider<ChildWorkerFactory>>>
          workerFactoriesProvider) {
    return new WorkerFactoryModule(workerFactoriesProvider);
  }

  @Override
  public AppWorkerFactory get() {
    return new AppWorkerFactory(workerFactoriesProvider.get());
  }

}
