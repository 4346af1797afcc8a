/*
 * Translates SearchHistoryAdapter.ViewType values into small switch labels through a table indexed
 * by each constant's ordinal.
 */
package com.google.cloud.next.search2;

public final class ContentTypeSwitchMap {

  // Maps SearchHistoryAdapter.ViewType ordinals to switch case labels.
  public static final int[] $SwitchMap$com$google$cloud$next$ui$search$SearchAdapter$ViewType = new int[SearchHistoryAdapter.ViewType.values().length];

  static {
    // Labels start at 1, and any ViewType other than HEADER and HISTORY stays 0.
    $SwitchMap$com$google$cloud$next$ui$search$SearchAdapter$ViewType[SearchHistoryAdapter.ViewType.HEADER.ordinal()] = 1;
    $SwitchMap$com$google$cloud$next$ui$search$SearchAdapter$ViewType[SearchHistoryAdapter.ViewType.HISTORY.ordinal()] = 2;
  }
}
