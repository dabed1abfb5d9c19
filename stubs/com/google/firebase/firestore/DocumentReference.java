// Stand-in for Firestore's DocumentReference: reads, writes and listens to one document of the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Works on FirebaseFirestore's in-memory store, committing each write there as a one-write batch;
 * unlike Firestore, its listeners are never passed an error.
 */
public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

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
        return new CollectionReference(firestore, FirebaseFirestore.Paths.check(path + "/" + collectionPath, true));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(firestore.snapshot(path));
    }

    public Task<Void> set(@NonNull Object data) {
        return write(FirebaseFirestore.Kind.SET, Values.toStoreMap(data));
    }

    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        // The options are ignored and every given field is merged, unlike Firestore, where
        // SetOptions.mergeFields limits the write to the named fields.
        return write(FirebaseFirestore.Kind.MERGE, Values.toStoreMap(data));
    }

    public Task<Void> update(@NonNull Map<String, Object> data) {
        return write(FirebaseFirestore.Kind.UPDATE, Values.toStoreMap(data));
    }

    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        return write(FirebaseFirestore.Kind.DELETE, null);
    }

    private Task<Void> write(FirebaseFirestore.Kind kind, Map<String, Object> data) {
        return firestore.commit(Collections.singletonList(new FirebaseFirestore.Write(path, kind, data)));
    }

    /** Fires at once with the document as it is, then after every write that changes it. */
    public ListenerRegistration addSnapshotListener(@NonNull final EventListener<DocumentSnapshot> listener) {
        return new FirebaseFirestore.Watch(firestore) {
            DocumentSnapshot last;

            @Override
            void refresh() {
                final DocumentSnapshot now = store.snapshot(path);
                if (last != null && last.equals(now)) {
                    return;
                }
                last = now;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(now, null);
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path)
                && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
