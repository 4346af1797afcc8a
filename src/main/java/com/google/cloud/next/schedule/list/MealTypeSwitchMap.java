package com.google.cloud.next.schedule.list;

import com.google.cloud.next.data.sessions.ScheduleItem;

public final class MealTypeSwitchMap {

  // Maps ScheduleItem.Category ordinals to switch case labels.
  public static final int[] $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category = new int[ScheduleItem.Category.values().length];

  static {
    // Labels start at 1 because unset slots stay 0. Any Category not listed here, including ones
    // added later, keeps 0, which matches none of these labels.
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[ScheduleItem.Category.BREAKFAST.ordinal()] = 1;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[ScheduleItem.Category.LUNCH.ordinal()] = 2;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[ScheduleItem.Category.COCKTAIL_HOUR.ordinal()] = 3;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[ScheduleItem.Category.EVENING_EVENT.ordinal()] = 4;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[ScheduleItem.Category.OFFICE_HOURS.ordinal()] = 5;
  }
}
