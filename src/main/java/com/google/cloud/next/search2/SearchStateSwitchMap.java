package com.google.cloud.next.search2;

public final class SearchStateSwitchMap {

  // Maps SearchViewModel.SearchState ordinals to switch case labels.
  public static final int[] $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind = new int[SearchViewModel.SearchState.values().length];

  static {
    // Indexed by ordinal, so reordering SearchViewModel.SearchState keeps working. Labels 1 to 4 must stay in
    // step with the switch that reads this table, and unlisted kinds stay 0.
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchViewModel.SearchState.RESULTS.ordinal()] = 1;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchViewModel.SearchState.HISTORY.ordinal()] = 2;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchViewModel.SearchState.EMPTY.ordinal()] = 3;
    $SwitchMap$com$google$cloud$next$ui$search$SearchState$Kind[SearchViewModel.SearchState.UNINITIALIZED.ordinal()] = 4;
  }
}
