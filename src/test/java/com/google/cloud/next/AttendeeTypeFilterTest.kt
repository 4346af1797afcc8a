/*
 * Checks AuthState's attendeeTypeConfigs, which reads the event from the static
 * EventRepository.currentEvent. Because that field is global, @Before sets an event with the
 * configs attendee and speaker, and @After clears it so other tests do not see it.
 */
package com.google.cloud.next

import com.google.cloud.next.content.AttendeeTypeData
import com.google.cloud.next.content.UserData
import com.google.cloud.next.data.event.config.EventRepository
import com.google.cloud.next.event.AttendeeTypeConfigData
import com.google.cloud.next.event.EventData
import com.google.cloud.next.user.AuthState
import com.google.common.base.Optional
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The attendee types a user's news feed (and badges) are filtered by: the current event's attendee type configs
 * whose id is one of the signed-in user's types; a googler has them all, a guest none.
 */
class AttendeeTypeFilterTest {

  /**
   * Only the id matters to these tests; the short name is its first three letters, for example
   * "spe" for "speaker".
   */
  private fun config(id: String) = AttendeeTypeConfigData(id, id.take(3), false, null, id, 1)

  private fun user(vararg types: String) =
      AuthState.Authenticated(UserData(attendeeTypes = types.map { AttendeeTypeData(value = it) }), true)

  @Before
  fun selectEvent() {
    EventRepository.currentEvent = Optional.of(EventData(attendeeTypeConfigs = listOf(config("attendee"),
        config("speaker"))))
  }

  @After
  fun forgetEvent() {
    EventRepository.currentEvent = Optional.absent()
  }

  @Test
  fun aUserHasTheEventsConfigsOfTheirTypes() {
    // The type "press" has no config and "general" matches none, so unknown types are dropped
    // rather than causing a failure.
    assertEquals(listOf("speaker"), user("speaker", "press").attendeeTypeConfigs.map { it.id })
    assertEquals(listOf<String>(), user("general").attendeeTypeConfigs.map { it.id })
  }

  @Test
  fun aGooglerHasEveryConfig() {
    // No config has the id "googler", yet a googler gets every config, in the event's order.
    assertEquals(listOf("attendee", "speaker"), user("googler").attendeeTypeConfigs.map { it.id })
  }

  @Test
  fun guestsHaveNone() {
    assertEquals(listOf<AttendeeTypeConfigData>(), AuthState.Guest.attendeeTypeConfigs)
  }
}
