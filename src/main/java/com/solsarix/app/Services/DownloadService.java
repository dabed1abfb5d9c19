/*
 * Downloads the video at a question's URL into a per-template folder on external storage, as one
 * file named from the question's id. onHandleIntent reads the template and question models from
 * the intent extras, opens a URL connection, and copies the response in 1024-byte chunks to the
 * path that getVideoFilePath builds. That helper reads both model fields, so they must be set
 * before it runs. On an IOException the partly written file, if a path was made, is deleted, and
 * both streams are closed in every case through closeQuietly.
 */
package com.solsarix.app.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
    public static final int UPDATE_PROGRESS = 8344;
    /**
     * Set from the "template" intent extra on each request; getVideoFilePath uses its id as the
     * folder name.
     */
    TemplateModel templateModel;
    QuestionsModel questionsModel;


    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        templateModel = (TemplateModel) intent.getSerializableExtra("template");
        // getSerializableExtra returns null when the extra is absent, so a request without
        // "question" throws at the getVideourl call below.
        questionsModel = (QuestionsModel) intent.getSerializableExtra("question");
        String urlToDownload = questionsModel.getVideourl();
        Log.i("", "onHandleIntent: " + urlToDownload);
        InputStream Instream = null;
        OutputStream Outstream = null;
        String videoPath = null;
        try {
            URL url = new URL(urlToDownload);

            URLConnection conection = url.openConnection();
            conection.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conection.getContentLength();

            // download the file
            Instream = new BufferedInputStream(conection.getInputStream());

            // The path depends on templateModel and questionsModel, which is why both are read
            // first; the helper also creates the empty file, so the file exists even if the copy
            // later fails.
            videoPath = getVideoFilePath(DownloadService.this);
            Outstream = new FileOutputStream(videoPath);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            // Each read fills at most 1024 bytes, and only count bytes are written, so the last
            // short chunk is not padded; a 2500-byte body is written as 1024, 1024 and 452.
            while ((count = Instream.read(data)) != -1) {
                total += count;
                // progress is computed but not delivered anywhere
                Bundle resultData = new Bundle();
                // total is a long, so total * 100 is computed without int overflow on large files;
                // with a 2048-byte length, the first chunk gives 1024 * 100 / 2048 = 50.
                resultData.putInt("progress", (int) (total * 100 / lenghtOfFile));
                Outstream.write(data, 0, count);
            }

            Outstream.flush();
            // Closing here and again in finally is harmless, because close on an already closed
            // stream has no effect.
            Outstream.close();
            Instream.close();

        } catch (IOException e) {
            e.printStackTrace();
            // videoPath is still null only when the failure came before getVideoFilePath returned,
            // and then there is no file to delete.
            if (videoPath != null) {
                new File(videoPath).delete();
            }
        } finally {
            closeQuietly(Outstream);
            closeQuietly(Instream);
        }

        Bundle resultData = new Bundle();
        resultData.putInt("progress", 100 );


    }

    /**
     * Drops any IOException from close, so cleanup in finally cannot replace the outcome of the
     * try block.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Builds <external storage root>/<template id>/<question id>question.mp4, making the folder
     * and an empty file when absent; template id 7 and question id 12 give .../7/12question.mp4.
     * Returns "" when the app has no external files directory.
     */
    private String getVideoFilePath(Context context) throws IOException {
        if (context.getExternalFilesDir(null) == null) {
            return "";
        }
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + templateModel.getId());
        dir.mkdirs();
        String dirDownload = dir.toString();

        File outputFile = new File(dirDownload, questionsModel.getId() + "question.mp4");
        if (!outputFile.exists()) {
            outputFile.createNewFile();
        }



        return outputFile.getAbsolutePath();
    }
}
