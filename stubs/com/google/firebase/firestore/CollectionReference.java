// Stand-in for Firestore's CollectionReference: a query over one collection that also adds documents to it.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public DocumentReference document() {
        return document(FirebaseFirestore.Paths.autoId());
    }

    public DocumentReference document(@NonNull String documentPath) {
        if (documentPath == null) {
            throw new NullPointerException("Provided document path must not be null.");
        }
        return new DocumentReference(firestore, FirebaseFirestore.Paths.check(path + "/" + documentPath, false));
    }

    /** Writes data under a new auto id; the task gives the new document's reference. */
    public Task<DocumentReference> add(@NonNull Object data) {
        final DocumentReference ref = document();
        return ref.set(data).continueWith(new Continuation<Void, DocumentReference>() {
            @Override
            public DocumentReference then(@NonNull Task<Void> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return ref;
            }
        });
    }
}
