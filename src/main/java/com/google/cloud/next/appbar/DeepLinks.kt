/*
 * Turns app deep links into a Path plus an optional parameter. Link records are classified by
 * their type string into a LinkType, mapped to a Path and rebuilt as a relative URI of the form
 * /path-id?id=url. That URI goes to parse, which reads the last path segment back into a Path and
 * takes the first query value as the parameter. A path id is the enum name lowercased with hyphens
 * for underscores, so fromId and toId must stay inverse.
 */
package com.google.cloud.next.appbar

import android.net.Uri
import com.google.cloud.next.result.Link

class DeepLinks {
  enum class Path {
    ABOUT_APP,
    AUTHENTICATE,
    CONNECT_ADD_CONNECTION,
    CONNECT_CONTACTS,
    EXPERIENCES,
    FAQ,
    MAP,
    MY_SCHEDULE,
    NEWS_FEED,
    NOTIFICATIONS_FEED,
    OFFICE_HOURS,
    OPEN_SOURCE_LIBRARIES,
    PROFILE,
    PURCHASE,
    SESSION_CHECKIN,
    SESSIONS,
    SESSION_SURVEY,
    SETTINGS,
    SPEAKERS,
    SPONSORS,
    UNKNOWN;

    companion object PathConverter {
      /**
       * "my-schedule" becomes MY_SCHEDULE; an id matching no constant makes enumValueOf throw
       * IllegalArgumentException, which parse catches.
       */
      fun fromId(id: String): Path = enumValueOf(id.replace("-", "_").uppercase())

      fun toId(path: Path): String = path.name.replace("_", "-").lowercase()
    }
  }

  enum class LinkType {
    APP_SCREEN,
    CONTACT,
    MAP,
    MY_SCHEDULE,
    NEWS_FEED,
    OFFICE_HOURS,
    PURCHASE,
    SESSION,
    SPEAKER,
    SPONSOR,
    SESSION_CHECKIN,
    SESSION_SURVEY,
    EXTERNAL,
    UNKNOWN;

    companion object LinkTypeConverter {
      /**
       * Matching ignores case and accepts several aliases per type, e.g. "Exhibitors" gives
       * SPONSOR; any unlisted string gives UNKNOWN instead of throwing.
       */
      fun fromType(type: String): LinkType =
        when (type.lowercase()) {
          "app-screen" -> APP_SCREEN
          Path.toId(Path.MAP),
          "location",
          "maps",
          "exhibitor-location" -> MAP
          Path.toId(Path.MY_SCHEDULE),
          "schedule" -> MY_SCHEDULE
          Path.toId(Path.NEWS_FEED) -> NEWS_FEED
          Path.toId(Path.OFFICE_HOURS) -> OFFICE_HOURS
          Path.toId(Path.PURCHASE) -> PURCHASE
          Path.toId(Path.SESSIONS),
          "session" -> SESSION
          Path.toId(Path.SPEAKERS),
          "speaker" -> SPEAKER
          Path.toId(Path.SPONSORS),
          "sponsor",
          "exhibitors",
          "exhibitor" -> SPONSOR
          Path.toId(Path.SESSION_CHECKIN) -> SESSION_CHECKIN
          "session-survey" -> SESSION_SURVEY
          "external" -> EXTERNAL
          "contact" -> CONTACT
          else -> UNKNOWN
        }

      /**
       * APP_SCREEN, EXTERNAL and UNKNOWN have no screen of their own, so they map to Path.UNKNOWN.
       */
      fun toPath(linkType: LinkType): Path =
        when (linkType) {
          APP_SCREEN -> Path.UNKNOWN
          CONTACT -> Path.CONNECT_CONTACTS
          MAP -> Path.MAP
          MY_SCHEDULE -> Path.MY_SCHEDULE
          NEWS_FEED -> Path.NEWS_FEED
          OFFICE_HOURS -> Path.OFFICE_HOURS
          PURCHASE -> Path.PURCHASE
          SESSION -> Path.SESSIONS
          SPEAKER -> Path.SPEAKERS
          SPONSOR -> Path.SPONSORS
          SESSION_CHECKIN -> Path.SESSION_CHECKIN
          SESSION_SURVEY -> Path.SESSION_SURVEY
          EXTERNAL -> Path.UNKNOWN
          UNKNOWN -> Path.UNKNOWN
        }
    }
  }

  data class DeepLinkData(val path: Path, val parameter: String?)

  companion object UriParser {
    /**
     * Uses whichever query parameter comes first, whatever its name, so "?id=42" yields "42"; with
     * no query it returns null.
     */
    private fun getFirstQueryValue(uri: Uri): String? =
      if (uri.queryParameterNames.isEmpty()) null
      else uri.getQueryParameter(uri.queryParameterNames.elementAt(0))

    fun parse(uri: Uri): DeepLinkData? {
      // A URI with no path segment yields null before any enum lookup.
      if (uri.lastPathSegment.isNullOrEmpty()) return null
      try {
        val path = Path.fromId(uri.lastPathSegment!!)
        return DeepLinkData(path, getFirstQueryValue(uri))
      } catch (e: IndexOutOfBoundsException) {
        timber.log.Timber.d("Path segment index out of bounds\n$e")
        return null
      } catch (e: IllegalArgumentException) {
        timber.log.Timber.d("Invalid path: ${uri.lastPathSegment}\n$e")
        return null
      }
    }

    fun parseLink(link: Link): DeepLinkData? {
      val linkType = LinkType.fromType(link.type)
      // External links skip URI building and carry their raw url as the parameter.
      if (linkType == LinkType.EXTERNAL) return DeepLinkData(Path.UNKNOWN, link.url)
      val uriPath =
        if (linkType == LinkType.APP_SCREEN) link.url
        else "${Path.toId(LinkType.toPath(linkType))}?id=${link.url}"
      // Prefix a slash when the link url does not start with one
      val uri = Uri.parse(if (link.url.startsWith("/")) uriPath else "/$uriPath")
      return parse(uri)
    }
  }
}
