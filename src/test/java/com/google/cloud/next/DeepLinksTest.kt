/*
 * Unit tests for the DeepLinks parsers, run on Robolectric only so that android.net.Uri works.
 * parse takes the URL's last path segment as the path and its first query value as the parameter.
 * parseLink maps a Link's type to a Path, with the URL as the parameter.
 */
package com.google.cloud.next

import android.app.Application
import android.net.Uri
import com.google.cloud.next.appbar.DeepLinks
import com.google.cloud.next.appbar.DeepLinks.DeepLinkData
import com.google.cloud.next.appbar.DeepLinks.Path
import com.google.cloud.next.config.AppConfig
import com.google.cloud.next.result.Link
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The deep-link parsing rules of appbar/DeepLinks (Uri needs the Android host, the app itself does not run). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepLinksTest {

  @Test
  fun theLastSegmentNamesThePathAndTheFirstQueryValueIsTheParameter() {
    for (path in Path.values()) {
      // toId and fromId must round-trip for every Path, UNKNOWN included.
      val id = Path.toId(path)
      assertEquals(path, Path.fromId(id))
      // The id alone gives a null parameter; with two query pairs the parameter is the first
      // value, "x1", whatever its key.
      assertEquals(DeepLinkData(path, null), DeepLinks.parse(Uri.parse("${AppConfig.HOST_ROOT}/$id")))
      assertEquals(DeepLinkData(path, "x1"),
          DeepLinks.parse(Uri.parse("${AppConfig.HOST_ROOT}/next/next27/$id?speaker=x1&session=x2")))
    }
    // A bare host has no segment and gives null, and an unknown id such as agenda also gives null,
    // not UNKNOWN.
    assertNull(DeepLinks.parse(Uri.parse(AppConfig.HOST_ROOT)))
    assertNull(DeepLinks.parse(Uri.parse("${AppConfig.HOST_ROOT}/next/next27/agenda")))
  }

  @Test
  fun aLinkTypeMapsToItsPathWithTheUrlAsParameter() {
    // Type matching ignores case ("Speaker"); app-screen reads the URL as a path id, with any
    // leading slash dropped and no parameter; an unknown type gives UNKNOWN but keeps the URL; an
    // empty URL stays "".
    val cases = mapOf(
        Link(type = "session", url = "s1") to DeepLinkData(Path.SESSIONS, "s1"),
        Link(type = "Speaker", url = "sp1") to DeepLinkData(Path.SPEAKERS, "sp1"),
        Link(type = "exhibitor", url = "spn1") to DeepLinkData(Path.SPONSORS, "spn1"),
        Link(type = "exhibitor-location", url = "HALL-A") to DeepLinkData(Path.MAP, "HALL-A"),
        Link(type = "schedule", url = "") to DeepLinkData(Path.MY_SCHEDULE, ""),
        Link(type = "contact", url = "user-2") to DeepLinkData(Path.CONNECT_CONTACTS, "user-2"),
        Link(type = "session-survey", url = "s1-t1") to DeepLinkData(Path.SESSION_SURVEY, "s1-t1"),
        Link(type = "app-screen", url = "/faq") to DeepLinkData(Path.FAQ, null),
        Link(type = "app-screen", url = "settings") to DeepLinkData(Path.SETTINGS, null),
        Link(type = "external", url = "https://example.org/a") to DeepLinkData(Path.UNKNOWN, "https://example.org/a"),
        Link(type = "podcast", url = "p1") to DeepLinkData(Path.UNKNOWN, "p1"))
    // The link's toString is the failure message, naming the case that failed.
    for ((link, data) in cases) assertEquals(link.toString(), data, DeepLinks.parseLink(link))
  }
}
