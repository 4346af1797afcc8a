/*
 * Reads the attendee's QR code from the My code tab and opens it by hand, to check what the code
 * carries. The bitmap is taken from the MyCodeFragment's ImageView once loaded allows it, decoded
 * to text, and parsed into a QrCodePayload. Its data field is Base64 of a 16-byte IV followed by
 * AES-CBC ciphertext, and the plaintext is JSON that must hold user-1's uid and name.
 */
package com.google.cloud.next

import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.ImageView
import com.google.cloud.next.appbar.SearchBaseActivity
import com.google.cloud.next.injection.messaging.MyCodeFragment
import com.google.cloud.next.ui.connect.scancode.QrCodePayload
import com.google.gson.Gson
import com.google.gson.JsonParser
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Connect's My code tab shows the signed-in attendee's QR code: read back with ZXing and opened with the key of
 * Firestore keys/connect, it names her.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyCodeTest : ConnectTest() {

  @Test
  fun myCodeShowsTheAttendeesCode() {
    val primary = openMainScreenAsAda()
    val addContact = openAddContact(primary)
    // The add-contact screen is a SearchBaseActivity, whose tab layout holds the two tabs.
    val tabs = (addContact as SearchBaseActivity).tabLayout
    settle(3000) { tabs.tabCount == 2 }
    // Index 1 is the second tab, My code.
    tabs.getTabAt(1)!!.select()
    val text = readQrCode(loaded { qrImage(addContact) })
    val data = Base64.decode(Gson().fromJson(text, QrCodePayload::class.java).data, Base64.DEFAULT)
    val cipher = Cipher.getInstance("AES/CBC/NoPadding")
    // The first 16 bytes of the decoded data are the IV.
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec("next27-connect-k".toByteArray(), "AES"), IvParameterSpec(data, 0, 16))
    // The ciphertext is the rest after the IV; with NoPadding nothing is removed on decrypt, so
    // trim drops surrounding whitespace before the JSON is parsed.
    val payload = JsonParser.parseString(String(cipher.doFinal(data, 16, data.size - 16)).trim()).asJsonObject
    assertEquals("user-1", payload["uid"].asString)
    assertEquals("Ada Lovelace", payload["name"].asString)
  }

  /**
   * Null until the fragment exists, has a view, and its image is a BitmapDrawable.
   */
  private fun qrImage(activity: androidx.fragment.app.FragmentActivity) =
      (fragments(activity).filterIsInstance<MyCodeFragment>().singleOrNull()?.view
          ?.findViewById<ImageView>(R.id.qr_code)?.drawable as? BitmapDrawable)?.bitmap
}
