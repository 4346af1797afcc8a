/*
 * Re-exports two R.styleable arrays as static fields; each field holds the same array object, not
 * a copy.
 */
package com.google.cloud.next;

/**
 * The styleable attribute arrays the project's custom views read, as R.styleable holds them.
 */
public final class StyleableIds {
  private StyleableIds() {
  }

  public static final int[] AttendeeTypeCollectionView = R.styleable.AttendeeTypeCollectionView;
  public static final int[] ProfileField = R.styleable.ProfileField;
}
