/*
 * Stands in for com.google.firebase.firestore.Query (Cloud Firestore, not served here): the documents of one
 * collection that pass equality / array-contains filters, in orderBy order (then by document id), read once
 * with get() or followed with a snapshot listener. As in Firestore, orderBy leaves out the documents that
 * lack the ordering field.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
  private final FirebaseFirestore firestore;
  private final String collectionPath;
  private final List<Filter> filters;
  private final List<Order> orders;

  Query(FirebaseFirestore firestore, String collectionPath) {
    this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList());
  }

  private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders) {
    this.firestore = firestore;
    this.collectionPath = collectionPath;
    this.filters = filters;
    this.orders = orders;
  }

  public Query whereEqualTo(String field, Object value) {
    return whereEqualTo(FieldPath.fromDotted(field), value);
  }

  public Query whereEqualTo(FieldPath fieldPath, Object value) {
    return withFilter(new Filter(fieldPath, false, Values.encode(value)));
  }

  public Query whereArrayContains(String field, Object value) {
    return whereArrayContains(FieldPath.fromDotted(field), value);
  }

  /**
   * Any number of array-contains filters may be chained here and all are applied, whereas the
   * library rejects a second array-contains filter in one query.
   */
  public Query whereArrayContains(FieldPath fieldPath, Object value) {
    return withFilter(new Filter(fieldPath, true, Values.encode(value)));
  }

  public Query orderBy(String field) {
    return orderBy(FieldPath.fromDotted(field), Direction.ASCENDING);
  }

  public Query orderBy(String field, Direction direction) {
    return orderBy(FieldPath.fromDotted(field), direction);
  }

  public Query orderBy(FieldPath fieldPath, Direction direction) {
    List<Order> more = new ArrayList<>(orders);
    more.add(new Order(fieldPath, direction));
    return new Query(firestore, collectionPath, filters, more);
  }

  public Task<QuerySnapshot> get() {
    // The task is already complete when it is returned, whereas the library completes it
    // asynchronously after reading the cache or server.
    return Tasks.forResult(firestore.read(this));
  }

  /** The store is cache and server at once: every source reads the same documents. */
  public Task<QuerySnapshot> get(Source source) {
    return get();
  }

  public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
    return firestore.listen(this, listener);
  }

  private Query withFilter(Filter filter) {
    List<Filter> more = new ArrayList<>(filters);
    more.add(filter);
    return new Query(firestore, collectionPath, more, orders);
  }

  FirebaseFirestore firestore() {
    return firestore;
  }

  String collectionPath() {
    return collectionPath;
  }

  boolean matches(Map<String, Object> fields) {
    for (Filter filter : filters) {
      Object value = Values.fieldValue(fields, filter.path);
      if (value == Values.MISSING) {
        return false;
      }
      if (filter.arrayContains) {
        if (!(value instanceof List) || !Values.containsSame((List<?>) value, filter.value)) {
          return false;
        }
      } else if (!Values.same(value, filter.value)) {
        return false;
      }
    }
    for (Order order : orders) {
      if (Values.fieldValue(fields, order.path) == Values.MISSING) {
        return false;
      }
    }
    return true;
  }

  /** Query order; ties go by document id, in the direction of the last orderBy. */
  int compare(DocumentSnapshot a, DocumentSnapshot b) {
    Direction last = Direction.ASCENDING;
    for (Order order : orders) {
      int result = Values.compare(Values.fieldValue(a.fields(), order.path), Values.fieldValue(b.fields(), order.path));
      if (result != 0) {
        return order.direction == Direction.ASCENDING ? result : -result;
      }
      last = order.direction;
    }
    int byId = a.getId().compareTo(b.getId());
    return last == Direction.ASCENDING ? byId : -byId;
  }

  @Override
  public String toString() {
    return "Query(" + collectionPath + ", where " + filters + ", orderBy " + orders + ")";
  }

  public enum Direction {
    ASCENDING,
    DESCENDING
  }

  private static final class Filter {
    final FieldPath path;
    final boolean arrayContains;
    final Object value;

    Filter(FieldPath path, boolean arrayContains, Object value) {
      this.path = path;
      this.arrayContains = arrayContains;
      this.value = value;
    }

    @Override
    public String toString() {
      return path + (arrayContains ? " array-contains " : " == ") + value;
    }
  }

  private static final class Order {
    final FieldPath path;
    final Direction direction;

    Order(FieldPath path, Direction direction) {
      this.path = path;
      this.direction = direction;
    }

    @Override
    public String toString() {
      return path + " " + direction;
    }
  }
}
