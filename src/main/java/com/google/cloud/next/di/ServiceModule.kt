/*
 * Maps each data interface to one concrete class through `@Binds`, so no factory code is written,
 * and scopes each binding `@Singleton` so every request gets the same instance. Two interfaces
 * named `SessionApi` and two named `ContactService` are bound here, and only the fully qualified
 * return types tell them apart. Workers use a map multibinding: each `ChildWorkerFactory` is filed
 * under its worker class with `WorkerKey`, and `AppWorkerFactory` receives the whole map to choose
 * a factory at run time.
 */
package com.google.cloud.next.di

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.cloud.next.communique.CommuniqueRepository
import com.google.cloud.next.communique.NewsFeedRepositoryImpl
import com.google.cloud.next.contact.FirestoreAppRepository
import com.google.cloud.next.contact.NextRepositoryImpl
import com.google.cloud.next.contact.model.ContactRepository
import com.google.cloud.next.contact.model.ContactService
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.data.event.config.EventRepositoryImpl
import com.google.cloud.next.data.versions.VersionChecker
import com.google.cloud.next.data.versions.VersionCheckerImpl
import com.google.cloud.next.di.content.ExperienceRepository
import com.google.cloud.next.di.content.ExperienceRepositoryImpl
import com.google.cloud.next.di.exhibitor.SponsorApi
import com.google.cloud.next.di.exhibitor.SponsorRepository
import com.google.cloud.next.di.map.QuadaRixLocationRepository
import com.google.cloud.next.di.map.VenueDataSource
import com.google.cloud.next.sessions.ScheduleRepositoryImpl
import com.google.cloud.next.sessions.SessionApi
import com.google.cloud.next.sessions.SessionRepository
import com.google.cloud.next.sessions.SessionRepositoryImpl
import com.google.cloud.next.sessions.SurveyRepository
import com.google.cloud.next.sessions.SurveyRepositoryImpl
import com.google.cloud.next.speakers.SpeakerRepository
import com.google.cloud.next.speakers.SpeakerRepositoryImpl
import com.google.cloud.next.ui.connect.scancode.ContactRequestWorker
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.user.UserRepositoryImpl
import dagger.Binds
import dagger.MapKey
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap
import javax.inject.Provider
import javax.inject.Singleton
import kotlin.reflect.KClass

/**
 * The data half of the graph: every repository interface bound to its implementation, one instance for the whole
 * app (they hold snapshot listeners, the signed-in user and preferences), the app's [AppWorkerFactory] and
 * WorkManager.
 */
@Module
abstract class ServiceModule {

  @Binds
  @Singleton
  abstract fun bindUserRepository(repository: UserRepositoryImpl): UserRepository

  @Binds
  @Singleton
  abstract fun bindEventRepository(repository: EventRepositoryImpl): EventRepository

  @Binds
  @Singleton
  abstract fun bindSessionRepository(repository: SessionRepositoryImpl): SessionRepository

  @Binds
  @Singleton
  abstract fun bindSpeakerRepository(repository: SpeakerRepositoryImpl): SpeakerRepository

  /**
   * Binds to the sessions-package `SessionApi` imported above, not to the contact-package
   * `SessionApi` bound next.
   */
  @Binds
  @Singleton
  abstract fun bindScheduleRepository(repository: ScheduleRepositoryImpl): SessionApi

  /**
   * The fully qualified return type selects the contact package's `SessionApi`, which is a
   * separate binding key from the imported one.
   */
  @Binds
  @Singleton
  abstract fun bindFirestoreDataSource(repository: FirestoreAppRepository): com.google.cloud.next.contact.SessionApi

  /**
   * This is the contact package's `ContactService`, distinct from the imported
   * `contact.model.ContactService` that the next binding provides.
   */
  @Binds
  @Singleton
  abstract fun bindApiClient(repository: NextRepositoryImpl): com.google.cloud.next.contact.ContactService

  /**
   * This imported `ContactService` is the one passed into `ContactRequestWorker` below, and
   * `internal` keeps the binding method visible only inside this Kotlin module.
   */
  @Binds
  @Singleton
  internal abstract fun bindContactService(repository: ContactRepository): ContactService

  @Binds
  @Singleton
  abstract fun bindSponsorApi(repository: SponsorRepository): SponsorApi

  @Binds
  @Singleton
  abstract fun bindExperienceRepository(repository: ExperienceRepositoryImpl): ExperienceRepository

  @Binds
  @Singleton
  abstract fun bindVenueDataSource(repository: QuadaRixLocationRepository): VenueDataSource

  @Binds
  @Singleton
  abstract fun bindSurveyRepository(repository: SurveyRepositoryImpl): SurveyRepository

  @Binds
  @Singleton
  abstract fun bindCommuniqueRepository(repository: NewsFeedRepositoryImpl): CommuniqueRepository

  @Binds
  @Singleton
  abstract fun bindVersionChecker(checker: VersionCheckerImpl): VersionChecker

  /**
   * Keys a [ChildWorkerFactory] by the worker class it builds, for [AppWorkerFactory].
   */
  @MustBeDocumented
  @Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
  @Retention(AnnotationRetention.RUNTIME)
  @MapKey
  annotation class WorkerKey(val value: KClass<out ListenableWorker>)

  companion object {

    /**
     * `Provider<ContactService>` is resolved on each `createWorker` call, not when the map is
     * built, so building the map never creates the service.
     */
    @Provides
    @IntoMap
    @WorkerKey(ContactRequestWorker::class)
    fun provideContactWorkerFactory(contactService: Provider<ContactService>): ChildWorkerFactory =
        object : ContactRequestWorker.ContactWorkerFactory {
          // WorkManager supplies the context and parameters, and only the service comes from the
          // graph.
          override fun createWorker(applicationContext: Context,
              workerParameters: WorkerParameters): ListenableWorker =
              ContactRequestWorker(applicationContext, workerParameters, contactService.get())
        }

    @Provides
    fun provideWorkerFactory(
        workerFactories: Map<Class<out ListenableWorker>, @JvmSuppressWildcards Provider<ChildWorkerFactory>>
    ): AppWorkerFactory = AppWorkerFactory(workerFactories)

    /**
     * WorkManager initialises itself on first use with the configuration [com.google.cloud.next.NextApp] gives.
     */
    @Provides
    fun provideWorkManager(context: Context): WorkManager = WorkManager.getInstance(context)
  }
}
