// Stand-in for Firebase Storage: objects are files under the app's files dir ("firebase-storage/<path>").
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.util.List;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /**
     * Takes gs://bucket/path and https://firebasestorage.googleapis.com/v0/b/bucket/o/path URLs (the download URLs).
     */
    public StorageReference getReferenceFromUrl(@NonNull String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String scheme = uri.getScheme();
        String path = null;
        if ("gs".equals(scheme)) {
            path = uri.getPath();
        } else if (("https".equals(scheme) || "http".equals(scheme))) {
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 5 && segments.get(0).startsWith("v") && "b".equals(segments.get(1))
                    && "o".equals(segments.get(3))) {
                // The bucket name is not checked here, while Firebase Storage rejects a URL for a
                // bucket other than the instance's own.
                path = segments.get(4);
            }
        }
        if (path == null) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return getReference().child(path);
    }

    File root() {
        return new File(context().getFilesDir(), "firebase-storage");
    }

    Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Firebase Storage needs the app's context", e);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static <T> Task<T> done(final T result, final Exception error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(result);
                }
            }
        });
        return source.getTask();
    }
}
