/*
 * Runs as a foreground service that uploads one local file to Firebase Storage under <board
 * id>/images/, then writes its download URL and a prepared field map into that board's Firestore
 * document and reports the result in a notification. onCreate sets up Adjust, the notification
 * channel and the builder. Each onStartCommand reads text, board id, path and map from
 * TitleDialogTempData2, goes foreground and starts a chain: read the file, putBytes,
 * getDownloadUrl, then update. Every outcome of that chain ends in one stopIfIdle call, which
 * decrements activeUploads and stops the service once it reaches zero.
 */
package com.solsarix.app.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.Notes2Activity;
import com.solsarix.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UplaodPodService2 extends Service {
    String GroupId;
    String text;
    NotificationManagerCompat managerCompat;
    public static final String CHANNEL_ID="Podium";
    NotificationCompat.Builder builder;
    PendingIntent pendingIntent;
    NotificationManager manager;
    private int imagecounter = 0;
    /**
     * Uploads started but not yet ended: two starts give 2, the first ending leaves 1 and the
     * service keeps running, and the second reaches 0 and calls stopSelf.
     */
    private int activeUploads = 0;
    Intent notificationIntent;
    static String oldboardid="";
    ArrayList<String> path2 = new ArrayList<>();
    ArrayList<String> mediatypes = new ArrayList<>();
    List<String> allHashTags = new ArrayList<>();
    HashMap<String, Object> hashMap = new HashMap<>();
    boolean from_NotesActivity;
    Boolean from_Shots=false;
    String parentid="";
    String notificationTitle="";
    String thumbail="";
    String boardidfromnotes="";
    boolean mediatype_5 = false;
    @Override
    public void onCreate() {
        super.onCreate();
        // notificationTitle must be set before createChannelNotification, because the notification
        // title is built from it there.
        text = TitleDialogTempData2.getText();
        if (TitleDialogTempData2.getText()!=null){
            notificationTitle = text;
        }
        else {
            notificationTitle = "Uploading your pod";
        }
        // Adjust is configured with the token from resources in production mode each time the
        // service is created.
        String appToken = getResources().getString(R.string.adjust_token);
        AdjustConfig config = new AdjustConfig(this,appToken , AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        createChannelNotification();
        Log.i("SERVICE","Created service");
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // notificationTitle reaches the builder only in createChannelNotification, which runs once
        // in onCreate.
        text = TitleDialogTempData2.getText();
        if (TitleDialogTempData2.getText()!=null){
            notificationTitle = text;
        }
        else {
            notificationTitle = "Uploading your pod";
        }

        // Clears the map held until now, then takes the shared map from TitleDialogTempData2; from
        // then on this service and that class hold one and the same map.
        hashMap.clear();
        hashMap = TitleDialogTempData2.getHashMap();

        Log.d("TAG", "sd"+hashMap.get("questionsetId"));

        String path = TitleDialogTempData2.getPath();
        // Counted before any work so that the single stopIfIdle call at the end of this chain has
        // a matching increment.
        activeUploads++;

        // Foreground notification uses id 8889, separate from id 999 used for the status
        // notification. It comes before the upload, because an unreadable file stops the service
        // at once.
        startForeground(8889,builder.build());
        prepareImagesFor(TitleDialogTempData2.getOldboardid(),path);

        // With START_NOT_STICKY the system does not recreate the service after killing its
        // process, so an interrupted upload is not retried.
        return START_NOT_STICKY;
    }

    private void prepareImagesFor(String parentid, String path) {
        File imageFile = new File(path);
        // The whole file is loaded into one array. If the file cannot be read, nothing is
        // uploaded.
        int size =(int) imageFile.length();

        // length returns 0 for a missing file, giving an empty array, and the open below then
        // throws FileNotFoundException, which ends in failUpload.
        byte[] imagebytes = new byte[size];
        try {
            BufferedInputStream buf_stream_img = new BufferedInputStream(new FileInputStream(imageFile));
            buf_stream_img.read(imagebytes, 0, imagebytes.length);
            buf_stream_img.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            failUpload();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            failUpload();
            return;
        }
        // The network chain starts only after the whole file is in memory.
        uploadIma(imagebytes,0,parentid,path);
    }

    /**
     * Chains four asynchronous steps, each started from the previous step's success listener:
     * putBytes, getDownloadUrl, the Firestore update and the final notification. Every failing
     * step calls failUpload, so each start ends with exactly one stopIfIdle call.
     */
    public void uploadIma(byte[] imagebytes,int pos,String parentid,String path){

        // storage reference under the board's images folder, named after the file's last path segment
        String filename =  path.substring(path.lastIndexOf("/")+1,path.length());
        StorageReference mReference = FirebaseStorage.getInstance().getReference().child(parentid+"/images/").child(filename);

        //putting images via image file as bytes
        mReference.putBytes(imagebytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                failUpload();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                File deletefile = new File(filename);
                deletefile.delete();

                // Rebuilds the same reference as mReference to ask for the download URL of the
                // object just stored.
                StorageReference fileDownload = FirebaseStorage.getInstance().getReference().child(parentid+"/images/").child(filename);
                fileDownload.getDownloadUrl().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        failUpload();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        List<String> uplimaglist = new ArrayList<>();
                        // The list holds one URL, so the update sets "uploadedImages" to this
                        // single-entry list rather than appending to what the document had.
                        uplimaglist.add(uri.toString());

                        hashMap.put("uploadedImages",uplimaglist);

                        // update needs the board document to exist already; Firestore fails an
                        // update on a missing document, which then reaches failUpload through the
                        // task check.
                        FirebaseFirestore.getInstance().collection("board").document(parentid).update(hashMap)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                        // onComplete fires on both success and failure of the
                                        // update; a failed update is reported as failed.
                                        if (!task.isSuccessful()) {
                                            failUpload();
                                            return;
                                        }
                                        // Changes the shared notificationIntent; with request code
                                        // 0 and FLAG_UPDATE_CURRENT, the existing PendingIntent
                                        // takes on this board id as its extra.
                                        notificationIntent.putExtra("boardid",parentid);

                                        pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

                                        builder.setContentIntent(pendingIntent);
                                        builder.setProgress(0,0,false);
                                        builder.setContentTitle("Uploading finished!!");
                                        builder.setAutoCancel(true);
                                        // Reusing id 999 replaces the earlier status notification
                                        // instead of adding a second one.
                                        managerCompat.notify(999,builder.build());

                                        stopIfIdle();
                                    }
                                });
                    }
                });


            }
        });







    }

    /**
     * Shows the failure on the same status notification, id 999, then counts this upload as ended.
     */
    private void failUpload() {
        builder.setProgress(0,0,false);
        builder.setContentTitle("Uploading failed");
        builder.setAutoCancel(true);
        managerCompat.notify(999,builder.build());
        stopIfIdle();
    }

    private void stopIfIdle() {
        // Pre-decrements and then tests with <= 0, so the service also stops if the count has
        // dropped below zero.
        if (--activeUploads <= 0) {
            stopSelf();
        }
    }

    private  void createChannelNotification(){
        // Notification channels exist from API 26; on older versions the compat builder ignores
        // the channel id it is given.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);



            manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);

        }

        notificationIntent = new Intent(this, Notes2Activity.class );
        notificationIntent.putExtra("isAdmin",true);
        // The board id as read in onCreate; the success path later overwrites this extra with the
        // id of the board it updated.
        notificationIntent.putExtra("boardid", TitleDialogTempData2.getOldboardid());

        pendingIntent = PendingIntent.getActivity(this,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(this,CHANNEL_ID).setContentTitle(notificationTitle)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setProgress(100,50,true);
        managerCompat = NotificationManagerCompat.from(this);
        managerCompat.notify(999,builder.build());
    }




    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
