/*
 * Shared base for the screen tests. Its companion starts one REST server for each test class and
 * sets the system properties the app reads when Robolectric creates it. The instance helpers build
 * the main screen in the state onboarding leaves, open drawer items, sign users in, seed Firestore
 * and walk view and fragment trees. The view helpers read only views that exist when they are
 * called, so callers wrap them in settle until the content they expect is there.
 */
package com.google.cloud.next

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.cloud.next.agenda.viewmodel.SessionDateFragment
import com.google.cloud.next.push.NextFirebaseMessagingService
import com.google.cloud.next.stubs.api.EventApiServer
import com.google.cloud.next.stubs.api.EventApiState
import com.google.cloud.next.stubs.api.FirestoreDocumentWriter
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.Date

/**
 * Base of the tests that run the app with the seed of stubs/data (the Firestore seed and the REST stand-in) and
 * start on the main screen of the seeded event, terms accepted and event next27 selected, as after onboarding.
 */
abstract class MainScreenTest : AppTest() {

  companion object {
    /** The REST stand-in of the running test class, started with the seed of stubs/data/api.json. */
    lateinit var server: EventApiServer

    /** Before the app is made (Robolectric makes it before a test's @Before), which reads both properties. */
    @BeforeClass
    @JvmStatic
    fun seed() {
      // The path is relative to the test module's working directory; the property must be set
      // before the app is created, which is why this runs as @BeforeClass.
      System.setProperty("firestore.seed", File("../stubs/data/firestore-seed.json").absolutePath)
      server = EventApiServer(EventApiState.load(File("../stubs/data/api.json").absolutePath))
      // Hands the REST state a FirestoreDocumentWriter.
      server.state().setDocumentWriter(FirestoreDocumentWriter())
      // start's return value becomes the API base URL property, which the app reads when it is
      // created.
      System.setProperty("next.api.base.url", server.start(0))
    }

    @AfterClass
    @JvmStatic
    fun forgetSeed() {
      // Clearing both properties keeps the next test class from starting with this class's seed or
      // a stopped server's URL.
      server.stop()
      listOf("firestore.seed", "next.api.base.url").forEach { System.clearProperty(it) }
    }
  }

  /** The texts of every TextView under [view]. */
  fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
  }

  /** Every view of [type] under [view]. */
  fun <T : View> all(view: View, type: Class<T>): List<T> = when {
    // The cast cannot fail after isInstance. A matching view is not searched further, so all(root,
    // ViewGroup::class.java) returns only root.
    type.isInstance(view) -> listOf(type.cast(view)!!)
    view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it), type) }
    else -> listOf()
  }

  /** Every fragment of [activity], its children included. */
  fun fragments(activity: FragmentActivity): List<Fragment> {
    // Depth first, each fragment before its children, so nested fragments such as a map inside
    // MapFragment are reached.
    fun under(fragment: Fragment): List<Fragment> =
        listOf(fragment) + fragment.childFragmentManager.fragments.flatMap { under(it) }
    return activity.supportFragmentManager.fragments.flatMap { under(it) }
  }

  /** The visible fragment on top of [secondary]'s container. */
  fun top(secondary: SecondaryNavActivity): Fragment? =
      secondary.supportFragmentManager.fragments.lastOrNull { it.isVisible && it.id == R.id.secondary_container }

  /** PrimaryNavActivity, with the preferences onboarding leaves, settled on its first tab. */
  fun openMainScreen(): PrimaryNavActivity {
    // Only created here, so the preferences below are in place before start and resume, when the
    // screen reads them.
    val controller = Robolectric.buildActivity(PrimaryNavActivity::class.java).create()
    controller.get().configStore.apply {
      setTermsOfServiceAccepted()
      selectedEventId = "next27"
    }
    // postCreate(null) stands for a fresh launch with no saved state.
    controller.start().postCreate(null).resume().visible()
    settle(2000)
    return controller.get()
  }

  /** Picks the drawer item [itemId] of [primary] and runs the SecondaryNavActivity it starts. */
  fun openFromDrawer(primary: PrimaryNavActivity, itemId: Int): SecondaryNavActivity {
    // Runs the item's selection handling as a tap would, without opening the drawer.
    primary.findViewById<NavigationView>(R.id.nav_drawer).menu.performIdentifierAction(itemId, 0)
    settle(500)
    // The drawer starts SecondaryNavActivity; Robolectric records the intent, and it is built as a
    // live activity below.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(SecondaryNavActivity::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
  }

  /** Signs [email] in through the auth stand-in; the REST stand-in takes its ID token for the user [uid]. */
  fun signInAs(email: String, uid: String) {
    // The token task's result is read at once, so signInLocal's token must already be there when
    // it returns; putToken then links that token to uid.
    server.state().putToken(FirebaseAuth.getInstance().signInLocal(email).getIdToken(false).result!!.token!!, uid)
  }

  /** The rows of each day list of [primary]'s Sessions tab, in list order: the day's header, then the sessions' names. */
  fun agendaDays(primary: PrimaryNavActivity): List<List<String>> =
      primary.supportFragmentManager.findFragmentByTag("fragment_schedule")?.childFragmentManager?.fragments.orEmpty()
          .filterIsInstance<SessionDateFragment>().mapNotNull { it.view }.map { day ->
            val rows = day.findViewById<RecyclerView>(R.id.sessions)
            (0 until rows.childCount).map { rows.getChildAt(it) }.map {
              (it.findViewById<TextView>(R.id.session_name) ?: it.findViewById(R.id.tv_event_list_header)).text.toString()
            }
          }

  /** The Firestore document at [path]. */
  fun document(path: String) =
      FirebaseFirestore.getInstance().collection(path.substringBeforeLast('/')).document(path.substringAfterLast('/'))

  /** Adds [values] to the "config" map of the event or wave document at [path]. */
  fun setConfig(path: String, vararg values: Pair<String, Any>) {
    // Reads the result at once, so the document must already exist with data; otherwise the !!
    // throws.
    val data = document(path).get().result!!.data!!.toMutableMap()
    @Suppress("UNCHECKED_CAST")
    data["config"] = (data["config"] as Map<String, Any>) + values
    // set writes the whole document back, every other field unchanged.
    document(path).set(data)
  }

  /** Taps the row (the nearest clickable view) that shows [text] under [view]. */
  fun tap(view: View, text: String) {
    // With no view showing text, first() throws NoSuchElementException.
    val found = ArrayList<View>()
    view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    var hit: View? = found.first()
    // Climbs from the first match until a clickable ancestor is found; with text inside a row
    // whose root handles clicks, the row is clicked. A null here means nothing up the tree was
    // clickable, and the !! below throws.
    while (hit != null && !hit.isClickable) hit = hit.parent as? View
    hit!!.performClick()
  }

  /** Opens the Sessions tab of the main screen [root] and taps the row of the session [title] once it shows. */
  fun openSession(root: View, title: String) {
    // Switching to the Sessions tab loads the agenda, so the title is waited for before tap
    // searches for it.
    root.findViewById<View>(R.id.bottom_nav_sessions).performClick()
    settle(8000) { title in texts(root) }
    tap(root, title)
  }

  /** Puts a reservable, open session [id] of the event next27 into Firestore, from [start] to [end]. */
  fun putSession(id: String, name: String, start: Instant, end: Instant, entityType: String = "session") {
    // Writes every field the session screens read, with seat_availability open and can_reserve
    // true so the session counts as reservable. Timestamps are built from the Instants, and the
    // abbreviation and share URL are built from id, so id s9 gives N27-s9.
    FirebaseFirestore.getInstance().collection("events/next27/lang/en/sessions").document(id).set(mapOf(
        "name" to name, "abbreviation" to "N27-$id", "entity_type" to entityType, "session_type" to "Breakout",
        "meeting_type" to "general", "summary" to "$name.", "is_keynote" to false, "is_reservable" to true,
        "appears_in_sessions" to true, "allows_schedule_conflicts" to false, "add_to_calendar" to false,
        "restrict_share" to false, "categories" to listOf(mapOf("label" to "Data", "value" to "data", "type" to "track")),
        "speakers" to listOf<String>(), "location_id" to "HALL-A",
        "permissions" to mapOf("schedule" to listOf<String>(), "view" to listOf<String>()),
        "instance" to mapOf("start_time" to Timestamp(Date.from(start)), "end_time" to Timestamp(Date.from(end)),
            "room" to "Hall A", "building" to "Harbor Hall", "seat_availability" to "open", "time_id" to "$id-t1",
            "share_url" to "https://events.example/next27/sessions/$id",
            "lifecycle" to mapOf("status" to "future", "can_reserve" to true))))
  }

  /** Delivers a data message as Play services would (the messaging library's receiver starts the service), and runs it. */
  fun deliverPush(vararg data: Pair<String, String>) {
    // setPackage makes the implicit RECEIVE broadcast reach only this app's receivers, which is
    // where the messaging library's receiver picks it up.
    val app = RuntimeEnvironment.getApplication()
    app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
        .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).apply { data.forEach { putExtra(it.first, it.second) } })
    // The receiver only asks for the service to start; Robolectric records that start, which is
    // waited for here.
    settle(3000) { shadowOf(app).peekNextStartedService() != null }
    // The recorded service intent is run by hand: create, then one startCommand with flags 0 and
    // startId 1.
    Robolectric.buildService(NextFirebaseMessagingService::class.java, shadowOf(app).nextStartedService).create()
        .startCommand(0, 1)
    settle(1000)
  }

  /** Reserves a seat in session [sessionId] for the REST seed's user-1, through the REST stand-in. */
  fun reserveSeat(sessionId: String) {
    // Joined by plain concatenation, so server.url() must end with a slash.
    val seat = URL(server.url() + "events/next27/sessions/$sessionId/seat/").openConnection() as HttpURLConnection
    seat.requestMethod = "POST"
    // The raw uid goes in as the firebase_token header, which the seeded REST state must accept
    // for user-1.
    seat.setRequestProperty("firebase_token", "user-1")
    assertEquals(200, seat.responseCode)
  }
}
