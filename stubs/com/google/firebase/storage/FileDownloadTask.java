// Stand-in for Firebase Storage's FileDownloadTask: copies the stored object's file to a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final StorageReference reference;
    private final File destination;

    FileDownloadTask(StorageReference reference, File destination) {
        this.reference = reference;
        this.destination = destination;
    }

    @Override
    TaskSnapshot work() throws IOException {
        File file = reference.file();
        if (!file.isFile()) {
            // Firebase Storage fails here with a StorageException coded object-not-found, while
            // this stub fails with FileNotFoundException.
            throw new FileNotFoundException("Object does not exist at location: " + reference.getPath());
        }
        byte[] bytes = UploadTask.readAll(new FileInputStream(file));
        try (OutputStream out = new FileOutputStream(destination)) {
            out.write(bytes);
        }
        return new TaskSnapshot();
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
