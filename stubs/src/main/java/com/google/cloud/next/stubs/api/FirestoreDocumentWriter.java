// Stands in for: the event server's writes into Cloud Firestore. The EventApiState.DocumentWriter
// that puts each user document the REST stand-in changes (events/{slug}/users/{uid}/schedule|
// bookmarks/{id}) into the Firestore stand-in of the running Application, where the app reads them,
// and reads the event's documents there (a session's time id) as the real server reads its own.
package com.google.cloud.next.stubs.api;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import java.util.Map;

public final class FirestoreDocumentWriter implements EventApiState.DocumentWriter {

    @Override
    public void write(String path, Map<String, Object> fields) {
        DocumentReference document = document(path);
        if (fields == null) {
            document.delete();
        } else {
            document.set(fields);
        }
    }

    @Override
    public Map<String, Object> read(String path) {
        DocumentSnapshot document = document(path).get().getResult();
        return document.exists() ? document.getData() : null;
    }

    private static DocumentReference document(String path) {
        int slash = path.lastIndexOf('/');
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1));
    }
}
