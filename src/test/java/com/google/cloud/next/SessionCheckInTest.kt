/*
 * Opens the session check-in screen from the drawer as a signed-in attendee, then checks the name
 * label and that the badge image decodes, through readQrCode, to the user's uid.
 */
package com.google.cloud.next

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.google.cloud.next.checkin.SessionCheckInFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The drawer's Session check-in shows the signed-in attendee's name and her badge code (her uid). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionCheckInTest : ConnectTest() {

  @Test
  fun checkInShowsTheBadgeCode() {
    val checkIn = openFromDrawer(openMainScreenAsAda(), R.id.nav_session_check_in)
    // Looked up afresh on each call because the fragment and its view may not exist yet while the
    // badge is loading.
    fun view() = fragments(checkIn).filterIsInstance<SessionCheckInFragment>().singleOrNull()?.view
    val badge = loaded { (view()?.findViewById<ImageView>(R.id.badge_in_code)?.drawable as? BitmapDrawable)?.bitmap }

    assertEquals("Ada Lovelace", view()!!.findViewById<TextView>(R.id.user_name).text.toString())
    assertEquals("user-1", readQrCode(badge))
  }
}
