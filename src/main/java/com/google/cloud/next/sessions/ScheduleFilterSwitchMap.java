/*
 * Maps SessionType ordinals to case numbers: ALL to 1, SESSION to 2, OFFICE_HOURS to 3. Any other
 * constant stays 0, since new int arrays start zeroed.
 */
package com.google.cloud.next.sessions;

/**
 * Ordinal lookup table for switches over {@link SessionRepository.SessionType}.
 */
public final class ScheduleFilterSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[SessionRepository.SessionType.values().length];

  static {
    $EnumSwitchMapping$0[SessionRepository.SessionType.ALL.ordinal()] = 1;
    $EnumSwitchMapping$0[SessionRepository.SessionType.SESSION.ordinal()] = 2;
    $EnumSwitchMapping$0[SessionRepository.SessionType.OFFICE_HOURS.ordinal()] = 3;
  }
}
