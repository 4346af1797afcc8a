package com.google.cloud.next.contact.model

import com.google.cloud.next.contact.ContactService as ContactApiClient
import com.google.cloud.next.contact.SessionApi
import com.google.cloud.next.result.Result
import com.google.cloud.next.result.Success
import com.google.cloud.next.user.AuthState
import com.google.cloud.next.user.UserRepository
import com.google.cloud.next.util.applyIOSchedulers
import com.google.cloud.next.util.toFlowableLatest
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import javax.inject.Inject

internal class ContactRepository @Inject constructor(
  private val apiClient: ContactApiClient,
  firestoreDatasource: SessionApi,
  userRepository: UserRepository
) : ContactService {
  /**
   * Provides the application a single central API for querying the users contacts.
   *
   * This repository handles buffering up the entire contact list, checking for new contact lists
   * every 5 minutes, and publishing changes to the in an stream the application
   * can query.
   */

  private val disposables = CompositeDisposable()

  /**
   * fetchConnectKey is called once at construction, and every caller of fetchConnectKey() receives
   * this same Flowable instance.
   */
  private val connectKey: Flowable<Result<String>> = firestoreDatasource.fetchConnectKey()
  private val _contacts: BehaviorSubject<Result<List<Contact>>> = BehaviorSubject.create()
  /**
   * Callers only get the Flowable view, so nothing outside this class can push values into the
   * subject.
   */
  private val contacts: Flowable<Result<List<Contact>>> = _contacts.toFlowableLatest()
  private val _pendingContacts: BehaviorSubject<Result<List<PendingContact>>> = BehaviorSubject.create()
  private val pendingContacts: Flowable<Result<List<PendingContact>>> = _pendingContacts.toFlowableLatest()

  /**
   * combineLatest emits nothing until every source has emitted once, so the default Unit lets the
   * first tick and auth state start a fetch without a manual refresh.
   */
  private val _forceRefresh: BehaviorSubject<Unit> = BehaviorSubject.createDefault(Unit)

  init {
    // The initial delay is 0, so the first tick comes at once, then one every 5 minutes.
    val pollTimer = Flowable.interval(0, 5, TimeUnit.MINUTES)
      .observeOn(Schedulers.io())
    val forceRefreshTimer = _forceRefresh
      .toFlowableLatest()
      .observeOn(Schedulers.io())
    val userAuthStateChanges = userRepository.userAuthStateFlowable
      .map(RegisteredFilter)
      .distinctUntilChanged()
      .observeOn(Schedulers.io())

    // Any of: the timer, the user auth state changes, or a force refresh
    // will trigger the contacts update flow.
    val contactsUpdateTrigger: Flowable<Boolean> = Flowable.combineLatest(pollTimer, forceRefreshTimer, userAuthStateChanges, ContactsCombiner())
    // When trigger, ask for the contacts from the server if its currently safe
    val contactsRequester = contactsUpdateTrigger.switchMapSingle(object: Function<Boolean, Single<Result<ContactsResponse>>> {
      // ContactsCombiner has already dropped the tick and refresh values, so this only sees the
      // latest registration state.
      override fun apply(shouldRequestContacts: Boolean): Single<Result<ContactsResponse>> {
        return if (shouldRequestContacts) {
          apiClient.fetchContacts()
        } else {
          // If we don't have a user registered, don't request. Send back a successful but empty
          // result to reset the contacts
          Single.just(Success(ContactsResponse()))
        }
      }
    })

    val contactListFlowable = contactsRequester
      .applyIOSchedulers()
      .subscribe(object: Consumer<Result<ContactsResponse>> {
        override fun accept(result: Result<ContactsResponse>) {
          // Both lists come from the same response, so confirmed and pending always reflect one
          // fetch.
          _contacts.onNext(result.mapSuccess(ConnectionsMapper))
          _pendingContacts.onNext(result.mapSuccess(PendingMapper))
        }
      })

    contactListFlowable.addTo(disposables)
  }

  override fun fetchConnectKey(): Flowable<Result<String>> = connectKey

  override fun fetchContacts(): Flowable<Result<List<Contact>>> = contacts

  override fun fetchPendingContacts(): Flowable<Result<List<PendingContact>>> = pendingContacts

  override fun sendContactRequest(id: String, pending: Boolean): Single<Result<Unit>> {
    // Send the request for the API. The list is not refreshed here
    return apiClient.sendContactRequest(id, pending)
  }

  override fun removeContact(id: String): Single<Result<Unit>> {
    // Attempt to remove the contact. If success, refresh the list
    return apiClient.removeContact(id).doOnSuccess(object: Consumer<Result<Unit>> {
      override fun accept(result: Result<Unit>) {
        // Only a Success reaches _forceRefresh; a failed removal triggers nothing here.
        when (result) {
          is Success -> _forceRefresh.onNext(Unit)
          else -> {}
        }
      }
    })
  }

  override fun approveContactRequest(id: String): Single<Result<Unit>> = apiClient.acceptContactRequest(id)
    .doOnSuccess(object: Consumer<Result<Unit>> {
      override fun accept(result: Result<Unit>) {
        // As with removeContact, only a Success reaches _forceRefresh.
        when (result) {
          is Success -> _forceRefresh.onNext(Unit)
          else -> {}
        }
      }
    })

  override fun denyContactRequest(id: String): Single<Result<Unit>> = apiClient.denyContactReuest(id)
    .doOnSuccess(object: Consumer<Result<Unit>> {
      override fun accept(result: Result<Unit>) {
        // As with removeContact, only a Success reaches _forceRefresh.
        when (result) {
          is Success -> _forceRefresh.onNext(Unit)
          else -> {}
        }
      }
    })

  /**
   * Force the contacts list to refresh.
   */
  override fun refreshContacts() {
    _forceRefresh.onNext(Unit)
  }

  /**
   * Provide the full details of a contact.
   *
   * This function merges the contacts and pending contacts streams into a single update stream for
   * a specific contact.
   */
  override fun fetchContact (id: String): Flowable<Result<ContactDetail?>> {
    // A failed Result becomes an empty list here, so fetchContact reports Success(null) rather
    // than the error.
    val confirmed = contacts.map(ConnectionsExtractor)
    val pending = pendingContacts.map(PendingExtractor)
    return Flowable.combineLatest(confirmed, pending, ContactDetailFinder(id))
  }

  /////// Associated single-use objects that make the rx more readable ///////////////////////////////////

  private class ContactsCombiner: Function3<Long, Unit, Boolean, Boolean> {
    override fun apply(tick: Long, refresh: Unit, isRegistered: Boolean): Boolean {
      // Tick and refresh only serve as triggers; their values are ignored and only the
      // registration state is passed on.
      return isRegistered
    }
  }

  private object RegisteredFilter : Function<AuthState, Boolean> {
    override fun apply(it: AuthState) = it.isRegistered
  }

  private object ConnectionsMapper : (ContactsResponse?) -> List<Contact> {
    /**
     * A null response yields an empty list instead of null.
     */
    override fun invoke(response: ContactsResponse?): List<Contact> = response?.connections ?: listOf()
  }

  private object PendingMapper : (ContactsResponse?) -> List<PendingContact> {
    override fun invoke(response: ContactsResponse?): List<PendingContact> {
      return response?.pending ?: listOf()
    }
  }

  /////// Associated Contact/Pending Contact Contact detail extractors //////////////////////////////

  private class ContactDetailFinder constructor(private val id: String) : BiFunction<List<Contact>, List<PendingContact>, Result<ContactDetail?>> {
    override fun apply(contacts: List<Contact>, pendingContacts: List<PendingContact>): Result<ContactDetail?> {
      // A confirmed contact wins over a pending one with the same uid; if neither list holds the
      // id, the result is Success(null), not an error.
      val detail = contacts.find {
        it.uid == id
      }?.mapDataToContactDetail() ?: pendingContacts.find {
        it.uid == id
      }?.mapToContactDetail()

      return Success(detail)
    }
  }

  private object ConnectionsExtractor : Function<Result<List<Contact>>, List<Contact>> {
    override fun apply(result: Result<List<Contact>>): List<Contact> {
      return (result as? Success)?.value?.let {
        it
      } ?: listOf()
    }
  }

  private object PendingExtractor : Function<Result<List<PendingContact>>, List<PendingContact>> {
    override fun apply(result: Result<List<PendingContact>>): List<PendingContact> {
      return (result as? Success)?.value?.let {
        it
      } ?: listOf()
    }
  }

}
