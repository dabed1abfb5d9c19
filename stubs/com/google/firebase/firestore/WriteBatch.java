// Stand-in for Firestore's WriteBatch: the sets it holds land together on commit().
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(@NonNull DocumentReference documentRef, @NonNull Object data) {
        writes.add(new FirebaseFirestore.Write(documentRef.path, FirebaseFirestore.Kind.SET, Values.toStoreMap(data)));
        return this;
    }

    /**
     * Firestore throws when a committed batch is reused, but this batch can commit again.
     */
    public Task<Void> commit() {
        return firestore.commit(writes);
    }
}
