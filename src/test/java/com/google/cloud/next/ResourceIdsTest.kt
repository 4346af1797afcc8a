/*
 * Checks that the view ids kept in ViewIds match the generated R.id values of both the app and the
 * map library. It also checks that the library's map style raw resource resolves and opens under
 * the app.
 */
package com.google.cloud.next

import com.quadarix.mapssdk.MapStyleRes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest : AppTest() {

  @Test
  fun everyViewIdIsTheGeneratedResourceId() {
    val fields = ViewIds::class.java.fields
    // The field count is pinned, so adding or dropping an id in ViewIds fails here until the
    // number is updated.
    assertEquals(916, fields.size)
    for (field in fields) {
      // getField throws if either R.id class lacks the name, which also fails the test.
      assertEquals(field.name, field.getInt(null), R.id::class.java.getField(field.name).getInt(null))
      assertEquals(field.name, field.getInt(null), com.quadarix.mapssdk.R.id::class.java.getField(field.name).getInt(null))
    }
  }

  @Test
  fun theMapStyleRawIdResolvesUnderTheHost() {
    val context = RuntimeEnvironment.getApplication()
    assertEquals("misdk_map_style", context.resources.getResourceEntryName(MapStyleRes.misdk_map_style))
    context.resources.openRawResource(MapStyleRes.misdk_map_style).use { assertEquals('['.code, it.read()) }
  }
}
