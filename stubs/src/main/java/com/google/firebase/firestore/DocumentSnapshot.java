/*
 * Stands in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served here): a
 * document's id and fields as read at one moment; a document that does not exist has no fields.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
  private final String path;
  /** The stored fields (never changed in place), or null when the document does not exist. */
  private final Map<String, Object> fields;

  DocumentSnapshot(String path, Map<String, Object> fields) {
    this.path = path;
    this.fields = fields;
  }

  public String getId() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public boolean exists() {
    return fields != null;
  }

  /** A copy of the fields, or null when the document does not exist. */
  @SuppressWarnings("unchecked")
  public Map<String, Object> getData() {
    return fields == null ? null : (Map<String, Object>) Values.copy(fields);
  }

  /** The string in the (dot-separated) field, null when it is missing; another type is an error. */
  public String getString(String field) {
    Object value = fields == null ? null : Values.fieldValue(fields, FieldPath.fromDotted(field));
    if (value == null || value == Values.MISSING) {
      return null;
    }
    if (!(value instanceof String)) {
      throw new RuntimeException("Field '" + field + "' is not a String but " + value.getClass().getName());
    }
    return (String) value;
  }

  /** The fields put into a new valueType object by property name, or null when the document does not exist. */
  public <T> T toObject(Class<T> valueType) {
    return fields == null ? null : Values.toObject(fields, valueType);
  }

  String getPath() {
    return path;
  }

  Map<String, Object> fields() {
    return fields;
  }

  @Override
  public String toString() {
    return "DocumentSnapshot{path=" + path + ", data=" + fields + "}";
  }
}
