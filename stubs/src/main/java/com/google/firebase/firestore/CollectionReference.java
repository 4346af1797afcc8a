/*
 * Stands in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served here): the
 * path of a collection in the in-memory store; as a Query it matches all of the collection's documents.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.security.SecureRandom;

public class CollectionReference extends Query {
  private static final String ID_CHARACTERS =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();

  CollectionReference(FirebaseFirestore firestore, String path) {
    super(firestore, path);
  }

  public String getPath() {
    return collectionPath();
  }

  public DocumentReference document(String documentPath) {
    return new DocumentReference(firestore(), FirebaseFirestore.childPath(getPath(), documentPath, true));
  }

  /** A new document with a generated 20-character id. */
  public DocumentReference document() {
    StringBuilder id = new StringBuilder(20);
    for (int i = 0; i < 20; i++) {
      id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
    }
    return document(id.toString());
  }

  /** Writes data (a map of fields or a model object) as a new document with a generated id. */
  public Task<DocumentReference> add(Object data) {
    DocumentReference reference = document();
    reference.set(data);
    // The task is finished at once because the write is already in the store; the Firestore client
    // finishes it only when the server accepts the write.
    return Tasks.forResult(reference);
  }

  @Override
  public String toString() {
    return "CollectionReference(" + getPath() + ")";
  }
}
