/*
 * Base class for the Connect tests. @Before restarts EventApiServer on the port the app already
 * uses, with fresh seed data, so writes from earlier tests are gone. openMainScreenAsAda ties the
 * signed-in user's ID token to user-1 on that server. The other helpers open the Connect screens
 * in order: contacts, then add-contact. They also read images and QR codes, and the server's
 * stored JSON.
 */
package com.google.cloud.next

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.google.cloud.next.contacts.list.ContactListFragment
import com.google.cloud.next.ui.common.primary.PrimaryNavActivity
import com.google.cloud.next.ui.common.secondary.SecondaryNavActivity
import com.google.cloud.next.stubs.api.EventApiServer
import com.google.cloud.next.stubs.api.EventApiState
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the Connect tests: the seed's attendee Ada (user-1 of stubs/data/api.json) signed in through the auth
 * stand-in, whose token the REST stand-in takes for user-1.
 */
abstract class ConnectTest : MainScreenTest() {

  /** A REST stand-in with the seed's state for each test, where the app was told it is. */
  @Before
  fun restartServer() {
    // The old server's port is kept, because the app is configured with that address; a new server
    // must listen on the same port.
    val port = URL(server.url()).port
    server.stop()
    // The path is relative to the working directory, which must be the module directory, since the
    // seed sits one level up under stubs.
    MainScreenTest.server = EventApiServer(EventApiState.load(File("../stubs/data/api.json").absolutePath))
    server.start(port)
  }

  /** The main screen with Ada signed in, once the app has her profile. */
  fun openMainScreenAsAda(): PrimaryNavActivity {
    val user = FirebaseAuth.getInstance().signInLocal("ada@example.com")
    // The ID token of the local sign-in is registered with the server as user-1, so the app's
    // requests with that token act as user-1.
    server.state().putToken(user.getIdToken(false).result!!.token!!, "user-1")
    val primary = openMainScreen()
    // The test waits until the app's config store holds user data marked registered, since the
    // Connect screens depend on it.
    settle(5000) { primary.configStore.getUserData()?.isRegistered == true }
    return primary
  }

  /** Connect from the drawer of [primary], its onboarding done: the Contacts tabs. */
  fun openContacts(primary: PrimaryNavActivity): SecondaryNavActivity {
    // Marking onboarding complete first makes Connect open the Contacts tabs directly instead of
    // the terms page.
    primary.configStore.setConnectOnboardingCompleted()
    val contacts = openFromDrawer(primary, R.id.nav_connect)
    settle(3000) { fragments(contacts).any { it is ContactListFragment } }
    return contacts
  }

  /** The Contacts screen's connect button: the Scan code / My code tabs. */
  fun openAddContact(primary: PrimaryNavActivity): SecondaryNavActivity {
    val contacts = openContacts(primary)
    settle(3000) { contacts.findViewById<View>(R.id.fab).isShown }
    contacts.findViewById<View>(R.id.fab).performClick()
    // The button starts a new activity; it is built from the recorded intent, after a check that
    // the intent names the add-contact screen.
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals("fragment_add_contact", intent.getStringExtra("initial_fragment"))
    return Robolectric.buildActivity(SecondaryNavActivity::class.java, intent).setup().get()
  }

  /** [image] once Picasso has shown it: its dispatcher batches results on the clock that the main looper runs. */
  fun loaded(image: () -> Bitmap?): Bitmap {
    // Each poll also moves the looper clock on by 250 ms, so Picasso's batched results are
    // delivered; if the image is still null after 5 s, the !! fails the test.
    settle(5000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); image() != null }
    return image()!!
  }

  /**
   * The text of the QR code in [bitmap], read with ZXing as the pure code the server serves (its finder-pattern search
   * misses about one random code in 150).
   */
  fun readQrCode(bitmap: Bitmap): String {
    val pixels = IntArray(bitmap.width * bitmap.height)
    // Reads the pixels row by row as ARGB ints, with the bitmap's width as the stride, which is
    // the layout RGBLuminanceSource expects.
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
        mapOf(DecodeHintType.PURE_BARCODE to true)).text
  }

  /** [uid]'s connections in the REST stand-in. */
  fun connections(uid: String) = stored("connections", uid)

  /** The ids under [uid] in [what] (connections, pending) of next27 in the REST stand-in. */
  fun stored(what: String, uid: String): List<String> =
      JsonParser.parseString(server.state().toJson()).asJsonObject.getAsJsonObject("events")
          .getAsJsonObject("next27").getAsJsonObject(what)?.getAsJsonObject(uid)?.keySet()?.toList() ?: listOf()
}
