/*
 * Holds two tables indexed by ShareLength ordinal, both filled the same way: SHORT becomes 1 and
 * DEFAULT becomes 2. Any other constant stays at 0, the value a new int array starts with.
 */
package com.google.cloud.next.result;

/**
 * Ordinal lookup tables for switches over {@link ShareData.ShareLength}.
 */
public final class ShortDefaultSwitchMap {
  public static final int[] $EnumSwitchMapping$0 = new int[ShareData.ShareLength.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[ShareData.ShareLength.SHORT.ordinal()] = 1;
    $EnumSwitchMapping$0[ShareData.ShareLength.DEFAULT.ordinal()] = 2;
    $EnumSwitchMapping$1 = new int[ShareData.ShareLength.values().length];
    $EnumSwitchMapping$1[ShareData.ShareLength.SHORT.ordinal()] = 1;
    $EnumSwitchMapping$1[ShareData.ShareLength.DEFAULT.ordinal()] = 2;
  }
}
