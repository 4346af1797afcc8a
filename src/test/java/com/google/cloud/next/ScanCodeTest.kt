/*
 * Exercises the Scan code tab for user-1 by pushing made-up camera frames into the scanner.
 * openScanCode grants the camera, registers a back camera, opens the tab and fires the preview
 * surface's creation. offered writes a QR image into an NV21 frame, delivers it through the opened
 * Camera's preview callback and returns the dialog the app shows. The timeout test swaps the
 * server for a silent socket on the same port, so the request lands in a WorkManager queue that
 * the test runs itself.
 */
package com.google.cloud.next

import android.Manifest
import android.content.DialogInterface
import android.hardware.Camera
import android.view.SurfaceView
import androidx.appcompat.app.AlertDialog
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.Processor
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.google.cloud.next.ui.connect.scancode.BarcodeScanFragment
import com.google.cloud.next.ui.connect.scancode.CameraSource
import com.google.cloud.next.ui.connect.scancode.CameraSourcePreview
import com.google.cloud.next.stubs.api.EventApiState
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog

/**
 * Connect's Scan code tab, signed in as Ada: the camera's frame holds Alan's code (the image his profile links to);
 * confirming sends him a contact request, which connects them (the seed has his request to her waiting). When the request times out it is queued in WorkManager, and the queued
 * work sends it once the server answers again. A code is offered only when it is large enough and opens with the
 * connect key (Firestore keys/connect).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanCodeTest : ConnectTest() {

  /** WorkManager as its test support sets it up: an in-memory queue that runs work only when the test starts it. */
  private val workManager by lazy {
    val app = RuntimeEnvironment.getApplication()
    val executor = SynchronousExecutor()
    val configuration = Configuration.Builder().setExecutor(executor)
        .setWorkerFactory((app as Configuration.Provider).workManagerConfiguration.workerFactory).build()
    val tasks = WorkManagerTaskExecutor(executor)
    val database = WorkDatabase.create(app, executor, true)
    // setDelegate makes WorkManagerImpl.getInstance return this instance, so work the app enqueues
    // lands here.
    WorkManagerImpl(app, configuration, tasks, database, listOf(), Processor(app, configuration, tasks, database, listOf()))
        .also { WorkManagerImpl.setDelegate(it) }
  }

  /**
   * The key the codes must be made with to be offered; a code made with another key gets the
   * Invalid code dialog.
   */
  private val KEY = "next27-connect-k"

  @After
  fun dropWorkManager() {
    // Clears the delegate so a later test doesn't reach this test's queue.
    WorkManagerImpl.setDelegate(null)
  }

  @Test
  fun scanningACodeSendsAContactRequest() {
    showAndConfirm(openScanCode(), alansCode())
    settle(5000) { connections("user-1").isNotEmpty() }
    assertEquals(listOf("user-2"), connections("user-1"))
  }

  @Test
  fun aRequestThatTimesOutIsSentByTheQueuedWork() {
    // Touches the lazy queue so it is installed before the app can enqueue anything.
    workManager
    val scanner = openScanCode()
    val code = alansCode()
    // The port is kept so the silent socket and the restarted server both sit at the address the
    // app uses.
    val port = URL(server.url()).port
    server.stop()
    // A server that takes the connection and never answers: the app's read times out.
    ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")).use {
      showAndConfirm(scanner, code)
      // The long wait covers the app's read timeout, which must pass before it queues the request.
      settle(20000) { work().isNotEmpty() }
    }
    assertEquals(WorkInfo.State.ENQUEUED, work().single().state)
    assertEquals(listOf<String>(), connections("user-1"))

    server.start(port)
    // Queued work runs only when the test starts it, on the synchronous executor.
    workManager.startWork(work().single().id.toString())
    settle(5000) { work().single().state == WorkInfo.State.SUCCEEDED }
    assertEquals(WorkInfo.State.SUCCEEDED, work().single().state)
    assertEquals(listOf("user-2"), connections("user-1"))
  }

  @Test
  fun onlyALargeCodeUnderTheConnectKeyIsOffered() {
    val scanner = openScanCode()
    val alan = JsonObject().apply { addProperty("uid", "user-2"); addProperty("name", "Alan Turing") }
    // A 150-pixel code is not offered at all, nor is a plain-text code, so offered returns null
    // for both.
    assertEquals(null, offered(scanner, code(EventApiState.networkingCode(KEY, alan), 150)))
    assertEquals(null, offered(scanner, code("Alan Turing", 300)))

    val invalid = offered(scanner, code(EventApiState.networkingCode("another-conn-key", alan), 300))!!
    assertTrue(texts(invalid.window!!.decorView).contains("Invalid code"))
    invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // another app's code: JSON without the encrypted data
    val other = offered(scanner, code("{\"event\":\"next27\"}", 300))!!
    assertTrue(texts(other.window!!.decorView).contains("Invalid code"))
    other.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    val offer = offered(scanner, code(EventApiState.networkingCode(KEY, alan), 300))!!
    assertTrue(texts(offer.window!!.decorView).contains("Alan Turing"))
    offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
    settle(2000)
    assertEquals(listOf<String>(), connections("user-1"))
  }

  /**
   * The app queues the request as unique work named by the target's user id.
   */
  private fun work() = workManager.getWorkInfosForUniqueWork("user-2").get()

  /** Alan's networking code, as the URL of his profile serves it. */
  private fun alansCode() = ImageIO.read(URL(server.url() + "events/next27/qrcodes/user-2/networking/"))

  /** Ada, signed in with the camera allowed, opens Scan code; its preview surface comes up. */
  private fun openScanCode(): BarcodeScanFragment {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    val scan = openAddContact(openMainScreenAsAda())
    val fragment = fragments(scan).filterIsInstance<BarcodeScanFragment>().single()
    val surface = fragment.requireView().findViewById<CameraSourcePreview>(R.id.camera_preview).getChildAt(0) as SurfaceView
    // Robolectric never creates the surface itself, so surfaceCreated is fired by hand to let the
    // preview go on.
    shadowOf(surface).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(surface.holder) }
    return fragment
  }

  /** The camera's next frame shows [code]; Ada confirms the request the app then offers. */
  private fun showAndConfirm(fragment: BarcodeScanFragment, code: BufferedImage) {
    offered(fragment, code)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
  }

  /** The dialog the app opens when the camera's next frame shows [code], if any. */
  private fun offered(fragment: BarcodeScanFragment, code: BufferedImage): AlertDialog? {
    // The dialog shown before this frame, so an older dialog isn't taken for the answer. null
    // comes back when no new dialog shows within 3 s.
    val before = ShadowDialog.getLatestDialog()
    val camera = camera(fragment)
    val size = camera.parameters.previewSize
    shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height))
    settle(3000) { ShadowDialog.getLatestDialog().let { it != before && it?.isShowing == true } }
    return ShadowDialog.getLatestDialog().takeIf { it != before } as AlertDialog?
  }

  /** [text] as a QR code of [size] pixels square, drawn with ZXing. */
  private fun code(text: String, size: Int): BufferedImage {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    return BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY).apply {
      for (y in 0 until size) for (x in 0 until size) setRGB(x, y, if (matrix[x, y]) 0xff000000.toInt() else -1)
    }
  }

  /** The device the fragment's camera source opened. */
  private fun camera(fragment: BarcodeScanFragment): Camera {
    // Reads private fields by name, so renaming cameraSource or camera breaks this helper.
    val source = BarcodeScanFragment::class.java.getDeclaredField("cameraSource").apply { isAccessible = true }.get(fragment)
    return CameraSource::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(source) as Camera
  }

  /** An NV21 preview frame of [width] x [height], white, with [code] in its middle. */
  private fun frame(code: BufferedImage, width: Int, height: Int): ByteArray {
    // NV21 holds width*height luma bytes, then half as many interleaved chroma bytes. Luma 255
    // (byte -1) is white and chroma 128 (byte -128) is colourless. For 640 x 480 that is 307200 +
    // 153600 = 460800 bytes.
    val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) -1 else -128 }
    // Centres the code: in a 640 x 480 frame a 300-pixel code gets left 170 and top 90. The code
    // must fit inside the frame.
    val left = (width - code.width) / 2
    val top = (height - code.height) / 2
    for (y in 0 until code.height) for (x in 0 until code.width) {
      // Writes only the luma plane; the low byte of each grey pixel is its level, 0 for black and
      // 255 for white.
      frame[(top + y) * width + left + x] = (code.getRGB(x, y) and 0xff).toByte()
    }
    return frame
  }
}
