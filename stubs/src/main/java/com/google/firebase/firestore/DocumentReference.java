/*
 * Stands in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served here): the path
 * of one document in the in-memory store, to read, write, delete or listen to it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
  private final FirebaseFirestore firestore;
  private final String path;

  DocumentReference(FirebaseFirestore firestore, String path) {
    this.firestore = firestore;
    this.path = path;
  }

  public String getId() {
    return path.substring(path.lastIndexOf('/') + 1);
  }

  public String getPath() {
    return path;
  }

  public CollectionReference collection(String collectionPath) {
    return new CollectionReference(firestore, FirebaseFirestore.childPath(path, collectionPath, false));
  }

  public Task<DocumentSnapshot> get() {
    return Tasks.forResult(firestore.read(path));
  }

  /** Replaces the document with data: a map of fields or a model object. */
  public Task<Void> set(Object data) {
    firestore.write(path, Values.encodeDocument(data), false);
    return Tasks.forResult(null);
  }

  public Task<Void> set(Object data, SetOptions options) {
    // Any SetOptions, mergeFields ones too, merges every given field and null replaces, whereas
    // Firestore merges only the listed fields for mergeFields and rejects null options.
    firestore.write(path, Values.encodeDocument(data), options != null);
    return Tasks.forResult(null);
  }

  /** Deleting a document that does not exist succeeds too. */
  public Task<Void> delete() {
    firestore.write(path, null, false);
    return Tasks.forResult(null);
  }

  public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
    return firestore.listen(this, listener);
  }

  @Override
  public String toString() {
    return "DocumentReference(" + path + ")";
  }
}
