/*
 * Indexes by SessionType ordinal: SESSION yields 1 and OFFICE_HOURS yields 2, while every other
 * constant, ALL included, stays 0.
 */
package com.google.cloud.next.sessions;

/**
 * Ordinal lookup table for switches over {@link SessionRepository.SessionType}.
 */
public final class SessionTypeSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[SessionRepository.SessionType.values().length];

  static {
    $EnumSwitchMapping$0[SessionRepository.SessionType.SESSION.ordinal()] = 1;
    $EnumSwitchMapping$0[SessionRepository.SessionType.OFFICE_HOURS.ordinal()] = 2;
  }
}
