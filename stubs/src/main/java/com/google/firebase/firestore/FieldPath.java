/*
 * Stands in for com.google.firebase.firestore.FieldPath (Cloud Firestore, not served here): a path to a
 * field, nested maps included, for queries. A field name given as a string is split at its dots.
 */
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * equals and hashCode aren't overridden, so paths with the same names are not equal here, unlike
 * Firestore's FieldPath.
 */
public final class FieldPath {
  private final List<String> segments;

  private FieldPath(List<String> segments) {
    this.segments = segments;
  }

  public static FieldPath of(String... fieldNames) {
    if (fieldNames.length == 0) {
      throw new IllegalArgumentException("A field path needs at least one field name");
    }
    for (String name : fieldNames) {
      if (name == null || name.isEmpty()) {
        throw new IllegalArgumentException("Invalid field name in path: " + Arrays.toString(fieldNames));
      }
    }
    return new FieldPath(Collections.unmodifiableList(Arrays.asList(fieldNames.clone())));
  }

  /** "a.b" is field b of the map in field a. */
  static FieldPath fromDotted(String path) {
    return of(path.split("\\.", -1));
  }

  List<String> segments() {
    return segments;
  }

  @Override
  public String toString() {
    return String.join(".", segments);
  }
}
