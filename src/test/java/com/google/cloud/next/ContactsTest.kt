/*
 * Tests Connect's contacts against EventApiServer. Other users' actions are sent straight to its
 * HTTP API with attendee() before the app opens. The app's list, detail and pending screens are
 * then driven. Results are checked both in the visible rows and in the connections and pending
 * data the server stores, read through ConnectTest's helpers.
 */
package com.google.cloud.next

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.connect.contacts.PendingContactsFragment
import com.google.cloud.next.contactdetail.ContactDetailFragment
import com.google.cloud.next.contacts.list.ContactListFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Connect's contacts, signed in as Ada (the seed has Alan's request to her waiting): Grace, who accepted her request,
 * is in her contacts, and can be removed from her detail; pending requests are accepted and denied.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsTest : ConnectTest() {

  @Test
  fun anAcceptedRequestIsAContactThatCanBeRemoved() {
    // Adds user-3, then has user-1 send a request that user-3 accepts, so user-1 and user-3 are
    // already connected when the app opens.
    grace()
    attendee("user-1", "send", "user-3")
    attendee("user-3", "accept", "user-1")
    val contacts = openContacts(openMainScreenAsAda())
    // A lambda, so each read finds the list fragment's view as it is at that moment.
    val list = screen<ContactListFragment>(contacts)
    settle(5000) { row(list(), "Grace Hopper") != null }
    row(list(), "Grace Hopper")!!.performClick()
    settle(3000) { fragments(contacts).any { it is ContactDetailFragment && it.isResumed } }
    val detail = fragments(contacts).single { it is ContactDetailFragment }
    // The test waits for the contact's company text, so the detail is loaded before remove is
    // clicked.
    settle(3000) { texts(detail.requireView()).contains("Navy") }

    detail.requireView().findViewById<View>(R.id.remove_button).performClick()
    // Remove asks for confirmation first; the positive button of the latest dialog carries out the
    // removal.
    settle(1000) { ShadowDialog.getLatestDialog()?.isShowing == true }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // The wait needs both the stored connection gone and the detail fragment removed, so the list
    // check below runs on the list again.
    settle(5000) { connections("user-1").isEmpty() && !detail.isAdded }
    assertEquals(listOf<String>(), connections("user-1"))
    // Removal clears the connection on both sides, not only for user-1.
    assertEquals(listOf<String>(), connections("user-3"))
    settle(5000) { row(list(), "Grace Hopper") == null }
    assertEquals(null, row(list(), "Grace Hopper"))
  }

  @Test
  fun pendingRequestsAreAcceptedOrDenied() {
    grace()
    attendee("user-3", "send", "user-1")
    val contacts = openContacts(openMainScreenAsAda())
    (contacts as SearchBaseActivity).tabLayout.getTabAt(1)!!.select()
    val pending = screen<PendingContactsFragment>(contacts)
    // Two requests are pending: the seed's from user-2 and the one user-3 sent here.
    settle(5000) { row(pending(), "Alan Turing") != null && row(pending(), "Grace Hopper") != null }

    row(pending(), "Alan Turing")!!.findViewById<View>(R.id.confirm_button).performClick()
    // The test waits for the accept to be stored before denying, so the two requests do not
    // overlap.
    settle(5000) { connections("user-1").isNotEmpty() }
    row(pending(), "Grace Hopper")!!.findViewById<View>(R.id.cancel_button).performClick()
    settle(5000) { row(pending(), "Alan Turing") == null && row(pending(), "Grace Hopper") == null }

    // Only user-2 becomes a contact; the denied request adds nothing and leaves nothing pending
    // for user-1.
    assertEquals(listOf("user-2"), connections("user-1"))
    assertEquals(listOf<String>(), stored("pending", "user-1"))
    assertTrue(row(pending(), "Alan Turing") == null && row(pending(), "Grace Hopper") == null)
  }

  /** A third attendee, Grace (user-3). */
  private fun grace() = server.state().putProfile("next27", "user-3", JsonParser.parseString(
      """{"name": "Grace Hopper", "company": "Navy", "registered": true, "share_preferences": {"company": true}}""")
      .asJsonObject)

  /** The fragment of type [F] in [activity], found anew each time (the list is rebuilt as the tabs change). */
  private inline fun <reified F> screen(activity: FragmentActivity): () -> View? =
      { fragments(activity).filterIsInstance<F>().singleOrNull()?.let { (it as androidx.fragment.app.Fragment).view } }

  /** The row of [list] that names [name]. */
  private fun row(list: View?, name: String): View? {
    // A null list or one without contact_list gives null; only rows attached to the RecyclerView
    // are searched, so rows that are off screen are not found.
    val rows = list?.findViewById<RecyclerView>(R.id.contact_list) ?: return null
    return (0 until rows.childCount).map { rows.getChildAt(it) }
        .firstOrNull { it.findViewById<TextView>(R.id.contact_name).text.toString() == name }
  }

  /** Another attendee's app: [uid] sends networking/[action] about [other] to the REST stand-in. */
  private fun attendee(uid: String, action: String, other: String) {
    // Posts JSON with event next27 and user other to networking/<action>/, with uid itself in the
    // firebase_token header as the acting user.
    val connection = URL(server.url() + "networking/$action/").openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doOutput = true
    connection.setRequestProperty("firebase_token", uid)
    connection.outputStream.use {
      it.write(JsonObject().apply { addProperty("event", "next27"); addProperty("user", other) }.toString().toByteArray())
    }
    // Any status other than 200 fails the test at this point, before the app is opened.
    assertEquals(200, connection.responseCode)
  }
}
