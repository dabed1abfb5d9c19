// Stand-in for Firebase Storage's StorageReference: a path under the storage folder, its file, upload and download.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Objects live as files under the local storage root, not in a Cloud Storage bucket.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Joins a relative path, dropping empty segments ("a/" + "/b" is "a/b"). */
    public StorageReference child(@NonNull String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(segment);
            }
        }
        if (sb.length() == path.length()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(storage, sb.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    File file() {
        return new File(storage.root(), path);
    }

    /**
     * Missing objects fail with FileNotFoundException, where Firebase gives a StorageException
     * with an object-not-found code.
     */
    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + getPath());
    }

    public UploadTask putBytes(@NonNull final byte[] bytes) {
        return new UploadTask(this, new UploadTask.Source() {
            @Override
            public InputStream open() {
                return new java.io.ByteArrayInputStream(bytes.clone());
            }
        });
    }

    /** Reads the content at uri (file:// or content://) when the upload runs. */
    public UploadTask putFile(@NonNull final Uri uri) {
        return new UploadTask(this, new UploadTask.Source() {
            @Override
            public InputStream open() throws FileNotFoundException {
                return storage.context().getContentResolver().openInputStream(uri);
            }
        });
    }

    /** The stored object's https URL, which LocalServer serves from this machine. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        return FirebaseStorage.done(f.isFile() ? LocalServer.url(storage.root(), path) : null, f.isFile() ? null : notFound());
    }

    public Task<StorageMetadata> getMetadata() {
        File f = file();
        return FirebaseStorage.done(f.isFile() ? new StorageMetadata(getName()) : null, f.isFile() ? null : notFound());
    }

    public FileDownloadTask getFile(@NonNull File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    @Override
    public String toString() {
        // The bucket is always "default" here, where Firebase puts the reference's own bucket
        // name.
        return "gs://default/" + path;
    }
}
