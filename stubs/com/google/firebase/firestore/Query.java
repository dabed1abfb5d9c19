// Stand-in for Firestore's Query: filters, orderings, cursors and limits run over the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Immutable query values run over FirebaseFirestore.collectionDocs. Unlike Firestore's Query, this
 * class has no equals, so two queries built the same way are unequal, and its listeners are never
 * passed an error.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    private static final int EQUAL = 0, ARRAY_CONTAINS = 1, GREATER_OR_EQUAL = 2;

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;   // {field, op, value}
    private final List<Object[]> orders;    // {field, descending}
    private final long limit;
    private final Object[] start, end;      // {values, document id or null, inclusive}

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, Collections.<Object[]>emptyList(), Collections.<Object[]>emptyList(), -1, null, null);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders,
                  long limit, Object[] start, Object[] end) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
        this.start = start;
        this.end = end;
    }

    private Query where(String field, int op, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, op, Values.toStore(value)});
        return new Query(firestore, path, f, orders, limit, start, end);
    }

    public Query whereEqualTo(@NonNull String field, Object value) {
        return where(field, EQUAL, value);
    }

    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return where(field, ARRAY_CONTAINS, value);
    }

    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        return where(field, GREATER_OR_EQUAL, value);
    }

    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction == Direction.DESCENDING});
        return new Query(firestore, path, filters, o, limit, start, end);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, path, filters, orders, limit, start, end);
    }

    public Query startAt(Object... fieldValues) {
        return new Query(firestore, path, filters, orders, limit, bound(fieldValues, null, true), end);
    }

    public Query endAt(Object... fieldValues) {
        return new Query(firestore, path, filters, orders, limit, start, bound(fieldValues, null, true));
    }

    public Query startAfter(@NonNull DocumentSnapshot snapshot) {
        return new Query(firestore, path, filters, orders, limit, bound(snapshot, false), end);
    }

    public Query endBefore(@NonNull DocumentSnapshot snapshot) {
        return new Query(firestore, path, filters, orders, limit, start, bound(snapshot, false));
    }

    private Object[] bound(Object[] values, String documentId, boolean inclusive) {
        if (values.length > effectiveOrders().size()) {
            throw new IllegalArgumentException("Too many arguments provided to a cursor. The number of arguments"
                    + " must be less than or equal to the number of orderBy() clauses.");
        }
        List<Object> stored = new ArrayList<>();
        for (Object v : values) {
            stored.add(Values.toStore(v));
        }
        return new Object[]{stored, documentId, inclusive};
    }

    /** A cursor at a document: its values of every ordering field, then its id. */
    private Object[] bound(DocumentSnapshot snapshot, boolean inclusive) {
        if (snapshot == null) {
            throw new NullPointerException("Provided snapshot must not be null.");
        }
        if (!snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist.");
        }
        List<Object> values = new ArrayList<>();
        for (Object[] o : effectiveOrders()) {
            String field = (String) o[0];
            if (!snapshot.contains(field)) {
                throw new IllegalArgumentException("Invalid query. You are trying to start or end a query using a"
                        + " document for which the field '" + field + "' (used as the orderBy) does not exist.");
            }
            values.add(snapshot.get(field));
        }
        return bound(values.toArray(), snapshot.getId(), inclusive);
    }

    /** The orderings used: the app's, or the inequality field's when the app gives none. */
    private List<Object[]> effectiveOrders() {
        if (orders.isEmpty()) {
            for (Object[] f : filters) {
                if ((Integer) f[1] == GREATER_OR_EQUAL) {
                    return Collections.singletonList(new Object[]{f[0], false});
                }
            }
        }
        return orders;
    }

    private boolean matches(QueryDocumentSnapshot doc) {
        Map<String, Object> data = doc.data();
        for (Object[] f : filters) {
            if (!data.containsKey((String) f[0])) {
                return false;
            }
            Object v = data.get((String) f[0]);
            int op = (Integer) f[1];
            if (op == EQUAL && !Values.same(v, f[2])
                    || op == ARRAY_CONTAINS && !(v instanceof List && Values.containsValue((List<?>) v, f[2]))
                    || op == GREATER_OR_EQUAL && (Values.typeOrder(v) != Values.typeOrder(f[2])
                    || Values.compare(v, f[2]) < 0)) {
                return false;
            }
        }
        for (Object[] o : effectiveOrders()) {
            if (!data.containsKey((String) o[0])) {
                return false;
            }
        }
        return true;
    }

    /** Orders by each ordering field, then by document id in the direction of the last ordering. */
    private int compare(DocumentSnapshot a, List<Object> values, String id) {
        List<Object[]> o = effectiveOrders();
        for (int i = 0; i < values.size(); i++) {
            int c = Values.compare(a.data().get((String) o.get(i)[0]), values.get(i));
            if (c != 0) {
                return (Boolean) o.get(i)[1] ? -c : c;
            }
        }
        if (id == null) {
            return 0;
        }
        int c = a.getId().compareTo(id);
        return !o.isEmpty() && (Boolean) o.get(o.size() - 1)[1] ? -c : c;
    }

    @SuppressWarnings("unchecked")
    private int compareToBound(DocumentSnapshot doc, Object[] bound) {
        return compare(doc, (List<Object>) bound[0], (String) bound[1]);
    }

    private Comparator<DocumentSnapshot> order() {
        return new Comparator<DocumentSnapshot>() {
            @Override
            public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                List<Object> values = new ArrayList<>();
                for (Object[] o : effectiveOrders()) {
                    values.add(b.data().get((String) o[0]));
                }
                return Query.this.compare(a, values, b.getId());
            }
        };
    }

    /** The documents of this query now, in order. Callers hold the store's lock. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (QueryDocumentSnapshot doc : firestore.collectionDocs(path)) {
            if (matches(doc)
                    && (start == null || compareToBound(doc, start) > ((Boolean) start[2] ? -1 : 0))
                    && (end == null || compareToBound(doc, end) < ((Boolean) end[2] ? 1 : 0))) {
                out.add(doc);
            }
        }
        Collections.sort(out, order());
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> docs;
        synchronized (firestore) {
            docs = run();
        }
        return FirebaseFirestore.done(new QuerySnapshot(docs, changes(null, docs)));
    }

    public Task<QuerySnapshot> get(@NonNull Source source) {
        // The source is ignored and the store is always read, unlike Firestore, where Source.CACHE
        // reads only the local cache and Source.SERVER fails when offline.
        return get();
    }

    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        return addSnapshotListener(MetadataChanges.EXCLUDE, listener);
    }

    /** Fires at once with the current result, then after every write that changes the result. */
    public ListenerRegistration addSnapshotListener(@NonNull MetadataChanges metadataChanges,
                                                    @NonNull final EventListener<QuerySnapshot> listener) {
        // metadataChanges is ignored, which matches Firestore's default EXCLUDE. With INCLUDE,
        // Firestore would also fire on changes to metadata alone, such as pending writes being
        // acknowledged.
        return new FirebaseFirestore.Watch(firestore) {
            List<QueryDocumentSnapshot> last;

            @Override
            void refresh() {
                List<QueryDocumentSnapshot> now = run();
                if (last != null && last.equals(now)) {
                    return;
                }
                final QuerySnapshot snapshot = new QuerySnapshot(now, changes(last, now));
                last = now;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        }.start();
    }

    /**
     * What changed from the old result to the new one: removals, then additions and modified documents, each
     * with its index in the result as the changes before it left it.
     */
    private List<DocumentChange> changes(List<QueryDocumentSnapshot> before, List<QueryDocumentSnapshot> after) {
        List<DocumentChange> out = new ArrayList<>();
        List<QueryDocumentSnapshot> current = before == null ? new ArrayList<QueryDocumentSnapshot>() : new ArrayList<>(before);
        for (QueryDocumentSnapshot old : new ArrayList<>(current)) {
            if (indexOf(after, old.path) < 0) {
                int i = indexOf(current, old.path);
                current.remove(i);
                out.add(new DocumentChange(DocumentChange.Type.REMOVED, old, i, -1));
            }
        }
        for (QueryDocumentSnapshot doc : after) {
            int was = indexOf(current, doc.path);
            if (was >= 0 && current.get(was).equals(doc)) {
                continue;
            }
            if (was >= 0) {
                current.remove(was);
            }
            int i = 0;
            while (i < current.size() && order().compare(current.get(i), doc) < 0) {
                i++;
            }
            current.add(i, doc);
            out.add(new DocumentChange(was < 0 ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED, doc, was, i));
        }
        return out;
    }

    private static int indexOf(List<QueryDocumentSnapshot> docs, String path) {
        for (int i = 0; i < docs.size(); i++) {
            if (docs.get(i).path.equals(path)) {
                return i;
            }
        }
        return -1;
    }
}
