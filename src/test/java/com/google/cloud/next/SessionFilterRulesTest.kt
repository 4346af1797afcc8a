/*
 * Tests SessionFilter.filter directly on three sessions built in memory, each with theme and
 * session-type categories and one of them bookmarked. names() runs the filter over all three in a
 * fixed order and returns the kept names, so the assertions also check that input order is
 * preserved.
 */
package com.google.cloud.next

import com.google.cloud.next.filter.FilterData
import com.google.cloud.next.filter.FilterType
import com.google.cloud.next.filter2.SessionFilter
import com.google.cloud.next.schedule.SessionDetailData
import com.google.cloud.next.schedule.SessionState
import com.google.cloud.next.schedule.UserSessionData
import com.google.cloud.next.sessions.ScheduleStatus
import com.google.cloud.next.ui.model.ContentCategoryData
import org.junit.Assert.assertEquals
import org.junit.Test

/** The session filter's rules: one value of a group is enough, every chosen group must match, show-only narrows. */
class SessionFilterRulesTest {

  /**
   * The category value fills both of ContentCategoryData's first two fields; schedule status,
   * state and the other fields are fixed, and only bookmarked varies.
   */
  private fun session(name: String, vararg categories: Pair<FilterType, String>, bookmarked: Boolean = false) =
      UserSessionData(SessionDetailData(sessionId = name, name = name,
          categories = categories.map { (type, value) -> ContentCategoryData(value, value, type) }),
          ScheduleStatus.Unknown, "", SessionState(), listOf(), bookmarked)

  /**
   * The chosen value fills both leading fields, as in session(), so a filter and a category built
   * from the same string carry the same values.
   */
  private fun filter(type: FilterType, value: String) = FilterData(value, value, type, products = null, subcategories = null)

  private val pipelines = session("pipelines", FilterType.THEME to "data", FilterType.SESSION_TYPE to "breakout")
  private val edge = session("edge", FilterType.THEME to "security", FilterType.SESSION_TYPE to "breakout", bookmarked = true)
  private val keynote = session("keynote", FilterType.SESSION_TYPE to "keynote")
  private val all = listOf(pipelines, edge, keynote)

  /**
   * A new SessionFilter per call, so no choice carries over between assertions.
   */
  private fun names(filters: List<FilterData>) = SessionFilter().filter(all, filters).map { it.session.name }

  @Test
  fun oneChosenValueOfAGroupIsEnough() {
    assertEquals(listOf("edge"), names(listOf(filter(FilterType.THEME, "security"))))
    // Two themes in one group widen the result: data keeps pipelines, security keeps edge, and
    // both come back in input order.
    assertEquals(listOf("pipelines", "edge"),
        names(listOf(filter(FilterType.THEME, "data"), filter(FilterType.THEME, "security"))))
  }

  @Test
  fun everyChosenGroupMustMatch() {
    assertEquals(listOf("edge"), names(listOf(filter(FilterType.THEME, "security"), filter(FilterType.SESSION_TYPE, "breakout"))))
    // Theme data matches only pipelines and type keynote only keynote; no session has both, so the
    // result is empty.
    assertEquals(listOf<String>(), names(listOf(filter(FilterType.THEME, "data"), filter(FilterType.SESSION_TYPE, "keynote"))))
  }

  @Test
  fun noChoiceKeepsEverySessionAndShowOnlyBookmarkedNarrows() {
    assertEquals(listOf("pipelines", "edge", "keynote"), names(listOf()))
    assertEquals(listOf("edge"), names(listOf(filter(FilterType.SHOW_ONLY, "show-only-bookmarked-sessions"))))
    // Show-only combines with a group like any other: edge is the only bookmarked session but its
    // theme is security, so nothing is left.
    assertEquals(listOf<String>(), names(listOf(
        filter(FilterType.SHOW_ONLY, "show-only-bookmarked-sessions"), filter(FilterType.THEME, "data"))))
  }
}
