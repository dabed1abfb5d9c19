// Stand-in for Firebase Storage's UploadTask: copies the bytes into the object's file in chunks, reporting progress.
package com.google.firebase.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike Firebase, the whole source is read into memory before any of it is written, and the
 * snapshot carries no metadata, upload session URI or task.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private static final int CHUNK = 256 * 1024;

    interface Source {
        InputStream open() throws IOException;
    }

    private final StorageReference reference;
    private final Source source;

    UploadTask(StorageReference reference, Source source) {
        this.reference = reference;
        this.source = source;
    }

    @Override
    TaskSnapshot work() throws IOException {
        byte[] bytes = readAll(source.open());
        File file = reference.file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            int done = 0;
            do {
                int n = Math.min(CHUNK, bytes.length - done);
                out.write(bytes, done, n);
                done += n;
                progress(new TaskSnapshot(reference, done, bytes.length));
            } while (done < bytes.length);
        }
        return new TaskSnapshot(reference, bytes.length, bytes.length);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] b = new byte[CHUNK];
            for (int n; (n = in.read(b)) > 0; ) {
                buffer.write(b, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long transferred;
        private final long total;

        TaskSnapshot(StorageReference storage, long transferred, long total) {
            this.storage = storage;
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
