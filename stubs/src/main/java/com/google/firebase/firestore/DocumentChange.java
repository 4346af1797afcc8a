/*
 * Stands in for com.google.firebase.firestore.DocumentChange (Cloud Firestore, not served here): one
 * document that entered, changed in or left a query's results since the listener's previous snapshot.
 */
package com.google.firebase.firestore;

public class DocumentChange {
  private final Type type;
  private final DocumentSnapshot document;

  DocumentChange(Type type, DocumentSnapshot document) {
    this.type = type;
    this.document = document;
  }

  public Type getType() {
    return type;
  }

  /** The document as it is now; for REMOVED, as it was last seen in the results. */
  public DocumentSnapshot getDocument() {
    return document;
  }

  @Override
  public String toString() {
    return "DocumentChange(" + type + ", " + document.getId() + ")";
  }

  public enum Type {
    ADDED,
    MODIFIED,
    REMOVED
  }
}
