/*
 * Lets a user pick an image, choose a post or challenge target from a spinner, and enter an id
 * before submitting. Picking first checks storage permission and then opens the system image
 * picker. The picked image becomes the image view's background, and its resolved path is kept in
 * the file field. On submit, a picked file is read into memory and uploaded to Firebase Storage
 * under a time-stamped folder, and its download URL is stored before send_Notification runs;
 * without a file, send_Notification runs at once. send_Notification only checks that the id is
 * non-empty and reports the outcome with a toast.
 */
package com.solsarix.app.Notification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SendNotification extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static Integer PICK_IMAGE = 101;
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static Integer MY_PERMISSIONS_REQUEST_READ_STORAGE = 111;
    /**
     * Set in onActivityResult once an image is picked; the submit handler uploads only when it is
     * non-null.
     */
    File file;
    String[] privacytype = {"Post", "Challenge"};
    Spinner post_spinner;

    /**
     * Starts true to match the spinner's initial position 0 (Post); the spinner listener changes
     * it.
     */
    boolean post_selected = true;

    EditText id, title;

    TextView submit;

    ImageView image;

    /**
     * Filled with the Storage download URL after a successful upload, just before
     * send_Notification is called.
     */
    String image_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_notification2);
        Init_Views();
    }

    /**
     * Binds views and listeners; it must run after setContentView, since every findViewById looks
     * in that layout.
     */
    private void Init_Views() {
        id = findViewById(R.id.id);
        image = findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 is the only selector value for which open_Intent launches the picker.
                show_img_dialog(0);
            }
        });
        title = findViewById(R.id.title);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picked image is uploaded first, and send_Notification then runs from the
                // upload's success callback; a failed upload shows a toast and sends nothing.
                if (file != null) {
                    upload_image(file);
                } else {
                    send_Notification();
                }
            }
        });

        post_spinner = (Spinner) findViewById(R.id.post_spinner);
        ArrayAdapter privacyadapter = new ArrayAdapter(this, R.layout.spinner_item, privacytype);
        privacyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        post_spinner.setAdapter(privacyadapter);
        post_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter holds the two privacytype entries, so this holds here; position 0 is
                // Post and 1 is Challenge, e.g. choosing Challenge sets post_selected to false and
                // changes the hint to ask for a challenge id.
                if (privacyadapter.getCount() == 2) {
                    if (i == 0) {
                        post_selected = true;
                        id.setHint("Enter Post ID");
                    } else if (i == 1) {
                        post_selected = false;
                        id.setHint("Enter Challenge ID");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void send_Notification() {
        // Both spinner choices go through identical checks and messages, e.g. an empty field shows
        // the empty-id toast whichever type is selected.
        String doc_id = id.getText().toString();
        if (post_selected) {
            if (id == null) {
                Toast.makeText(getApplicationContext(), "Id Field Cannot be Empty!!", Toast.LENGTH_SHORT).show();
            } else if (doc_id.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Id Field Cannot be Empty!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Feature is currently not Available!", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (id == null) {
                Toast.makeText(getApplicationContext(), "Id Field Cannot be Empty!!", Toast.LENGTH_SHORT).show();
            } else if (doc_id.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Id Field Cannot be Empty!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Feature is currently not Available!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void show_img_dialog(int i) {
        // Without read-storage permission, both branches request read and write storage together
        // under the same code; the rationale branch only adds a toast first. With permission
        // already granted, the picker opens directly.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        } else {
            open_Intent(i);
        }
    }

    private void open_Intent(int img_select) {
        Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
        intent1.setType("image/*");
        intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent1.setType("image/*");
        if (img_select == 0) {
            startActivityForResult(intent1, PICK_IMAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 11 opens the picker inline; an empty grant array, as when the request is
        // interrupted, returns without a toast.
        if (requestCode == 11) {
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_STORAGE) {
            // Only the first result, read storage, decides; the write-storage result at index 1 is
            // not consulted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                open_Intent(0);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving any earlier file in place.
        if (resultCode == RESULT_OK && requestCode == PICK_IMAGE) {
            Uri uri = data.getData();
            Bitmap bitmap;
            try {
                // The decoded bitmap serves only as the preview; a decode failure is logged, and
                // the file is still set below.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                image.setBackground(ob);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file holds a filesystem path resolved from the content Uri, and upload_image
            // reads that path directly.
            file = new File(getPathFromUri(this, uri));
        }
    }

    public String getPathFromUri(Context context, Uri uri) {
        // KITKAT is API 19, so devices below it use the 11-to-18 helper and all others use the 19
        // helper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, uri);
        } else
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, uri);
    }

    private void upload_image(File file) {
        byte[] bytes = new byte[0];
        // The buffer is sized from the file length cast to int and filled by a single read call;
        // an open or read error shows a toast and returns before any upload.
        int size = (int) file.length();
        bytes = new byte[size];
        try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        String absFilePath = file.getAbsolutePath();
        // The name after the last slash becomes the object name, e.g.
        // /storage/emulated/0/DCIM/a.jpg gives a.jpg, stored at T/images/a.jpg where T is the
        // current time in milliseconds, so uploads made at different milliseconds land in
        // different folders.
        int endIndex = file.getAbsolutePath().lastIndexOf("/");
        long time = System.currentTimeMillis();
        String fileUriString = absFilePath.substring(endIndex + 1, absFilePath.length());
        FirebaseStorage.getInstance().getReference().child(time + "/images/").child(fileUriString)
                .putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                new File(fileUriString).delete();
                // The same time and name rebuild the reference, because the download URL is
                // requested only after the upload has finished; this lookup has no failure
                // listener, so no toast is shown if it fails.
                FirebaseStorage.getInstance().getReference().child(time + "/images/").child(fileUriString)
                        .getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        image_url = uri.toString();
                        send_Notification();
                    }
                });
            }
        });
    }

}
