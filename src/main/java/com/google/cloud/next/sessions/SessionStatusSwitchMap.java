package com.google.cloud.next.sessions;

import com.google.cloud.next.schedule.SessionStatus;

/**
 * Ordinal lookup table for switches over {@link SessionStatus}.
 */
public final class SessionStatusSwitchMap {
  /**
   * OPEN maps to 1 and FULL to 2. Every other status stays 0 and takes the default branch.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[SessionStatus.values().length];

  static {
    $EnumSwitchMapping$0[SessionStatus.OPEN.ordinal()] = 1;
    $EnumSwitchMapping$0[SessionStatus.FULL.ordinal()] = 2;
  }
}
