package com.google.cloud.next

import com.squareup.picasso.Picasso
import org.junit.After

/**
 * Base of the tests that run the app: Robolectric makes a new NextApp for every test in one JVM, and NextApp sets the
 * Picasso singleton, which can be set once a process. Forget it after each test.
 */
abstract class AppTest {

  @After
  fun forgetPicassoSingleton() {
    Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
  }
}
