package com.google.cloud.next.sessions

import com.google.cloud.next.result.Failure
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.successfulNonNullValue
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Maybes
import io.reactivex.rxkotlin.addTo

class ScheduleRepositoryImpl ()  {
  private class AddBookmarkSource<T>(
    val owner: ScheduleRepositoryImpl, val sessionId: String, val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        // Casting to SingleEmitter<Any> lets the consumer emit Result values whatever T is, so
        // callers must subscribe with T matching Result<Unit>. The subscription is held by the
        // repository's disposables, not by this Single.
        owner.firestoreDatasource.addBookmark(sessionId).subscribe(AddBookmarkResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
  private class AddBookmarkResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: AddBookmarkSource<*>) : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
    override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
      when (s) {
        is Success -> {
          emitter.onSuccess(Success<Unit>())
        }
        is Failure -> {
          // The original local error is not kept; every local failure becomes a new FirebaseError.
          val e = com.google.cloud.next.result.FirebaseError()
          emitter.onSuccess(Failure(e))
        }
      }

      // The server call starts only after the local result has been emitted, so the caller gets
      // the local bookmark outcome without waiting for the server.
      owner.owner.apiClient.addSessionToBookmarks(owner.sessionId, owner.reportErrors).subscribe(object : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
        override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
          when (s) {
            // Undo the local bookmark when the server call fails
            is Failure -> {
              // This rollback runs fire-and-forget and its own result is ignored, so a failed
              // rollback leaves the local and server state out of step.
              owner.owner.firestoreDatasource.removeBookmark(owner.sessionId).subscribe().addTo(owner.owner.disposables)
            }
          }
        }
      }).addTo(owner.owner.disposables)
    }

  }

  private class RemoveBookmarkSource<T>(
    val owner: ScheduleRepositoryImpl, val sessionId: String, val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        owner.firestoreDatasource.removeBookmark(sessionId).subscribe(RemoveBookmarkResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }
  private class RemoveBookmarkResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: RemoveBookmarkSource<*>) : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
    override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
      when (s) {
        is Success -> {
          emitter.onSuccess(Success<Unit>())
        }
        else -> {
          val e = com.google.cloud.next.result.FirebaseError()
          emitter.onSuccess(Failure(e))
        }
      }
      // As with adding, the caller already has the local result. A server failure below re-adds
      // the bookmark locally.
      owner.owner.apiClient.removeSessionFromBookmarks(owner.sessionId, owner.reportErrors).subscribe(object : Consumer<com.google.cloud.next.result.Result<kotlin.Unit>> {
        override fun accept(s: com.google.cloud.next.result.Result<kotlin.Unit>) {
          when (s) {
            // Restore the local bookmark when the server call fails
            is Failure -> {
              owner.owner.firestoreDatasource.addBookmark(owner.sessionId).subscribe().addTo(owner.owner.disposables)
            }
          }
        }
      }).addTo(owner.owner.disposables)
    }

  }

  private  class CalendarSyncSource<T>(
    val owner: ScheduleRepositoryImpl,
    private val sessionId: String
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        if (!owner.preferencesManager.allowCalendarSync)
          // With calendar sync turned off, this completes with Idle and never fetches the session.
          return emitter.onSuccess(FetchState.Idle as T)
        owner.sessionRepository.fetchSession(sessionId).firstElement().applyIOSchedulers().subscribe(CalendarAddResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  private class CalendarAddResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: CalendarSyncSource<*>) : Consumer< com.google.cloud.next.result.Result<SessionDetail>> {
    override fun accept(s: com.google.cloud.next.result.Result<SessionDetail>) {
      when (s) {
        is Success ->     s.value ?.let { v ->
          val reminderId = owner.owner.calendarManager.addEvent(v)
          // addEvent signals failure with -1; any other id counts as added, and success is
          // reported as Loading.
          if (reminderId != -1L) {
            emitter.onSuccess(FetchState.Loading)
          } else {
            val error = com.google.cloud.next.result.CalendarError()
            emitter.onSuccess(FetchState.FetchFailure(error))
          }
        }
        is Failure ->{
          emitter.onSuccess(FetchState.FetchFailure(s.nextError))
        }
      }
    }

  }
  private class ScheduleSessionSource<T>(
    val owner: ScheduleRepositoryImpl,
    val sessionReservation: SessionReservation,
    val forceAdd: Boolean,
    val sessionIdsForRemoval: List<String>,
    val reportErrors: Boolean
  ) : SingleOnSubscribe<T> {
    override fun subscribe(emitter: SingleEmitter<T>) {
      try {
        if (emitter.isDisposed)
          return
        val sessionMaybe = owner.sessionRepository.fetchSession(sessionReservation.id).successfulNonNullValue().firstElement()
        val userSessionStatusMaybe = owner.fetchUserSessionStatus(sessionReservation.id).firstElement()
        // Each input takes only its first element, and Maybes.zip emits only when both produce a
        // value. If either is empty, the consumer is never called and this Single gets no result
        // here.
        Maybes.zip(sessionMaybe, userSessionStatusMaybe)
          .applyIOSchedulers()
          .subscribe(ScheduleSessionResultConsumer(emitter as SingleEmitter<Any>, this)).addTo(owner.disposables)
      } catch (e: Exception) {
        emitter.onError(e)
      }
    }
  }

  private class ScheduleSessionResultConsumer(private val emitter: SingleEmitter<Any>, private val owner: ScheduleSessionSource<*>) : Consumer<Pair<SessionDetail, ScheduleStatus>> {
    override fun accept(sessionStatusPair: Pair<SessionDetail, ScheduleStatus>) {
      val allowConflict: Boolean = sessionStatusPair.first.allows_schedule_conflicts
      // A pending status with no conflict allowance and no forceAdd does not book. It reports the
      // sessions that overlap instead.
      if (sessionStatusPair.second == ScheduleStatus.Pending && !(allowConflict) && !owner.forceAdd) {
        l.a.a_2.a("UserSessionStatus.Conflict || forceAdd || allowConflict ${owner.forceAdd} $allowConflict ${owner.sessionIdsForRemoval.size}")
        val conflictsObservable = owner.owner.fetchConflictingSessions(owner.sessionReservation.id).applyIOSchedulers()
        conflictsObservable.subscribe(object : Consumer<com.google.cloud.next.result.Result<List<UserSessionData>>> {
          override fun accept(t: com.google.cloud.next.result.Result<List<UserSessionData>>) {
            when (t) {
              is Success -> {
                // Cancelled sessions are dropped so they are not shown as conflicts. A Success
                // here must carry a non-null list.
                val nonCanceledSessions  =    t.value!!
                  .filter { s -> !s.session.isCancelled }
                emitter.onSuccess(BookingResult.Conflict(nonCanceledSessions))
              }
              is Failure -> {
                emitter.onSuccess(BookingResult.Failure(t.nextError))
              }
            }
          }
        }, object : Consumer<Throwable> {
          override fun accept(t: Throwable) {
            emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError(t)))
          }
        }).addTo(owner.owner.disposables)
      } else if (sessionStatusPair.second == ScheduleStatus.Unknown || owner.forceAdd || allowConflict) {
        l.a.a_2.a("UserSessionStatus.Open || forceAdd || allowConflict ${owner.forceAdd} $allowConflict ${owner.sessionIdsForRemoval.size}")
        // The server replaces sessions only when forceAdd is set and the removal list is
        // non-empty. forceAdd with an empty list does a plain add.
        val scheduleObservable = if (owner.forceAdd && owner.sessionIdsForRemoval.isNotEmpty()) {
          owner.owner.apiClient.replaceSessionsWith(sessionStatusPair.first.id, owner.sessionIdsForRemoval, owner.reportErrors)
        } else {
          owner.owner.apiClient.addSessionToSchedule(owner.sessionReservation.id, owner.reportErrors)
        }
        scheduleObservable.applyIOSchedulers()
          .subscribe(object : Consumer<com.google.cloud.next.result.Result<Unit>> {
            override fun accept(t: com.google.cloud.next.result.Result<Unit>) {
              when (t) {
                is Success -> emitter.onSuccess(BookingResult.Success)
                is Failure -> emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError()))
              }
              emitter.onSuccess(BookingResult.Success)
            }
          }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
              emitter.onSuccess(BookingResult.Failure(com.google.cloud.next.result.UnknownError(t)))
            }
          }).addTo(owner.owner.disposables)
        //Handle calendar sync
        for (sessionId in owner.sessionIdsForRemoval) {
          // Calendar removal and addition start at once. They do not wait for the schedule call
          // above, so they run even if booking fails.
          owner.owner.removeSessionFromCalendar(sessionId, true).subscribe().addTo(owner.owner.disposables)
        }
        owner.owner.addSessionToCalendar(sessionStatusPair.first).subscribe().addTo(owner.owner.disposables)
      }
    }
  }
  /**
   * Narrows a session-list result to the requested session type. SessionType.ALL passes the result
   * through unchanged.
   */
  private class EntityTypeFilterHolder (
    private val entityTypes: SessionRepository.SessionType
  ) : Function<Result<List<UserSessionData>>, Result<List<UserSessionData>>> {

    override fun apply(sessionsResult: Result<List<UserSessionData>>): Result<List<UserSessionData>> {
      var result = sessionsResult
      when (entityTypes) {
        SessionRepository.SessionType.ALL -> {
          result
        }
        SessionRepository.SessionType.SESSION -> {
          result = result.mapSuccess(SessionTypeFilter)
        }
        SessionRepository.SessionType.OFFICE_HOURS -> {
          result = result.mapSuccess(OfficeHourTypeFilter)
        }
      }
      return result
    }

    object SessionTypeFilter : Function1<List<UserSessionData>?, List<UserSessionData>> {
      override fun invoke(value: List<UserSessionData>?): List<UserSessionData> {
        // A null list is treated as empty, so the filter returns an empty list rather than
        // failing.
        val userSessions =  value ?: emptyList()
        return  userSessions.filter { userSession ->
            userSession.session.type == com.google.cloud.next.sessions.SessionType.SESSION
        }
      }

    }
    object OfficeHourTypeFilter : Function1<List<UserSessionData>?, List<UserSessionData>> {
      override fun invoke(value: List<UserSessionData>?): List<UserSessionData> {
        val userSessions =  value ?: emptyList()
        return  userSessions.filter { userSession ->
            userSession.session.type == com.google.cloud.next.sessions.SessionType.OFFICE_HOUR
        }
      }

    }
  }

  private class BookmarkContainsMapper (

    private val sessionId: String
  ) : Function<Result<List<String>>, Result<Boolean>> {

    override fun apply(it: Result<List<String>>): Result<Boolean> {
      return when (it) {
        is Success -> {
          // A Success must carry a non-null list. The result is true only when sessionId is in it,
          // and a Failure keeps its error.
          val value = it.value!!
          com.google.cloud.next.result.Success(value.contains(sessionId))
        }
        is Failure -> {
          com.google.cloud.next.result.Failure(it.nextError)
        }
      }
    }
  }
}
