package com.google.cloud.next.search2;

public final class SearchStateSwitchMap {

  // Maps SearchState.Kind ordinals to switch case labels.
  public static final int[] $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind = new int[SearchState.Kind.values().length];

  static {
    // Indexed by ordinal, so reordering SearchState.Kind keeps working. Labels 1 to 4 must stay in
    // step with the switch that reads this table, and unlisted kinds stay 0.
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchState.Kind.RESULTS.ordinal()] = 1;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchState.Kind.HISTORY.ordinal()] = 2;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchState.Kind.EMPTY.ordinal()] = 3;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchState.Kind.UNINITIALIZED.ordinal()] = 4;
  }
}
