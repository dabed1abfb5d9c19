/*
 * Shows one user's profile: their details from the Firestore "users" collection, and their "board"
 * documents sorted into gallery, drafts and portfolio grids that the tabs switch between. The
 * viewed id comes from the "userId" intent extra and the signed-in id from the "login"
 * preferences. When the two match, the screen lets the user edit the about text and social links,
 * replace the profile picture (permission, gallery pick, Storage upload, then a "user_photo"
 * update) and add portfolio media through TitleDialog. Otherwise it shows a follow button that
 * writes or deletes paired documents under "followers", using the friend_id that get_Data sets.
 * init_Views must run before the Firestore reads because their callbacks write into the views it
 * binds, and the live board listener is removed in onDestroy.
 */
package com.solsarix.app.NewUI.Profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Adapters.DraftAdapter;
import com.solsarix.app.Adapters.Level_Boards_Adapter_3;
import com.solsarix.app.Dialogs.TitleDialog;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runs in one of two modes, chosen once in onCreate through show_edit_Button. Many methods then
 * branch on that flag or on comparing userId with intent_userid.
 */
public class Profile_New extends AppCompatActivity {

    /**
     * The three grids are filled together by each board snapshot, and the tab listener keeps only
     * one of them visible at a time.
     */
    RecyclerView gallery_recycler;
    RecyclerView portfolio_recycler;
    private RecyclerView drafts_recycler;
    TextView create_portfolio;
    /**
     * True when the signed-in user is known to follow the viewed user. getFollowersList and the
     * follow/unfollow completion callbacks set it, and the follow button's click reads it to
     * choose between followUser and unfollowUser.
     */
    boolean fol = false;
    /**
     * Id of the signed-in user, read from the "userid" key in the "login" preferences. Every write
     * on this screen (profile fields, photo, follow entries) is keyed by it.
     */
    String userId;
    /**
     * Firestore document id of the first "users" document whose user_id field matches the viewed
     * id, set by get_Data. It stays null until that query succeeds, and followUser and
     * unfollowUser refuse to run while it is null.
     */
    String friend_id;
    /**
     * Viewed user's display name, also from get_Data. followUser copies it into the "followed"
     * entry, so it is written as null if the profile had no name.
     */
    String friend_name;
    String user_name;
    /**
     * True only on the signed-in user's own profile. It must be set before init_Views runs,
     * because init_Views reads it to show the edit control.
     */
    boolean show_edit_Button = false;
    TextView edit_about;
    TextView save_about;
    /**
     * Input fields for the social links. They are shown only in edit mode, and their text is what
     * the save button writes to Firestore.
     */
    EditText  website_EditText2, insta_EditText2, pinterest_EditText2,
            facebook_EditText2,
            linkedin_EditText2;
    /**
     * Display fields for the about text and links, made clickable by get_Data. In edit mode the
     * link fields are hidden in favour of the *2 inputs, while about_EditText is enabled in place
     * and serves both roles.
     */
    MultiAutoCompleteTextView about_EditText,
            insta_EditText,
            website_EditText,
            pinterest_EditText,
            facebook_EditText,
            linkedin_EditText;
    LinearLayout about_linear;
    TextView fullname;
    Activity activity;
    TextView follow;
ImageView profile_img;
/**
 * Media kind handed to TitleDialog: onActivityResult sets "1" for a picked image and "3" for a
 * picked video.
 */
String mediatype="1";
/**
 * Absolute path of the portfolio image or video picked last. saveData sends it as the "path"
 * argument.
 */
String selected_filepath;
/**
 * Id of the profile being viewed, from the launching intent. Comparing it with userId decides the
 * screen's mode.
 */
String intent_userid;
/**
 * Phone number of the viewed user, taken from the "phone_no" field by get_Data.
 */
String friend_no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences and ids are read before init_Views, because the mode decision below needs
        // userId and intent_userid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);
        intent_userid=getIntent().getStringExtra("userId");
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", null);
        user_name = sharedPreferences.getString("fullname", null);
        activity = Profile_New.this;
        change_Status_bar_color();
// Without an id extra there is no profile to show, so the screen asks to go back.
if (intent_userid==null){
    onBackPressed();
}
        // On the own profile the follow state is not queried and the follow button is hidden.
        // edit_profile_pic is shown only after init_Views, because init_Views first hides it.
        if (userId.equals(intent_userid)) {
            show_edit_Button = true;
            init_Views();
            edit_profile_pic.setVisibility(View.VISIBLE);
            get_Data(userId);
            follow.setVisibility(View.GONE);
            Fetch_Data_For_Users(userId);

        } else {
            show_edit_Button = false;
            init_Views();
            // Queried before the profile data so the follow button can switch to "Following" as
            // soon as the list arrives.
            getFollowersList(intent_userid);
            get_Data(intent_userid);
            Fetch_Data_For_Users(intent_userid);
        }


    }

    /**
     * Reads every document under followers/{userId}/followed and looks for one whose document id
     * equals friendId. A match sets fol and restyles the button exactly as followUser does. With
     * no match, fol keeps its starting false and the button keeps its layout look.
     */
    private void getFollowersList(String friendId) {
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        database.collection("followers").document(userId).collection("followed")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed read leaves fol and the button as they were, so the screen
                        // offers "Follow".
                        if (!task.isSuccessful()) {
                            return;
                        }
                        List<DocumentSnapshot> list = task.getResult().getDocuments();
                        if (list != null) {
                            if (list.size() > 0) {
                                for (DocumentSnapshot snapshot : list) {

                                    if (snapshot.getId().equals(friendId)) {
                                        fol = true;
                                        follow.setBackground(getResources().getDrawable(R.drawable.button_background_following));
                                        follow.setTextColor(getResources().getColor(R.color.primary));
                                        follow.setText("Following");

                                    }

                                }
                            } else {
                                fol = false;
                            }
                        } else {
                            fol = false;

                        }


                    }
                });


    }

    ImageView edit_profile_pic;

    /**
     * Binds the views and wires every click and tab listener. It reads show_edit_Button, so the
     * caller sets that first, and get_Data and Fetch_Data_For_Users need the views bound here
     * before their callbacks arrive.
     */
    private void init_Views() {
        edit_profile_pic = findViewById(R.id.edit_profile_pic);
        edit_profile_pic.setVisibility(View.GONE);
        // The pencil on the photo starts the permission check and the gallery picker, whose result
        // onActivityResult uploads.
        edit_profile_pic.setOnClickListener(v -> {
            show_update_img_dialog();
        });
        profile_img = findViewById(R.id.profile_img);
        edit_about = findViewById(R.id.edit_about);
        save_about = findViewById(R.id.save_about);
        about_EditText = findViewById(R.id.about_EditText);

        insta_EditText = findViewById(R.id.insta_EditText);
        website_EditText = findViewById(R.id.website_EditText);
        website_EditText2 = findViewById(R.id.website_EditTextt2);
        pinterest_EditText = findViewById(R.id.pinterest_EditText);
        facebook_EditText = findViewById(R.id.facebook_EditText);
        linkedin_EditText = findViewById(R.id.linkedin_EditText);
        insta_EditText2 = findViewById(R.id.insta_EditTextt2);
        pinterest_EditText2 = findViewById(R.id.pinterest_EditText2);
        facebook_EditText2 = findViewById(R.id.facebook_EditText2);
        linkedin_EditText2 = findViewById(R.id.linkedin_EditText2);
        about_linear = findViewById(R.id.about_linear);
        fullname = findViewById(R.id.fullname);

        // The edit control is revealed only on the own profile. Otherwise its visibility is left
        // as the layout declares it.
        if (show_edit_Button == true) {
            edit_about.setVisibility(View.VISIBLE);

        }

        // Enters edit mode: the read-only link views are hidden and the *2 inputs, already filled
        // by get_Data, are shown and enabled. The save button replaces the edit button.
        edit_about.setOnClickListener(v -> {
            edit_about.setVisibility(View.GONE);
            save_about.setVisibility(View.VISIBLE);
            about_EditText.setEnabled(true);

            insta_EditText2.setEnabled(true);
            linkedin_EditText2.setEnabled(true);
            pinterest_EditText2.setEnabled(true);
            facebook_EditText2.setEnabled(true);
            website_EditText2.setEnabled(true);

            website_EditText.setVisibility(View.GONE);
            insta_EditText.setVisibility(View.GONE);
            linkedin_EditText.setVisibility(View.GONE);
            pinterest_EditText.setVisibility(View.GONE);
            facebook_EditText.setVisibility(View.GONE);

            insta_EditText2.setVisibility(View.VISIBLE);
            linkedin_EditText2.setVisibility(View.VISIBLE);
            pinterest_EditText2.setVisibility(View.VISIBLE);
            facebook_EditText2.setVisibility(View.VISIBLE);
            website_EditText2.setVisibility(View.VISIBLE);


            about_EditText.setFocusable(true);

            insta_EditText.setFocusable(true);
            linkedin_EditText.setFocusable(true);
            pinterest_EditText.setFocusable(true);
            facebook_EditText.setFocusable(true);
            website_EditText.setFocusable(true);

        });
        // Leaves edit mode, swapping the inputs back for the display views, and then writes each
        // field.
        save_about.setOnClickListener(v -> {

            // The about text is captured before the field is disabled. It is the only value read
            // from the display-side view; the links come from the *2 inputs.
            String about = about_EditText.getText().toString();
            save_about.setVisibility(View.GONE);
            edit_about.setVisibility(View.VISIBLE);

            about_EditText.setEnabled(false);


            insta_EditText2.setEnabled(false);
            linkedin_EditText2.setEnabled(false);
            pinterest_EditText2.setEnabled(false);
            facebook_EditText2.setEnabled(false);
            website_EditText2.setEnabled(false);

            about_EditText.setLinksClickable(true);
            insta_EditText.setLinksClickable(true);
            linkedin_EditText.setLinksClickable(true);
            pinterest_EditText.setLinksClickable(true);
            facebook_EditText.setLinksClickable(true);
            website_EditText.setLinksClickable(true);

            insta_EditText2.setVisibility(View.GONE);
            linkedin_EditText2.setVisibility(View.GONE);
            pinterest_EditText2.setVisibility(View.GONE);
            facebook_EditText2.setVisibility(View.GONE);
            website_EditText2.setVisibility(View.GONE);

            insta_EditText.setVisibility(View.VISIBLE);
            linkedin_EditText.setVisibility(View.VISIBLE);
            pinterest_EditText.setVisibility(View.VISIBLE);
            facebook_EditText.setVisibility(View.VISIBLE);
            website_EditText.setVisibility(View.VISIBLE);


            insta_EditText.setFocusable(false);
            linkedin_EditText.setFocusable(false);
            pinterest_EditText.setFocusable(false);
            facebook_EditText.setFocusable(false);
            website_EditText.setFocusable(false);


            // Six independent Firestore updates, each started without waiting for the others. The
            // toast below is shown as soon as they are issued, not when they finish.
            Update_About(userId, about);
            Update_Insta(userId, insta_EditText2.getText().toString());
            Update_pinterest(userId, pinterest_EditText2.getText().toString());
            Update_FB(userId, facebook_EditText2.getText().toString());
            Update_linkedin(userId, linkedin_EditText2.getText().toString());
            Update_website(userId, website_EditText2.getText().toString());
            Toast.makeText(getApplicationContext(), "Successfully Updated.", Toast.LENGTH_SHORT).show();


        });


        create_portfolio = findViewById(R.id.create_portfolio);
        // Hidden at start. Its click opens the portfolio media flow through open_create_Portfolio.
        create_portfolio.setVisibility(View.GONE);
        create_portfolio.setOnClickListener(v -> {
            open_create_Portfolio();

        });

        portfolio_recycler = findViewById(R.id.portfolio_recycler);
        gallery_recycler = findViewById(R.id.gallery_recycler);
        drafts_recycler = findViewById(R.id.drafts_recycler);
        // Nested scrolling is turned off on all three grids, so they do not pass their scroll
        // gestures up to a scrolling parent.
        gallery_recycler.setHasFixedSize(true);
        drafts_recycler.setHasFixedSize(true);
        portfolio_recycler.setHasFixedSize(true);
        gallery_recycler.setNestedScrollingEnabled(false);
        portfolio_recycler.setNestedScrollingEnabled(false);
        drafts_recycler.setNestedScrollingEnabled(false);


        // Each RecyclerView gets its own GridLayoutManager (2 columns, vertical) because one
        // LayoutManager cannot be attached to two RecyclerViews at once.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(Profile_New.this, 2, RecyclerView.VERTICAL, false);

        gallery_recycler.setLayoutManager(gridLayoutManager);

        GridLayoutManager gridLayoutManager_drafts = new GridLayoutManager(Profile_New.this, 2, RecyclerView.VERTICAL, false);

        drafts_recycler.setLayoutManager(gridLayoutManager_drafts);

        GridLayoutManager gridLayoutManager_portfolio = new GridLayoutManager(Profile_New.this, 2, RecyclerView.VERTICAL, false);

        portfolio_recycler.setLayoutManager(gridLayoutManager_portfolio);

        follow = findViewById(R.id.follow);
        // fol changes only in the completion callbacks of followUser and unfollowUser. A tap made
        // before the second write completes therefore repeats the same action.
        follow.setOnClickListener(v -> {
            if (fol == false) {
                followUser();
            } else {
                unfollowUser();
            }
        });

        // Tab positions map to content: 0 is the gallery, 1 drafts, 2 portfolio and 3 the about
        // section. Only position 0 also hides create_portfolio; the other tabs leave its
        // visibility as it was.
        TabLayout tabLayout = findViewById(R.id.tablayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    gallery_recycler.setVisibility(View.VISIBLE);
                    portfolio_recycler.setVisibility(View.GONE);
                    drafts_recycler.setVisibility(View.GONE);
                    create_portfolio.setVisibility(View.GONE);
                    about_linear.setVisibility(View.GONE);
                } else if (tab.getPosition() == 2) {
                    if (show_edit_Button == true) {
                        gallery_recycler.setVisibility(View.GONE);
                        about_linear.setVisibility(View.GONE);
                        drafts_recycler.setVisibility(View.GONE);
                        portfolio_recycler.setVisibility(View.VISIBLE);

                    } else {
                        gallery_recycler.setVisibility(View.GONE);
                        about_linear.setVisibility(View.GONE);
                        drafts_recycler.setVisibility(View.GONE);
                        portfolio_recycler.setVisibility(View.VISIBLE);

                    }

                } else if (tab.getPosition() == 3) {
                    about_linear.setVisibility(View.VISIBLE);
                    gallery_recycler.setVisibility(View.GONE);
                    drafts_recycler.setVisibility(View.GONE);
                    portfolio_recycler.setVisibility(View.GONE);

                } else if (tab.getPosition() == 1) {
                    about_linear.setVisibility(View.GONE);
                    gallery_recycler.setVisibility(View.GONE);
                    drafts_recycler.setVisibility(View.VISIBLE);
                    portfolio_recycler.setVisibility(View.GONE);

                }

            }

            // Unselect and reselect need no work, because each selection sets the visibility of
            // every section itself.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Writes the "website" field of users/{user_id} with update(), which requires that document to
     * exist already. Only a null link is refused, so an empty string is stored as is, and a failed
     * write shows a toast.
     */
    private void Update_website(String user_id, String link) {

        if (link == null) {
            Toast.makeText(getApplicationContext(), "Enter your Linkedin profile url", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseFirestore.getInstance().collection("users").document(user_id).update("website", link)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same pattern for "linkedin_profile". The completion result is read but not acted on, so a
     * failure gives no feedback.
     */
    private void Update_linkedin(String user_id, String link) {
        if (link == null) {
            Toast.makeText(getApplicationContext(), "Enter your Linkedin profile url", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseFirestore.getInstance().collection("users").document(user_id).update("linkedin_profile", link)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Same pattern for "fb_profile", also without failure feedback.
     */
    private void Update_FB(String user_id, String link) {
        if (link == null) {
            Toast.makeText(getApplicationContext(), "Enter your Facebook profile url", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseFirestore.getInstance().collection("users").document(user_id).update("fb_profile", link)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Same pattern for "insta_profile". These updates address the document whose id is user_id,
     * whereas get_Data finds profiles through the user_id field.
     */
    private void Update_Insta(String user_id, String link) {
        if (link == null) {
            Toast.makeText(getApplicationContext(), "Enter your Instagram profile url", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseFirestore.getInstance().collection("users").document(user_id).update("insta_profile", link)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Same pattern for "pinterest_profile".
     */
    private void Update_pinterest(String user_id, String link) {
        if (link == null) {
            Toast.makeText(getApplicationContext(), "Enter your pinterest profile url", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseFirestore.getInstance().collection("users").document(user_id).update("pinterest_profile", link)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }


    /**
     * Content URI string of the thumbnail saved for a picked video, or null after an image pick.
     * saveData passes it as "thumbnail" only when it is set.
     */
    String Custume_Video_thumbnail_path;

    /**
     * No dialog is built here. It checks only READ_EXTERNAL_STORAGE, asks for read and write
     * together under MY_PERMISSIONS_REQUEST_READ_STORAGE, and goes straight to the picker when
     * read is already granted.
     */
    private void show_update_img_dialog() {

        // The permission is requested in both cases. When a rationale is due, a short note is
        // shown first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // onRequestPermissionsResult opens the picker for this request code once the
                // permission is granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        } else {

            open_Intent();

        }


    }

    /**
     * PICK_IMAGE marks the profile-photo pick. onActivityResult treats any other successful
     * request code as portfolio media, which here is the literal 1 used by open_create_Portfolio.
     */
    private static Integer PICK_IMAGE = 101;
    /**
     * Request code 111 pairs the profile-photo permission request with its handling in
     * onRequestPermissionsResult, apart from the portfolio request code 11.
     */
    private static Integer MY_PERMISSIONS_REQUEST_READ_STORAGE = 111;

    private void open_Intent() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // Open Gallery

        pickIntent.setType("image/*");

        Intent.createChooser(getIntent, "Select Image");

        // Only the gallery ACTION_PICK intent is launched. Its result returns to onActivityResult
        // with PICK_IMAGE.
        startActivityForResult(pickIntent, PICK_IMAGE);
    }

    /**
     * Asks for permission only when both read and write are denied. If either one is granted, the
     * picker opens at once with request code 1.
     */
    private void open_create_Portfolio() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/* video/*");
            startActivityForResult(intent, 1);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For either request only grantResults[0], the read permission, is checked. Code 11
        // resumes the portfolio picker and MY_PERMISSIONS_REQUEST_READ_STORAGE resumes the profile
        // picker.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == 11) {
            // An interrupted request returns empty results, and this branch then does nothing.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/* video/*");
                startActivityForResult(intent, 1);


            } else {

                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                open_Intent();
            } else {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks (any result other than RESULT_OK) are ignored, leaving the photo and the
        // portfolio state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                Uri imageUri = data.getData();
                // The preview shows the picked image at once, before the upload has started.
                profile_img.setImageURI(imageUri);
                String path = getPathFromUri(Profile_New.this, imageUri);
                File file = new File(path);
                upload_image(file);


            } else {
                Uri selectedUri = data.getData();
                // The kind is guessed from the URI text. For example, a URI ending in
                // ".../images/media/42" contains "image" and takes the image branch, while
                // ".../video/media/7" takes the video branch. A URI matching neither keeps the
                // previous path and mediatype, and saveData still runs.
                if (selectedUri.toString().contains("image")) {
                    String path = getPathFromUri(Profile_New.this, selectedUri);
                    File file = new File(path);
                    selected_filepath = file.getAbsolutePath();
                    mediatype = "1";
                    Custume_Video_thumbnail_path = null;
                } else if (selectedUri.toString().contains("video")) {
                    String path = getPathFromUri(Profile_New.this, selectedUri);
                    File video = new File(path);
                    selected_filepath = video.getAbsolutePath();
                    // Builds a small frame from the video file, saves it into MediaStore through
                    // getImageUri, and keeps that URI string for TitleDialog.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    Uri imageURI = getImageUri(this, thumb);
                    Custume_Video_thumbnail_path = imageURI.toString();
                    mediatype = "3";

                }
                // saveData takes the path argument but reads selected_filepath and mediatype from
                // the fields, which the branches above have just set.
                saveData(selected_filepath);

            }
        }
    }

    /**
     * Reads the whole file into memory, uploads it to Storage, then fetches the download URL and
     * stores it as "user_photo" on users/{userId}. Each step starts inside the success callback of
     * the one before it. Only an upload failure shows a toast; a failure while fetching the URL or
     * updating the document passes without feedback.
     */
    private void upload_image(File file) {

        byte[] bytes = null;
        // The buffer is sized from file.length() cast to int, and the upload sends exactly this
        // array.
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
        String imagePath = file.getAbsolutePath();
        // The name after the last "/" becomes the Storage object name. For example,
        // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
        int lastIndex = file.getAbsolutePath().lastIndexOf("/");
        long time = System.currentTimeMillis();
        String filename = imagePath.substring(lastIndex + 1, imagePath.length());
        // A millisecond folder prefix keeps two uploads of the same file name apart. With time
        // 12345 the object is stored at "12345/images/a.jpg".
        FirebaseStorage.getInstance().getReference().child(time + "/images/").child(filename).putBytes(bytes)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                File temp = new File(filename);
                temp.delete();
                // The reference is rebuilt from the same captured time and filename, so it points
                // at the object that was just uploaded.
                FirebaseStorage.getInstance().getReference().child(time + "/images/").child(filename).getDownloadUrl().
                        addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                FirebaseFirestore.getInstance().collection("users").document(userId).update("user_photo", uri.toString())
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(getApplicationContext(), "Profile Saved", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Saves the bitmap as a new MediaStore image titled "Title" and returns the content URI that
     * insertImage reports as a string.
     */
    public Uri getImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Log.wtf("PATH_BADDD_1440", inImage.toString());
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Packs the picked media and a fixed template into arguments for TitleDialog and shows it.
     * With "d01" from get_TemplateModel, the first subtype branch runs, so "cameraview" is "0" and
     * a video thumbnail is passed when one exists. The "subtype" argument falls through to "a".
     */
    private void saveData(String userSelectedimage) {

        TemplateModel templateModel = get_TemplateModel();

        TitleDialog titleDialog = new TitleDialog();
        Bundle bundle = new Bundle();
        int boardtype;
        String oldBoardId;
        String oldTitle;
        String path;


        // A new board is described: board type 1, with an empty old id and old title.
        boardtype = 1;
        oldBoardId = "";
        oldTitle = "";
        path = selected_filepath;
        String subType = templateModel.getSubtype();
        if (subType.equals("d31") || subType.equals("d01") || subType.equals("d11") || subType.equals("d41")) {
            bundle.putString("mediatype", mediatype);
            bundle.putString("cameraview", "0");
            if (Custume_Video_thumbnail_path != null) {
                bundle.putString("thumbnail", Custume_Video_thumbnail_path);
            }
        } else {
            bundle.putString("mediatype", mediatype);
        }


        bundle.putString("path", path);
        bundle.putInt("boardtype", boardtype);
        bundle.putString("oldBoardId", oldBoardId);
        bundle.putString("oldTitle", oldTitle);
        // putSerializable accepts only Serializable values, so TemplateModel must implement
        // Serializable for this to compile.
        bundle.putSerializable("questionset", templateModel);
        bundle.putLong("orientation", 0);

        if (templateModel.getSubtype().equals("e")) {
            bundle.putString("subtype", "e");
        } else if (templateModel.getSubtype().equals("f")) {
            bundle.putString("subtype", "f");

        } else {
            bundle.putString("subtype", "a");

        }
        // "portfolio" = 1 matches the check Fetch_Data_For_Users uses to place a board in the
        // portfolio grid when it has no "complete" field.
        bundle.putLong("portfolio", 1);
        bundle.putString("from", "audiomodule");

        titleDialog.setArguments(bundle);
        // Shown without a title bar in the app's dialog theme, under the tag "titledialog".
        titleDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme);
        titleDialog.show(getSupportFragmentManager(), "titledialog");
    }


    /**
     * Returns a fixed template for portfolio uploads in which only userid varies. Its "d01"
     * subtype decides the branches taken in saveData.
     */
    private TemplateModel get_TemplateModel() {
        TemplateModel templateModel = new TemplateModel();
        templateModel.setId("abc");
        templateModel.setWeek(22L);
        templateModel.setMonth(7L);
        templateModel.setName("");
        templateModel.setPrivacy(0L);
        templateModel.setSubtype("d01");
        templateModel.setUrl(null);
        templateModel.setIntrourl(null);
        templateModel.setDescription(null);
        templateModel.setTime(0L);
        templateModel.setOrder(12L);
        templateModel.setUserid(userId);
        templateModel.setChallenge(1L);
        templateModel.setUsers(null);
        templateModel.setCategory("Drawing");
        templateModel.setLastmodified(0L);
        templateModel.setType("drawing");
        templateModel.setTime(0L);
        templateModel.setEndtime(0L);
        templateModel.setPoints(0L);
        templateModel.setSponsorimage(null);
        templateModel.setSponsordescription(null);
        templateModel.setSponsorname(null);
        templateModel.setTemplates(null);
        return templateModel;
    }


    /**
     * Chooses the path helper by API level: versions below KITKAT (19) use the API 11 to 18 helper
     * and the rest use the API 19 one. Callers pass the result straight to new File.
     */
    public String getPathFromUri(Context context, Uri contentUri) {
        String res;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            res = FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, contentUri);
        } else {
            res = FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, contentUri);
        }
        return res;
    }

    /**
     * Writes "about" on users/{user_id}. Only null is refused, so an empty text is stored, and a
     * successful write adds its own toast after the one the save button shows.
     */
    private void Update_About(String user_id, String about) {
        if (about == null) {
            Toast.makeText(getApplicationContext(), "Please Enter Something", Toast.LENGTH_SHORT).show();

            return;
        }

        FirebaseFirestore.getInstance().collection("users").document(user_id).update("about", about)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getApplicationContext(), "Successfully Update it.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Queries "users" for documents whose user_id field equals uid, and uses only the first match.
     * That one document fills the name, the photo, the about text and each link in both its
     * display view and its edit view, and it supplies friend_id and friend_no.
     */
    private void get_Data(String uid) {
        FirebaseFirestore.getInstance().collection("users").whereEqualTo("user_id", uid).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (queryDocumentSnapshots != null) {

                    if (queryDocumentSnapshots.getDocuments().size() > 0) {
                        DocumentSnapshot snapshot = queryDocumentSnapshots.getDocuments().get(0);
                        // The document id, not the uid argument, becomes the key used for follow
                        // entries.
                        friend_id=snapshot.getId();
                        friend_no=snapshot.getString("phone_no");
                        if (snapshot.getString("user_photo") != null) {
                            // Glide loads with the application context, so the request follows the
                            // application's lifecycle rather than this activity's.
                            Glide.with(getApplicationContext()).load(snapshot.getString("user_photo")).into(profile_img);
                        }
                        if (snapshot.getString("name") != null) {
                            fullname.setText(snapshot.getString("name"));
                            friend_name = snapshot.getString("name");
                        }
                        String about = snapshot.getString("about");
                        // contains() tests only whether the key exists. A key stored with a null
                        // value still enters this branch and sets empty text.
                        if (snapshot.contains("insta_profile") == true) {
                            String insta_profile = snapshot.getString("insta_profile");
                            insta_EditText.setText(insta_profile);
                            insta_EditText.setVisibility(View.VISIBLE);
                            insta_EditText2.setText(insta_profile);
                            // LinkMovementMethod makes the links in the shown text tappable.
                            insta_EditText.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            if (!uid.equals(intent_userid)) {
                                insta_EditText.setVisibility(View.GONE);
                            }
                        }
                        if (snapshot.contains("pinterest_profile") == true) {
                            String pinterest_profile = snapshot.getString("pinterest_profile");
                            pinterest_EditText.setText(pinterest_profile);
                            pinterest_EditText.setVisibility(View.VISIBLE);
                            pinterest_EditText2.setText(pinterest_profile);

                            pinterest_EditText.setMovementMethod(LinkMovementMethod.getInstance());

                        } else {
                            if (!uid.equals(intent_userid)) {
                                pinterest_EditText.setVisibility(View.GONE);
                            }
                        }
                        if (snapshot.contains("website") == true) {
                            String website = snapshot.getString("website");
                            website_EditText.setText(website);
                            website_EditText.setVisibility(View.VISIBLE);
                            website_EditText2.setText(website);
                            website_EditText.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            if (!uid.equals(intent_userid)) {
                                website_EditText.setVisibility(View.GONE);
                            }
                        }
                        if (snapshot.contains("fb_profile") == true) {
                            String fb_profile = snapshot.getString("fb_profile");
                            facebook_EditText.setText(fb_profile);
                            facebook_EditText.setVisibility(View.VISIBLE);

                            facebook_EditText2.setText(fb_profile);
                            facebook_EditText.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            if (!uid.equals(intent_userid)) {
                                facebook_EditText.setVisibility(View.GONE);
                            }
                        }
                        if (snapshot.contains("linkedin_profile") == true) {
                            String linkedin_profile = snapshot.getString("linkedin_profile");
                            linkedin_EditText.setText(linkedin_profile);
                            linkedin_EditText.setVisibility(View.VISIBLE);

                            linkedin_EditText2.setText(linkedin_profile);
                            linkedin_EditText.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            if (!uid.equals(intent_userid)) {
                                linkedin_EditText.setVisibility(View.GONE);
                            }
                        }
                        // A missing about value or the literal text "null" are both shown as a
                        // single space.
                        if (about != null && !about.equals("null")) {
                            about_EditText.setText(about);

                        } else {
                            about_EditText.setText(" ");

                        }
                    }


                }


            }
        });

    }


    /**
     * Registers a live listener on boards whose ownerid is user_id, newest first by timeInMills,
     * and rebuilds all three adapters on each snapshot. Firestore needs a composite index to serve
     * an equality filter and an orderBy on different fields. The registration is kept in
     * boardsRegistration so onDestroy can remove it.
     */
    private void Fetch_Data_For_Users(String user_id) {
        boardsRegistration = FirebaseFirestore.getInstance().collection("board").whereEqualTo("ownerid", user_id).orderBy("timeInMills", Query.Direction.DESCENDING).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                // Firestore passes a null value together with an error when the listen fails, and
                // that case stops here.
                if (value == null) {
                    Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }

                List<DocumentSnapshot> mList = value.getDocuments();
                // An empty result also shows a toast; the lists are built all the same, so a
                // user with no boards yet gets the portfolio's add tile.
                if (mList.size() == 0) {
                    Toast.makeText(getApplicationContext(), "List is null", Toast.LENGTH_SHORT).show();

                }
                    List<DocumentSnapshot> mList_gallery = new ArrayList<>();
                    List<DocumentSnapshot> mList_Portfolio = new ArrayList<>();
                    List<DocumentSnapshot> mList_Drafts = new ArrayList<>();
                    // A "complete" field decides first: 0 means a draft and any other value the
                    // gallery. Only boards without it are checked for "portfolio" == 1. For
                    // example, {complete:0} goes to drafts, {complete:1, portfolio:1} to the
                    // gallery, {portfolio:1} to the portfolio and {} to the gallery.
                    for (DocumentSnapshot snapshot : mList) {
                        if (snapshot.contains("complete") == true) {
                            if (snapshot.getLong("complete") == 0) {
                                mList_Drafts.add(snapshot);
                            } else {
                                mList_gallery.add(snapshot);
                            }
                        } else {
                            if (snapshot.contains("portfolio") == true) {
                                if (snapshot.getLong("portfolio") == 1) {
                                    mList_Portfolio.add(snapshot);
                                } else {
                                    mList_gallery.add(snapshot);
                                }
                            } else {
                                mList_gallery.add(snapshot);
                            }
                        }

                    }
                    Level_Boards_Adapter_3 gallery_Amount_Adapter = new Level_Boards_Adapter_3(mList_gallery, getApplicationContext(), 1);
                    gallery_recycler.setAdapter(gallery_Amount_Adapter);
                    // setPadding takes raw pixels, so the 80 px side inset covers a different
                    // physical width on each screen density.
                    gallery_recycler.setPadding(80, 0, 80, 0);

                    DraftAdapter drafts_adapter = new DraftAdapter(mList_Drafts, getApplicationContext(), 1);
                    drafts_recycler.setAdapter(drafts_adapter);
                    drafts_recycler.setPadding(80, 0, 80, 0);

                    // On the own profile a null entry is put at index 0 and the adapter is built
                    // with mode 3 and the activity. For example, two portfolio boards become a
                    // three-item list whose first item is null. Visitors get mode 1 with no extra
                    // entry.
                    if (userId.equals(intent_userid)) {
                        mList_Portfolio.add(0, null);
                        Level_Boards_Adapter_3 level_boards_adapter = new Level_Boards_Adapter_3(mList_Portfolio, getApplicationContext(), 3);

                        level_boards_adapter.setActivity(activity);
                        portfolio_recycler.setAdapter(level_boards_adapter);
                        portfolio_recycler.setPadding(80, 0, 80, 0);
                    } else {
                        Level_Boards_Adapter_3 level_boards_adapter = new Level_Boards_Adapter_3(mList_Portfolio, getApplicationContext(), 1);
                        portfolio_recycler.setAdapter(level_boards_adapter);
                        portfolio_recycler.setPadding(80, 0, 80, 0);
                    }
            }
        });

    }

    /**
     * Removes both halves of the follow pair: followers/{userId}/followed/{friend_id} and
     * followers/{friend_id}/followed_by/{userId}. The button and toast change before either delete
     * runs, and fol is cleared when the second delete completes, whether or not it succeeded.
     */
    private void unfollowUser() {
        FirebaseFirestore database = FirebaseFirestore.getInstance();

         /*
                            "followers"
                                   |
                                   |
                                (userid)
                                   |
                                   |
                                --------------------
                                 |                   |
                                 |                   |
                             followed           followed_by

                 */
        if (friend_id == null) {
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Unfollowed Successfully", Toast.LENGTH_SHORT).show();
        // The button is restyled right away, without waiting for the deletes to finish.
        follow.setBackground(getResources().getDrawable(R.drawable.button_background_follow));
        follow.setTextColor(getResources().getColor(R.color.white));
        follow.setText("Follow");

        //Removing friend from followed list of userId
        database.collection("followers").document(userId).collection("followed")
                .document(friend_id).delete();

        //Removing from followed_by list of friendId
        database.collection("followers").document(friend_id).collection("followed_by")
                .document(userId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                fol = false;


            }
        });


    }

    /**
     * Writes the mirrored pair: the viewed user's name and id into the signed-in user's "followed"
     * list, and the signed-in user's into the viewed user's "followed_by" list. set() replaces any
     * entry already there, so following twice leaves one document on each side.
     */
    private void followUser() {
        FirebaseFirestore database = FirebaseFirestore.getInstance();

       /*
                                     "followers"
                                            |
                                            |
                                         (userid)
                                            |
                                            |
                                         followed
                                            |
                                            |
                                         (friendId)
                                            |
                                            |
                                          "______"

                                --------------------------------------
                                  "name":friendname
                                  "id" :friendid

                  */

        /*
                                     "followers"
                                            |
                                            |
                                         (friendId)
                                            |
                                            |
                                         followed_by
                                            |
                                            |
                                         (userId)
                                            |
                                            |
                                          "______"

                                --------------------------------------
                                  "name":username
                                  "id" :userid

                  */
        if (friend_id == null) {
            Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> friendDetail = new HashMap<>();
        friendDetail.put("name", friend_name);
        friendDetail.put("id", friend_id);
        // The toast and the "Following" style appear right away, before either write completes.
        Toast.makeText(getApplicationContext(), "Followed Successfully", Toast.LENGTH_SHORT).show();
        follow.setBackground(getResources().getDrawable(R.drawable.button_background_following));
        follow.setTextColor(getResources().getColor(R.color.primary));
        follow.setText("Following");
        //Add friend to followed list of user
        database.collection("followers").document(userId).collection("followed")
                .document(friend_id).set(friendDetail);


        //Add user to followed_by list of friend
        HashMap<String, String> userDetail = new HashMap<>();
        // The signed-in name comes from the "fullname" preference read in onCreate, and may be
        // null if that key was never saved.
        userDetail.put("name", user_name);
        userDetail.put("id", userId);

        database.collection("followers").document(friend_id).collection("followed_by")
                .document(userId).set(userDetail).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {


                // Set on completion whether or not the write succeeded, so a failed write still
                // leaves the screen in the following state.
                fol = true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the board snapshot listener is held as a registration. Removing it stops Firestore
        // from calling back into this activity's views after it is destroyed.
        if (boardsRegistration != null) {
            boardsRegistration.remove();
        }
    }

    /**
     * Clears translucency and lets the window draw the system bar background, both needed before
     * setStatusBarColor, which exists from API 21, takes effect.
     */
    private void change_Status_bar_color() {
        Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
// let the window draw the system bar backgrounds
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.white_500));
    }

    /**
     * The "login" preferences file, read only in onCreate for the signed-in id and name.
     */
    SharedPreferences sharedPreferences;
    /**
     * Handle for the live board listener, set by Fetch_Data_For_Users and removed in onDestroy.
     */
    ListenerRegistration boardsRegistration;
}
