/*
 * Stands in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served here): a small
 * working in-memory document store. Documents live under slash-separated paths (collection/document/...);
 * writes apply at once and snapshot listeners get the current data when added and again after every write
 * that changes their document or query results, delivered on the main looper as the real client does.
 *
 * Starting data: the system property "firestore.seed" names a JSON file ("classpath:name" for a resource),
 * read when the store is made. The file is one JSON object: keys are document paths, values the document's
 * fields; {"$timestamp": "2026-04-09T09:00:00Z"} (an ISO-8601 instant) is a Timestamp, whole numbers are
 * Longs, other numbers Doubles. There is one store per running Application (each Robolectric test gets a
 * fresh one from the seed); tests add documents with set() and add().
 */
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.google.firebase.Timestamp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
  private static final String SEED_PROPERTY = "firestore.seed";
  private static final String CLASSPATH_PREFIX = "classpath:";

  private static FirebaseFirestore instance;
  private static WeakReference<Application> instanceApplication = new WeakReference<>(null);

  /** Document path to fields. A stored map is never changed in place: every write puts a new one. */
  private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
  private final List<Listener> listeners = new ArrayList<>();
  private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

  private FirebaseFirestore() {}

  /** The store of the running Application, made (and seeded) on the first call. */
  public static synchronized FirebaseFirestore getInstance() {
    Application application = ActivityThread.currentApplication();
    if (instance == null || instanceApplication.get() != application) {
      FirebaseFirestore store = new FirebaseFirestore();
      store.loadSeed(System.getProperty(SEED_PROPERTY));
      instance = store;
      instanceApplication = new WeakReference<>(application);
    }
    return instance;
  }

  public CollectionReference collection(String collectionPath) {
    return new CollectionReference(this, childPath("", collectionPath, false));
  }

  public FirebaseFirestoreSettings getFirestoreSettings() {
    return settings;
  }

  public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    // The settings are only kept for getFirestoreSettings, change nothing and may be set at any
    // time; Firestore throws IllegalStateException once the instance has been used.
    this.settings = settings;
  }

  /** parent + "/" + child, checked to name a document (even number of segments) or a collection (odd). */
  static String childPath(String parent, String child, boolean document) {
    if (child == null || child.isEmpty()) {
      throw new IllegalArgumentException("Empty path under '" + parent + "'");
    }
    String path = parent.isEmpty() ? child : parent + "/" + child;
    String[] segments = path.split("/", -1);
    for (String segment : segments) {
      if (segment.isEmpty()) {
        throw new IllegalArgumentException("Invalid path (empty segment): '" + path + "'");
      }
    }
    if ((segments.length % 2 == 0) != document) {
      throw new IllegalArgumentException("'" + path + "' is not a " + (document ? "document" : "collection")
          + " path: documents have an even number of segments, collections an odd number");
    }
    return path;
  }

  // Store

  synchronized DocumentSnapshot read(String documentPath) {
    return new DocumentSnapshot(documentPath, documents.get(documentPath));
  }

  synchronized QuerySnapshot read(Query query) {
    List<DocumentSnapshot> results = run(query);
    List<DocumentChange> changes = new ArrayList<>();
    for (DocumentSnapshot document : results) {
      changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
    }
    return new QuerySnapshot(results, changes);
  }

  /** fields == null deletes the document; merge merges fields into the stored ones. */
  synchronized void write(String documentPath, Map<String, Object> fields, boolean merge) {
    Map<String, Object> old = documents.get(documentPath);
    if (fields == null) {
      documents.remove(documentPath);
    } else {
      documents.put(documentPath, merge && old != null ? Values.merge(old, fields) : fields);
    }
    for (Listener listener : new ArrayList<>(listeners)) {
      if (listener.follows(documentPath)) {
        listener.refresh();
      }
    }
  }

  private List<DocumentSnapshot> run(Query query) {
    String prefix = query.collectionPath() + "/";
    List<DocumentSnapshot> results = new ArrayList<>();
    for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix, true).entrySet()) {
      String path = entry.getKey();
      if (!path.startsWith(prefix)) {
        break;
      }
      if (path.indexOf('/', prefix.length()) < 0 && query.matches(entry.getValue())) {
        results.add(new DocumentSnapshot(path, entry.getValue()));
      }
    }
    results.sort(query::compare);
    return results;
  }

  // Listeners

  synchronized ListenerRegistration listen(DocumentReference reference, EventListener<DocumentSnapshot> callback) {
    return add(new DocumentListener(reference.getPath(), callback));
  }

  synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> callback) {
    return add(new QueryListener(query, callback));
  }

  private Listener add(Listener listener) {
    listeners.add(listener);
    listener.refresh();
    return listener;
  }

  private abstract class Listener implements ListenerRegistration {
    private volatile boolean active = true;

    abstract boolean follows(String documentPath);

    /** Works out the listener's snapshot now and, if it changed (or is the first), posts it. */
    abstract void refresh();

    void deliver(Runnable call) {
      new Handler(Looper.getMainLooper()).post(() -> {
        if (active) {
          call.run();
        }
      });
    }

    @Override
    public void remove() {
      active = false;
      synchronized (FirebaseFirestore.this) {
        listeners.remove(this);
      }
    }
  }

  private final class DocumentListener extends Listener {
    private final String path;
    private final EventListener<DocumentSnapshot> callback;
    private boolean first = true;
    private Map<String, Object> last;

    DocumentListener(String path, EventListener<DocumentSnapshot> callback) {
      this.path = path;
      this.callback = callback;
    }

    @Override
    boolean follows(String documentPath) {
      return path.equals(documentPath);
    }

    @Override
    void refresh() {
      Map<String, Object> now = documents.get(path);
      if (!first && (now == null ? last == null : last != null && Values.same(last, now))) {
        return;
      }
      first = false;
      last = now;
      DocumentSnapshot snapshot = new DocumentSnapshot(path, now);
      // The error argument is always null here; the Firestore client can instead pass a
      // FirebaseFirestoreException, such as for denied permissions, with no snapshot.
      deliver(() -> callback.onEvent(snapshot, null));
    }
  }

  private final class QueryListener extends Listener {
    private final Query query;
    private final EventListener<QuerySnapshot> callback;
    private boolean first = true;
    private Map<String, DocumentSnapshot> last = new LinkedHashMap<>();

    QueryListener(Query query, EventListener<QuerySnapshot> callback) {
      this.query = query;
      this.callback = callback;
    }

    @Override
    boolean follows(String documentPath) {
      int slash = documentPath.lastIndexOf('/');
      return documentPath.substring(0, slash).equals(query.collectionPath());
    }

    @Override
    void refresh() {
      List<DocumentSnapshot> results = run(query);
      Map<String, DocumentSnapshot> now = new LinkedHashMap<>();
      for (DocumentSnapshot document : results) {
        now.put(document.getPath(), document);
      }
      List<DocumentChange> changes = new ArrayList<>();
      for (DocumentSnapshot before : last.values()) {
        if (!now.containsKey(before.getPath())) {
          changes.add(new DocumentChange(DocumentChange.Type.REMOVED, before));
        }
      }
      for (DocumentSnapshot document : results) {
        DocumentSnapshot before = last.get(document.getPath());
        if (before == null) {
          changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        } else if (!Values.same(before.fields(), document.fields())) {
          changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
        }
      }
      if (!first && changes.isEmpty()) {
        return;
      }
      first = false;
      last = now;
      QuerySnapshot snapshot = new QuerySnapshot(results, changes);
      deliver(() -> callback.onEvent(snapshot, null));
    }
  }

  // Seed

  private void loadSeed(String source) {
    // With no property, or a blank one, the store starts empty; the Firestore client has no such
    // seed.
    if (source == null || source.trim().isEmpty()) {
      return;
    }
    JsonElement root;
    try (Reader reader = new InputStreamReader(open(source.trim()), StandardCharsets.UTF_8)) {
      root = JsonParser.parseReader(reader);
    } catch (IOException | RuntimeException e) {
      throw new IllegalStateException("Cannot read the Firestore seed " + source + ": " + e.getMessage(), e);
    }
    if (!root.isJsonObject()) {
      throw new IllegalStateException("The Firestore seed " + source + " is not a JSON object");
    }
    for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
      // Slashes at either end of a key are dropped and the rest must name a document, so
      // "/events/next/" becomes events/next while "events" throws IllegalArgumentException.
      String path = childPath("", trimSlashes(entry.getKey()), true);
      Object fields = fromJson(entry.getValue());
      if (!(fields instanceof Map)) {
        throw new IllegalStateException("Seed document " + path + " is not a JSON object of fields");
      }
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) fields;
      documents.put(path, map);
    }
  }

  private static InputStream open(String source) throws IOException {
    if (!source.startsWith(CLASSPATH_PREFIX)) {
      return new FileInputStream(source);
    }
    String name = source.substring(CLASSPATH_PREFIX.length());
    name = name.startsWith("/") ? name.substring(1) : name;
    InputStream stream = FirebaseFirestore.class.getClassLoader().getResourceAsStream(name);
    if (stream == null && Thread.currentThread().getContextClassLoader() != null) {
      stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
    }
    if (stream == null) {
      throw new IOException("no classpath resource " + name);
    }
    return stream;
  }

  private static String trimSlashes(String path) {
    int start = 0;
    int end = path.length();
    while (start < end && path.charAt(start) == '/') {
      start++;
    }
    while (end > start && path.charAt(end - 1) == '/') {
      end--;
    }
    return path.substring(start, end);
  }

  private static Object fromJson(JsonElement element) {
    if (element == null || element.isJsonNull()) {
      return null;
    }
    if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      List<Object> list = new ArrayList<>(array.size());
      for (JsonElement item : array) {
        list.add(fromJson(item));
      }
      return list;
    }
    if (element.isJsonObject()) {
      JsonObject object = element.getAsJsonObject();
      JsonElement timestamp = object.get("$timestamp");
      // Only an object whose single key is "$timestamp" with a primitive value becomes a
      // Timestamp; with more keys it stays a map, and text that Instant.parse rejects throws
      // DateTimeParseException.
      if (object.size() == 1 && timestamp != null && timestamp.isJsonPrimitive()) {
        Instant instant = Instant.parse(timestamp.getAsString());
        return new Timestamp(instant.getEpochSecond(), instant.getNano());
      }
      Map<String, Object> map = new LinkedHashMap<>();
      for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
        map.put(entry.getKey(), fromJson(entry.getValue()));
      }
      return map;
    }
    JsonPrimitive primitive = element.getAsJsonPrimitive();
    if (primitive.isBoolean()) {
      return primitive.getAsBoolean();
    }
    if (primitive.isNumber()) {
      BigDecimal number = primitive.getAsBigDecimal();
      String text = primitive.getAsString();
      // The choice goes by the text: 3 is a Long, while 3.0 and 3e2 are Doubles; a whole number
      // outside the long range makes longValueExact throw ArithmeticException, which the try
      // around parsing does not catch.
      boolean whole = text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0;
      return whole ? (Object) number.longValueExact() : (Object) number.doubleValue();
    }
    return primitive.getAsString();
  }
}
