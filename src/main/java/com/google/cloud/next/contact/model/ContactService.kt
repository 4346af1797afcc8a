package com.google.cloud.next.contact.model

import com.google.cloud.next.result.Result
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The user's contacts at the selected event: confirmed contacts, pending requests, the connect key
 * used to read scanned codes, and the contact requests.
 */
interface ContactService {

    /** Emits the key that decrypts the payload of a scanned attendee code. */
    fun fetchConnectKey(): Flowable<Result<String>>

    /** Emits the confirmed contacts each time the list is fetched. */
    fun fetchContacts(): Flowable<Result<List<Contact>>>

    /** Emits the contact requests waiting for the user's answer. */
    fun fetchPendingContacts(): Flowable<Result<List<PendingContact>>>

    /**
     * Sends a contact request to the user with the given [id].
     */
    fun sendContactRequest(id: String, isCounterRequest: Boolean): Single<Result<Unit>>

    /** Removes the contact with the given [id]. */
    fun removeContact(id: String): Single<Result<Unit>>

    /** Accepts the contact request of the user with the given [id]. */
    fun approveContactRequest(id: String): Single<Result<Unit>>

    /** Denies the contact request of the user with the given [id]. */
    fun denyContactRequest(id: String): Single<Result<Unit>>

    /** Fetches the contacts again. */
    fun refreshContacts()

    /** Emits the details of the contact or pending contact with the given [id]. */
    fun fetchContact(id: String): Flowable<Result<ContactDetail?>>
}
