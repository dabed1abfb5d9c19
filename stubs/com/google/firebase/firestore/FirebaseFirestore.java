// Stand-in for Cloud Firestore: one in-memory document tree per process (per Application), results on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every document in a TreeMap keyed by full path, guarded by this object's lock, and re-runs
 * the registered Watch objects after each commit. Unlike Firestore there is no server or cache: a
 * commit's task is completed on the main looper as soon as the map has changed, with no server
 * acknowledgement, and the settings change nothing.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static Object owner;

    /** Documents by full path ("board/abc", "groups_data/g/users/u"), each holding stored values. */
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    final List<Watch> watches = new ArrayList<>();
    FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    /** The store lives as long as the Application does: a fresh one for each new Application (each test run). */
    public static synchronized FirebaseFirestore getInstance() {
        // A new Application gets a new, empty store, so no data outlives it, unlike Firestore,
        // which by default keeps its data on the device.
        Object app = currentApplication();
        if (instance == null || app != owner) {
            instance = new FirebaseFirestore();
            owner = app;
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.check(collectionPath, true));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, Paths.check(documentPath, false));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        // The settings are only kept. Firestore rejects different settings once the instance is in
        // use, but this accepts them at any time, and persistence makes no difference.
        this.settings = settings;
    }

    public Task<Void> enableNetwork() {
        return done(null);
    }

    // ---- The store ----

    enum Kind { SET, MERGE, UPDATE, DELETE }

    static final class Write {
        final String path;
        final Kind kind;
        final Map<String, Object> data;

        Write(String path, Kind kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
            if (kind == Kind.SET && Values.hasDelete(data)) {
                throw new IllegalArgumentException(
                        "FieldValue.delete() can only be used with update() and set() with SetOptions.merge()");
            }
        }
    }

    /** Applies all writes or none, then lets every listener see the result. */
    Task<Void> commit(List<Write> writes) {
        synchronized (this) {
            for (Write w : writes) {
                if (w.kind == Kind.UPDATE && !docs.containsKey(w.path)) {
                    return failed(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path));
                }
            }
            for (Write w : writes) {
                Map<String, Object> old = docs.get(w.path);
                if (w.kind == Kind.DELETE) {
                    docs.remove(w.path);
                    continue;
                }
                Map<String, Object> doc = w.kind == Kind.SET || old == null
                        ? new LinkedHashMap<>() : Values.copyMap(old);
                Values.apply(doc, w.data, w.kind == Kind.MERGE);
                docs.put(w.path, doc);
            }
            for (Watch watch : new ArrayList<>(watches)) {
                watch.refresh();
            }
        }
        return done(null);
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = docs.get(path);
        return new DocumentSnapshot(this, path, data == null ? null : Values.copyMap(data));
    }

    /** The documents directly inside a collection, in id order. */
    synchronized List<QueryDocumentSnapshot> collectionDocs(String collectionPath) {
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> e : docs.tailMap(prefix).entrySet()) {
            String path = e.getKey();
            if (!path.startsWith(prefix)) {
                break;
            }
            if (path.indexOf('/', prefix.length()) < 0) {
                out.add(new QueryDocumentSnapshot(this, path, Values.copyMap(e.getValue())));
            }
        }
        return out;
    }

    /** A snapshot listener: refresh() runs under the store's lock after each write and posts what changed. */
    abstract static class Watch implements ListenerRegistration {
        final FirebaseFirestore store;
        volatile boolean removed;

        Watch(FirebaseFirestore store) {
            this.store = store;
        }

        abstract void refresh();

        ListenerRegistration start() {
            synchronized (store) {
                store.watches.add(this);
                refresh();
            }
            return this;
        }

        void deliver(final Runnable event) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (store) {
                store.watches.remove(this);
            }
        }
    }

    // ---- Tasks complete on the main looper, as the real client's do ----

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> done(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    static <T> Task<T> failed(final Exception e) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Path checks and auto ids. */
    static final class Paths {
        private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        private static final java.security.SecureRandom RANDOM = new java.security.SecureRandom();

        static String check(String path, boolean collection) {
            if (path == null) {
                throw new NullPointerException("Provided path must not be null.");
            }
            String[] segments = path.split("/", -1);
            for (String s : segments) {
                if (s.isEmpty()) {
                    throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
                }
            }
            if ((segments.length % 2 == 1) != collection) {
                throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                        + " reference. It has " + segments.length + " segments: " + path);
            }
            return path;
        }

        static String autoId() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                sb.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
            }
            return sb.toString();
        }
    }
}
