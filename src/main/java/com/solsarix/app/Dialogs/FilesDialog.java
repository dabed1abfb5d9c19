/*
 * Lists a post's attached files and, when one is tapped, downloads it with PRDownloader into a
 * documents folder and then opens it in another app. The adapter reports the tapped URL and its
 * detail map, and the name from that map is cut down to a bare file name. The folder is created if
 * missing, and a progress dialog is shown while the download runs and hidden on completion or
 * error. openFile then locates the downloaded file through the same FoldderGalleryActivity path
 * helper, picks a MIME type from the extension and launches a viewer, showing a toast when no app
 * can handle it.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.Activities.FoldderGalleryActivity;
import com.solsarix.app.Adapters.FileDisplayAdapter;
import com.solsarix.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilesDialog extends Dialog {
    private Context context;
    List<String> uploadedFiles;
    ArrayList<HashMap<String,String>> filedetailslist;
    RecyclerView filesrv;

    /**
     * uploadedFiles has to be an ArrayList at runtime, because onCreate casts it to one for the
     * adapter.
     */
    public FilesDialog(Context context, List<String> uploadedFiles, ArrayList<HashMap<String,String>> filedetailslist,DocumentSnapshot doc) {
        super(context);
        this.context = context;
        this.uploadedFiles = uploadedFiles;
        this.filedetailslist = filedetailslist;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(R.layout.dialogfiles);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filesrv = (RecyclerView) findViewById(R.id.filesrv);
        // The second initialize call supplies a config with the downloader's database option
        // enabled.
        PRDownloader.initialize(context.getApplicationContext());
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(context.getApplicationContext(), config);

        FileDisplayAdapter fda=new FileDisplayAdapter((ArrayList<String>) uploadedFiles,context,null,filedetailslist,"dialog");
        filesrv.setLayoutManager(new LinearLayoutManager(context));
        filesrv.setAdapter(fda);
        // One progress dialog is shared by every download started from this list.
        final ProgressDialog progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("Loading...");
        fda.setOnItemClickListener(new FileDisplayAdapter.OnItemClickListener() {
            @Override
            public void onFileClickListener(String fileurl, final HashMap<String, String> details) throws IOException {
                // Only the last path segment of the stored name is used, so the saved file lands
                // directly in the folder built on the next line.
                final String fileName = fileNameOf(details.get("name"));
                if (fileName == null)
                    return;
                // The folder comes from the path helper with an empty name, and openFile later
                // calls the same helper with the file name. Both calls must resolve to the same
                // directory for the downloaded file to be found.
                final File file = new File(FoldderGalleryActivity.getFilepathForDoc(context, ""));
                if(!file.exists())
                    file.mkdirs();
                PRDownloader.download(fileurl, file.getAbsolutePath(), fileName).build()
                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                            @Override
                            public void onStartOrResume() {
                                // The progress dialog is shown on the first start and again on
                                // every resume of the download.
                                if(context!=null)
                                    progressDialog.show();
                            }
                        }).setOnPauseListener(new OnPauseListener() {
                            @Override
                            public void onPause() {

                            }
                        }).setOnCancelListener(new com.downloader.OnCancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        }).setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                if(context!=null) {
                                    progressDialog.dismiss();
                                    openFile(context, fileName);
                                }
                            }

                            // Only server and connection errors get a toast; any other kind of
                            // error is only logged.
                            @Override
                            public void onError(com.downloader.Error error) {
                                progressDialog.dismiss();
                                Log.i("", "onError: Some error");
                                if (error.isServerError()) {
                                    Toast.makeText(context, "Server Error", Toast.LENGTH_LONG).show();
                                } else if (error.isConnectionError()) {
                                    Toast.makeText(context, "Connection Error", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });

    }

    /**
     * Returns the final path component, or null when the name is missing or reduces to nothing,
     * "." or "..". For example, "docs/report.pdf" gives "report.pdf", and "a/.." gives null.
     */
    private static String fileNameOf(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (base.isEmpty() || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    /**
     * Uses the app's first external files directory when external storage is mounted, and
     * otherwise the internal files directory.
     */
    public static String getRootDirPath(Context context) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File file = ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0];
            return file.getAbsolutePath();
        } else {
            return context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
    }

    public static void openFile(Context context, String name){
        File file = new File(FoldderGalleryActivity.getFilepathForDoc(context.getApplicationContext(), name));

        // Takes everything after the last dot, so "report.pdf" gives "pdf". A name with no dot
        // gives the whole name, because lastIndexOf returns -1 and the substring starts at 0.
        String extension = name.substring(name.lastIndexOf(".")+1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent install = new Intent(Intent.ACTION_VIEW);

        String mimeType = mime.getMimeTypeFromExtension(extension);
        install.setDataAndType(Uri.fromFile(file), mimeType);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From API 24 on, files are shared through the FileProvider instead of file:// URIs
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a provider declared in the manifest, and the file
            // must sit under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context,
                    "com.solsarix.app.provider",
                    file);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }catch (ActivityNotFoundException e){
                Toast.makeText(context, "No compatible app present", Toast.LENGTH_LONG).show();
            }


        }else {
            try {
                context.startActivity(install);
            }
            catch (ActivityNotFoundException e){
                Toast.makeText(context, "No compatible app present", Toast.LENGTH_LONG).show();
            }

        }
    }

}
