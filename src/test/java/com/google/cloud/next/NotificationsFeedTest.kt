/*
 * Tests the Notifications tab for user-1. The test opens the main screen, switches to the second
 * tab once it exists and taps the unread notification m1. It then polls both Firestore and the row
 * until the read flag is stored and the dot is hidden.
 */
package com.google.cloud.next

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Signed in, the Feeds tab has a Notifications tab listing the seed's notifications for the user; opening an unread
 * one marks it read in the store, and its unread dot goes.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsFeedTest : MainScreenTest() {

  @Test
  fun openingANotificationMarksItRead() {
    signInAs("ada@example.com", "user-1")
    val primary = openMainScreen()
    val tabs = primary.findViewById<TabLayout>(R.id.tabs)
    // The Notifications tab shows only for a signed-in user, so a count of 2 is the signal to go
    // on.
    settle(8000) { tabs.tabCount == 2 }
    tabs.getTabAt(1)!!.select()
    val root = primary.window.decorView
    settle(8000) { "Your session moved" in texts(root) }
    assertTrue(texts(root).containsAll(listOf("Your session moved", "Badge pickup is open")))

    val list = all(root, RecyclerView::class.java).first { "Your session moved" in texts(it) }
    // Looks the row up again on each call, since the list may rebind its rows once the item is
    // marked read.
    val row = { (0 until list.childCount).map { list.getChildAt(it) }.first { "Your session moved" in texts(it) } }
    assertEquals(View.VISIBLE, row().findViewById<View>(R.id.iv_notification_dot).visibility)
    row().performClick()
    val stored = FirebaseFirestore.getInstance().collection("events/next27/users/user-1/notifications").document("m1")
    settle(5000) { stored.get().result?.data?.get("read") == true && row().findViewById<View>(R.id.iv_notification_dot).visibility != View.VISIBLE }
    assertEquals(true, stored.get().result?.data?.get("read"))
    assertTrue(row().findViewById<View>(R.id.iv_notification_dot).visibility != View.VISIBLE)
  }
}
