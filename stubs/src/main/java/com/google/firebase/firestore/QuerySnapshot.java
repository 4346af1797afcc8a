/*
 * Stands in for com.google.firebase.firestore.QuerySnapshot (Cloud Firestore, not served here): the results
 * of a query at one moment, in query order, with the changes since the listener's previous snapshot.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library class, this is not Iterable and has no size() or getMetadata(), so a for-each
 * over a snapshot does not compile.
 */
public class QuerySnapshot {
  private final List<DocumentSnapshot> documents;
  private final List<DocumentChange> changes;

  QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes) {
    this.documents = Collections.unmodifiableList(documents);
    this.changes = Collections.unmodifiableList(changes);
  }

  public List<DocumentSnapshot> getDocuments() {
    return documents;
  }

  /** On a listener's first snapshot (and on get()) every document is ADDED. */
  public List<DocumentChange> getDocumentChanges() {
    return changes;
  }

  public boolean isEmpty() {
    return documents.isEmpty();
  }

  public <T> List<T> toObjects(Class<T> clazz) {
    List<T> objects = new ArrayList<>(documents.size());
    for (DocumentSnapshot document : documents) {
      objects.add(document.toObject(clazz));
    }
    return objects;
  }

  @Override
  public String toString() {
    return "QuerySnapshot{" + documents.size() + " documents, changes=" + changes + "}";
  }
}
