/*
 * Seeds one signed-in user in local auth, the REST server's state and Firestore, then opens the
 * main screen and checks the Sessions tab against that seed. The Firestore paths use the same uid
 * the server knows, so the booking and the bookmark reach the right rows. Waits are settles
 * conditioned on what the assertions read, because the lists fill after the screen opens.
 */
package com.google.cloud.next

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.security.MessageDigest

/**
 * The Sessions tab shows one tab per event day of the seed, each with that day's sessions in time order, and the
 * signed-in user's seat and bookmark on the rows. A tall screen lets each day's list lay out every row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class AgendaByDayTest : MainScreenTest() {

  @Test
  fun sessionsTabShowsEachDayInTimeOrderWithTheUsersSeatAndBookmark() {
    // This email must equal the one hashed into uid below; otherwise the token, profile and
    // Firestore paths would name a different user.
    FirebaseAuth.getInstance().signInLocal("ada@example.com")
    // the stand-in's uid: the first 28 hex digits of SHA-256 of the email
    val uid = MessageDigest.getInstance("SHA-256").digest("ada@example.com".toByteArray())
        .joinToString("") { "%02x".format(it) }.take(28)
    // the REST stand-in knows the stand-in's token as this user, registered for the event
    server.state().putToken("local:$uid:ada@example.com", uid)
    // The event id next27 matches the events/next27 Firestore path below. The flags mark the user
    // as registered and allowed to reserve sessions.
    server.state().putProfile("next27", uid, JsonObject().apply {
      addProperty("registered", true)
      addProperty("can_reserve_sessions", true)
    })
    val user = "events/next27/users/$uid"
    // The assertions below expect s2 to be the seed's Building reliable data pipelines, shown as
    // Reserved, and s5 to be Practical observability, which is bookmarked. The bookmark document
    // has an empty body, so its presence alone counts.
    FirebaseFirestore.getInstance().collection("$user/schedule").document("r1").set(mapOf("session_id" to "s2", "delete_id" to "r1"))
    FirebaseFirestore.getInstance().collection("$user/bookmarks").document("s5").set(mapOf<String, Any>())

    val primary = openMainScreen()
    primary.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    // agendaDays gives each day as a heading plus session names, so size 4 means the heading and
    // three sessions. Two days of 4 entries each is the whole seed.
    settle(8000) { agendaDays(primary).size == 2 && agendaDays(primary).all { it.size == 4 } }

    val tabs = primary.findViewById<TabLayout>(R.id.tabs)
    assertEquals(listOf("Thursday, April 8", "Friday, April 9"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    // A set, so day order is not checked here (the tabs check it above), but the order within each
    // list is, and that is the time-order check.
    assertEquals(setOf(
        listOf("Thursday, April 8", "Opening keynote", "Building reliable data pipelines", "Securing services at the edge"),
        listOf("Friday, April 9", "Day two keynote", "Practical observability", "Offline-first mobile apps")),
        agendaDays(primary).toSet())
    settle(3000) { row(primary, "Building reliable data pipelines").findViewById<View>(R.id.session_status).isShown }
    assertEquals("Reserved", row(primary, "Building reliable data pipelines").findViewById<TextView>(R.id.session_status).text.toString())
    assertEquals(true, row(primary, "Practical observability").findViewById<View>(R.id.bookmark).isShown)
    // A session with no bookmark document keeps its bookmark view hidden.
    assertEquals(false, row(primary, "Offline-first mobile apps").findViewById<View>(R.id.bookmark).isShown)
  }

  /** The row of the session [name] on the Sessions tab of [primary]. */
  private fun row(primary: PrimaryNavActivity, name: String): View =
      primary.supportFragmentManager.findFragmentByTag("fragment_schedule")!!
          .childFragmentManager.fragments.filterIsInstance<SessionDateFragment>()
          .map { it.requireView().findViewById<RecyclerView>(R.id.sessions) }
          .flatMap { rows -> (0 until rows.childCount).map { rows.getChildAt(it) } }
          .first { it.findViewById<TextView>(R.id.session_name)?.text == name }
}
