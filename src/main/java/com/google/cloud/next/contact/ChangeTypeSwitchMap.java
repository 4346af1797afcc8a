/*
 * Fills two identical tables that translate each DocumentChange.Type ordinal into a case number:
 * ADDED to 1, MODIFIED to 2, REMOVED to 3.
 */
package com.google.cloud.next.contact;

import com.google.firebase.firestore.DocumentChange;

/**
 * Ordinal lookup tables used when switching on {@link DocumentChange.Type}.
 */
public final class ChangeTypeSwitchMap {
  /**
   * Length equals the enum's value count, so an ordinal left unset reads 0, outside the 1 to 3
   * range.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[DocumentChange.Type.values().length];
  public static final int[] $EnumSwitchMapping$1;

  static {
    $EnumSwitchMapping$0[DocumentChange.Type.ADDED.ordinal()] = 1;
    $EnumSwitchMapping$0[DocumentChange.Type.MODIFIED.ordinal()] = 2;
    $EnumSwitchMapping$0[DocumentChange.Type.REMOVED.ordinal()] = 3;
    $EnumSwitchMapping$1 = new int[DocumentChange.Type.values().length];
    $EnumSwitchMapping$1[DocumentChange.Type.ADDED.ordinal()] = 1;
    $EnumSwitchMapping$1[DocumentChange.Type.MODIFIED.ordinal()] = 2;
    $EnumSwitchMapping$1[DocumentChange.Type.REMOVED.ordinal()] = 3;
  }
}
