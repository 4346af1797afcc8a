/*
 * Starts the app from SplashActivity against a local EventApiServer and the seed files, then
 * follows up to ten activities the app starts one after another. Each activity is built from the
 * intent the previous one started and run through create, start, postCreate, resume and visible.
 * It is then drawn into a bitmap and saved as a numbered PNG named after the activity and its last
 * visible fragment. The loop ends when nothing new is started within the settle budget, or after
 * ten screens.
 */
package com.google.cloud.next

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.cloud.next.stubs.api.EventApiServer
import com.google.cloud.next.stubs.api.FirestoreDocumentWriter
import com.google.cloud.next.ui.splash.SplashActivity
import com.quadarix.mapssdk.SdkController
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README "Start"): launches SplashActivity with the stand-ins and the seed of stubs/data, follows the
 * activities the app itself starts, saves a PNG of each screen to target/screens/ and prints which activity and
 * fragment it is. `-Dstart.event=<id>` first accepts the terms and selects that event, as onboarding would have.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTour : AppTest() {

  companion object {
    /**
     * Lazy, so the server is created on the first access from the class setup.
     */
    private val server by lazy { EventApiServer() }

    @BeforeClass
    @JvmStatic
    fun startServers() {
      // The seed paths are relative to the working directory, so the test has to run from a module
      // folder that sits beside stubs.
      System.setProperty("firestore.seed", File("../stubs/data/firestore-seed.json").absolutePath)
      System.setProperty(EventApiServer.SEED_PROPERTY, File("../stubs/data/api.json").absolutePath)
      // The value returned by start becomes next.api.base.url, which the app reads for its API
      // base.
      System.setProperty("next.api.base.url", server.start(0))
      server.state().setDocumentWriter(FirestoreDocumentWriter())
      // the venue's data are in the assets (stubs/data/mapsdk): nothing to download
      SdkController.allowToDownloadData(false)
    }

    @AfterClass
    @JvmStatic
    fun stopServers() = server.stop()
  }

  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // Screens from an earlier run are deleted first.
    val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
    var intent: Intent? = Intent(app, SplashActivity::class.java)
    var screen = 0
    // The cap of ten ends the tour even if activities keep starting one another.
    while (intent != null && screen < 10) {
      @Suppress("UNCHECKED_CAST")
      val type = Class.forName(intent.component!!.className) as Class<out Activity>
      val controller = Robolectric.buildActivity(type, intent).create()
      val activity = controller.get()
      val eventId = System.getProperty("start.event")
      // Only the splash is prepared, and only when start.event is set. The preferences are changed
      // between create and start.
      if (activity is SplashActivity && eventId != null) {
        activity.preferencesManager.setTermsOfServiceAccepted()
        activity.preferencesManager.selectedEventId = eventId
      }
      controller.start().postCreate(null).resume().visible()
      // Idling the main looper runs posted work before the first capture; later screens also get
      // settle(3000) to load their data.
      shadowOf(Looper.getMainLooper()).idle()
      if (screen > 0) settle(3000)
      save(activity, ++screen, dir)
      settle(6000) { shadowOf(app).peekNextStartedActivity() != null }
      // nextStartedActivity is null when nothing was started, which ends the loop.
      intent = shadowOf(app).nextStartedActivity
    }
  }

  private fun save(activity: Activity, screen: Int, dir: File) {
    val root = activity.window.decorView
    // A view that was not laid out has a width or height of 0, which Bitmap.createBitmap rejects,
    // so both sizes are raised to at least 1.
    val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1),
        Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val fragment = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
        ?.lastOrNull { it.isVisible }?.javaClass?.simpleName
    // For example, screen 1 showing SplashActivity with no fragment is saved as
    // 01-SplashActivity.png; a visible fragment adds a dash and its simple name.
    val file = File(dir, "%02d-%s%s.png".format(screen, activity.javaClass.simpleName,
        fragment?.let { "-$it" } ?: ""))
    // PNG is lossless, so the quality value of 100 does not change the output.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screen $screen: activity ${activity.javaClass.name}, fragment ${fragment ?: "none"} -> $file")
  }
}
