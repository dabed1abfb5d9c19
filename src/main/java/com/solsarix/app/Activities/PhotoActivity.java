/*
 * Runs a sign-up step as a chain of startActivityForResult calls told apart by three request
 * codes. Choosing a photo reads it into memory, uploads it to Firebase Storage, and writes its
 * download URL to the user's document, updating the avatar. Pressing next opens the interest
 * picker; on its return the app checks contact access, showing the permission page if it is
 * missing. The permission page's return then leads to ContactActivity or, without access, to
 * ContestsCarouselActivity, and either path finishes this screen.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.solsarix.app.Preferences.Preferences;
import com.solsarix.app.PrivacyPage.ContactsPermissionPage;
import com.solsarix.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The sign-up step after After_Google_SignIn: the new user may pick a profile photo (uploaded to
 * Storage, its URL written to users/{userId}.user_photo), then picks interests (Preferences), then
 * the contacts are synced (ContactActivity, after ContactsPermissionPage while access is not
 * granted). Refusing contact access goes straight on to ContestsCarouselActivity.
 */
public class PhotoActivity extends AppCompatActivity {

    /**
     * The request codes let onActivityResult tell the photo picker, interest picker and permission
     * page apart.
     */
    private static final int PICK_PHOTO = 1;
    private static final int PICK_INTERESTS = 2;
    private static final int CONTACT_PERMISSION = 3;

    CircleImageView profile_img;
    TextView choose_photo, next;
    ProgressBar progress;
    /**
     * From the intent; names the uploaded file and the users document that is updated.
     */
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        userId = getIntent().getStringExtra("userId");
        profile_img = findViewById(R.id.profile_img);
        progress = findViewById(R.id.progress);
        choose_photo = findViewById(R.id.choose_photo);
        choose_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_PHOTO);
            }
        });
        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interest picker's result code is not checked: any return moves on to the
                // contacts step.
                startActivityForResult(new Intent(PhotoActivity.this, Preferences.class), PICK_INTERESTS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with a URI uploads; a cancelled pick changes nothing.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload_Photo(data.getData());
        } else if (requestCode == PICK_INTERESTS) {
            if (contacts_Granted()) {
                open_Contacts();
            } else {
                startActivityForResult(new Intent(this, ContactsPermissionPage.class), CONTACT_PERMISSION);
            }
        } else if (requestCode == CONTACT_PERMISSION) {
            if (contacts_Granted()) {
                open_Contacts();
            } else {
                // Access is still missing, so contact sync is skipped.
                startActivity(new Intent(this, ContestsCarouselActivity.class));
                finish();
            }
        }
    }

    private boolean contacts_Granted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void open_Contacts() {
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("INTENT_FROM", "startUp");
        startActivity(intent);
        // Finishing removes this step from the back stack once the flow moves on.
        finish();
    }

    /**
     * The whole image is read into a byte array in 8 KB chunks and uploaded as it is, without
     * checking its format.
     */
    private void upload_Photo(Uri uri) {
        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops when read returns -1 at the end of the stream (or 0).
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException | NullPointerException e) {
            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // Each upload gets its own folder, {millis}/images/{userId}.jpg, so earlier photos are not
        // overwritten.
        StorageReference ref = FirebaseStorage.getInstance().getReference().child(System.currentTimeMillis() + "/images/").child(userId + ".jpg");
        ref.putBytes(bytes)
                .continueWithTask(task -> {
                    // Rethrowing sends a failed upload straight to the outer failure listener,
                    // skipping the URL and document steps.
                    if (!task.isSuccessful()) throw task.getException();
                    return ref.getDownloadUrl();
                })
                .addOnSuccessListener(this, photoUri -> FirebaseFirestore.getInstance().collection("users").document(userId)
                        .update("user_photo", photoUri.toString())
                        .addOnSuccessListener(this, aVoid -> {
                            progress.setVisibility(View.GONE);
                            // The avatar shows the uploaded URL only after the users document has
                            // been updated.
                            Glide.with(getApplicationContext()).load(photoUri).into(profile_img);
                            Toast.makeText(getApplicationContext(), "Profile Saved", Toast.LENGTH_SHORT).show();
                        })
                        .addOnFailureListener(this, e -> {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }))
                .addOnFailureListener(this, e -> {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                });
    }
}
