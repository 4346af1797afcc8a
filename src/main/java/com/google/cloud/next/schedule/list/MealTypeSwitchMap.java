package com.google.cloud.next.schedule.list;

import com.google.cloud.next.sessions.SessionDetail;

public final class MealTypeSwitchMap {

  // Maps SessionDetail.SessionSubtype ordinals to switch case labels.
  public static final int[] $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category = new int[SessionDetail.SessionSubtype.values().length];

  static {
    // Labels start at 1 because unset slots stay 0. Any SessionSubtype not listed here, including ones
    // added later, keeps 0, which matches none of these labels.
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[SessionDetail.SessionSubtype.BREAKFAST.ordinal()] = 1;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[SessionDetail.SessionSubtype.LUNCH.ordinal()] = 2;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[SessionDetail.SessionSubtype.COCKTAIL_HOUR.ordinal()] = 3;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[SessionDetail.SessionSubtype.EVENING_EVENT.ordinal()] = 4;
    $SwitchMap$com$google$cloud$next$data$sessions$ScheduleItem$Category[SessionDetail.SessionSubtype.OFFICE_HOURS.ordinal()] = 5;
  }
}
