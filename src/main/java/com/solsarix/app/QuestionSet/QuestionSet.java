/*
 * Drives a form for composing a question set with up to eight questions, optional media, sponsor
 * details, poll options, hashtags and start and end times. Tapping Create first resolves a media
 * URL into template_url: a picked file is uploaded to Firebase Storage, or else the background
 * dialog's adapters or a default Background document supply one. An optional sponsor image upload
 * follows, then create_set builds a TemplateModel and adds it to the Sets collection. On success
 * Create_Questions_Set writes each filled question under the new set, and the write of the last
 * filled field opens Single_SetView or RecordActivity.
 */
package com.solsarix.app.QuestionSet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.Drawing.Background;
import com.solsarix.app.Drawing.Background_Pattern_Adapter_Second;
import com.solsarix.app.Drawing.Background_Video_Adapter_Second;
import com.solsarix.app.FeedExtraUtilsKotlin;
import com.solsarix.app.Models.HashTag;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.QuestionsModel;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.solsarix.app.VideoModule.RecordActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuestionSet extends AppCompatActivity {

    /**
     * quest_2 and quest_3 are bound to the sponsor name and description fields, not to questions.
     * The questions live in quest_1 and in quest_4 to quest_10.
     */
    TextInputEditText quest_1, quest_2, quest_3, quest_4, quest_5, quest_6, quest_7, quest_8, quest_9, quest_10, set_name;
    TextView show_second_Ques, show_third_Ques, show_forth_Ques, show_fifth_Ques, show_six_Ques, show_seven_Ques, show_eight_Ques, show_nine_Ques,
            show_ten_Ques, create, add_img_text, add_sponser_img_text, dialogbox_templates, start_time, end_time;
    RelativeLayout add_img_linear;
    LinearLayout quest_2_linear, quest_3_linear, quest_4_linear, quest_5_linear, quest_6_linear, quest_7_linear, quest_8_linear, quest_9_linear, quest_10_linear, quest_11_linear,
            add_sponser_img_linear;
    LinearLayout.LayoutParams param;
    ImageView select_img, select_sponser_img, dialog_box_placeholder;
    CircleImageView select_img_seconds, dialog_box_images;
    AlertDialog dialog_Background;
    LinearLayout main_question_layout, details_linear, hastag_linear, options_layout, options_layout_linear, media_layout;
    RelativeLayout dialog_box_relative;
    EditText option_one, option_two, option_three, option_four, etDetails, etHashTag;
    TextInputLayout input_details_field, input_hashTag;
    String userId;
    TextView text_hasTag;
    String groupid;
    SharedPreferences prefs;

    private ProgressDialog dialog;
    LabeledSwitch privacy_toggle, multiple_toggle;
    LinearLayout media_linear, tagLayout;
    TextView privacy_toggle_text, multiple_toggle_text;
    ScrollView scroll_view;

    /**
     * Set by onActivityResult from the picked file's name: false when the guessed MIME type is an
     * image, true otherwise. The Create tap uses it to choose between the byte upload and the URI
     * upload.
     */
    Boolean is_video = false;
    /**
     * 1 for a public set and 0 for a private one, flipped by the privacy switch. It is written to
     * the model's challenge field only when no groupid was passed in; group sets get 0.
     */
    Integer challenge = 1;

    /**
     * Built by create_set_first_time and kept so that the question writes can hand the same object
     * to RecordActivity once the set exists.
     */
    TemplateModel templateModel;
    /**
     * Counts the question fields revealed. Create_Questions_Set sets it to the last filled field
     * and compares it to decide which write's completion leaves the screen.
     */
    int question_enters_by_users = 1;


    /**
     * file is the main media picked in slot 0 and Sponser_File the sponsor image from slot 1; both
     * stay null until a pick succeeds. A non-null file takes priority over any template on Create,
     * and a non-null Sponser_File puts the sponsor upload before create_set.
     */
    File file, Sponser_File;
    /**
     * For an image this holds the file system path. For a video it holds the content URI string,
     * because upload_video passes it to Uri.parse and putFile.
     */
    String path;
    String sponser_path;
    private List<Background> backgrounds_list = new ArrayList<>();
    private List<Background> videoBackgroundList = new ArrayList<>();
    /**
     * Download URL of the uploaded sponsor image. It stays null when no sponsor image was picked,
     * and create_set_first_time then stores an empty string instead.
     */
    private String sponser_url;
    RecyclerView video_recycler, texture_background, tag_recycler_view;
    /**
     * Request codes: 111 tags the storage permission request, which onRequestPermissionsResult
     * matches literally, and 101 and 102 tell onActivityResult whether the pick was for the main
     * media or for the sponsor image.
     */
    private static Integer MY_PERMISSIONS_REQUEST_READ_STORAGE = 111;
    private static Integer PICK_IMAGE = 101;
    private static Integer PICK_IMAGE_SPONSER = 102;
    /**
     * Which picker slot asked for permission, kept so the permission result can open the picker
     * the user actually tapped.
     */
    private int pending_img_type = 0;
    /**
     * The media URL placed in the model's templates list. It is set from an upload, a background
     * adapter or the default Background document, and cleared when the user switches between
     * picking a file and picking a template, or cancels an upload. When it is null at create time
     * the set gets no templates.
     */
    private String template_url;
    FirebaseFirestore db;

    /**
     * ques_count numbers the question documents in write order, starting at 1. Orders becomes the
     * set's order; it is 100 until the fetch of existing sets in onCreate succeeds and replaces it
     * with their count.
     */
    int ques_count = 1, Orders = 100;

    /**
     * Marks the field whose add icon is still live. Exactly one of qu1 to qu10 is true at a time,
     * moving one step down the chain with each icon tap, which also keeps the touch handlers from
     * reading an icon that was already removed.
     */
    boolean qu1 = true, qu2 = false, qu3 = false, qu4 = false, qu5 = false, qu6 = false, qu7 = false, qu8 = false, qu9 = false, qu10 = false;
    /**
     * submit gates create_set; super_user and admin_user are filled in by the two membership
     * checks started in onCreate.
     */
    boolean submit = true, sponser_file_bool = false, normal_file_bool = false, super_user = false, admin_user = false;
    /**
     * style is 0 when multiple entries are allowed and 1 when not, following the second switch.
     * visibility counts how many of the four option fields have been revealed, from 0 to 4.
     */
    Integer style = 1, visibility = 0;
    /**
     * Recreated each time the background dialog opens; the Create tap reads the current selection
     * from whichever pair was made last.
     */
    Background_Pattern_Adapter_Second bck_adapter;
    Background_Video_Adapter_Second bck_adapter_video;
    /**
     * True once the user taps the template box, which also clears any picked file. The Create tap
     * resets it before reading the adapters, so a second tap after an empty template choice falls
     * back to the default background.
     */
    Boolean templatedClicked = false;

    /**
     * Reads the Ids list from the Users document of the Moderators collection. If it contains this
     * user's id, it flags super_user and hides the sponsor name row and the sponsor image picker.
     * A failed read or a missing list leaves the form unchanged.
     */
    public void check_Moderators() {

        FirebaseFirestore.getInstance().collection("Moderators")
                .document("Users").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        //we have a list of user ids.
                        //now we have to check whether it contains our user-id or not.
                        List<String> list = task.isSuccessful() ? (List<String>) task.getResult().get("Ids") : null;
                        // Now check
                        if (list != null && list.contains(userId)) {
                            super_user = true;
                            quest_2_linear.setVisibility(View.GONE);
                            add_sponser_img_linear.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Same membership test against the Admin document. A match sets admin_user and hides the same
     * two sponsor views. Any other outcome, a failed read included, sets admin_user to false
     * without showing the views again, so a match from check_Moderators stays in effect.
     */
    public void check_Admins() {
        FirebaseFirestore.getInstance().collection("Moderators")
                .document("Admin").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        //we have a list of user ids.
                        //now we have to check whether it contains our user-id or not.
                        List<String> list = task.isSuccessful() ? (List<String>) task.getResult().get("Ids") : null;
                        // Now check
                        if (list != null && list.contains(userId)) {
                            admin_user = true;
                            quest_2_linear.setVisibility(View.GONE);
                            add_sponser_img_linear.setVisibility(View.GONE);
                        } else {
                            admin_user = false;
                        }
                    }
                });
    }

    /**
     * The Sets collection under one fixed Video_Input document. The existing-set count, the new
     * set and its Questions subcollection all go through this reference.
     */
    CollectionReference setsCollection;
    Task<QuerySnapshot> setsFetchTask;

    /**
     * Views are bound first because the listeners and the asynchronous checks started below refer
     * to them. The progress dialog runs from 0 to 100 to match the percentages the upload
     * listeners compute. It cannot be dismissed by back or by outside taps, so the Cancel button
     * the uploads add is the user's way out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_code_create_shots);

        init_Views();
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);

        dialog = new ProgressDialog(QuestionSet.this);
        dialog.setMax(100);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setCancelable(false);


        // These reads start here and finish later. The two background lists fill in meanwhile, so
        // the template dialog has entries when the user opens it.
        check_Moderators();
        check_Admins();
        getVideoBackgroundList();
        BackgroundList();
        // A groupid extra ties the new set to that group. It is stored on the model with challenge
        // 0 and passed on to Single_SetView.
        if (getIntent().hasExtra("groupid")) {
            groupid = getIntent().getStringExtra("groupid");
        }

        db = FirebaseFirestore.getInstance();
        setsCollection = db.collection("Video_Input").
                document("8SS5s6C0RaSEAnpgzwHP").
                collection("Sets");
        // Counts the sets that already exist and uses that count as the new set's order; with 12
        // sets stored, the new one gets order 12. A Create tap that reaches create_set_first_time
        // before this finishes, or after it fails, keeps the default 100.
        setsFetchTask = setsCollection.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    Orders = (task.getResult().getDocuments()).size();
                }
            }
        });


        // Hides the button at once so a second tap cannot start another upload; each failure or
        // cancel path below and in the upload methods shows it again. The media source is chosen
        // in priority order: a picked file, then a template chosen in the dialog, then the default
        // background document.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                create.setVisibility(View.GONE);
                if (file != null) {
                    dialog.setMessage("    Sit tight, we are creating your \n \t\t\t\t\t \t \t \t \t \t \t \t new Space.");
                    String Cancel = "Cancel";
                    if (file != null) {
                        // is_video selects the upload style: images are read into memory and sent
                        // as bytes, while videos are streamed from their content URI.
                        if (!is_video) {
                            upload_image(file, path);
                        } else {
                            upload_video(file, path);
                        }
                    }
                } else {
                    // templatedClicked is set only by the same tap that opens the background
                    // dialog, which creates both adapters, so they are not null here. When both
                    // adapters hold a selection, the pattern image wins over the video.
                    if (templatedClicked) {
                        templatedClicked = false;
                        if (bck_adapter.getImageUri() != null || bck_adapter_video.getVideoUri() != null) {
                            if (bck_adapter.getImageUri() != null) {
                                template_url = bck_adapter.getImageUri();
                                if (Sponser_File != null)
                                    upload_sponser_image(Sponser_File, false);
                                else
                                    create_set(false);
                            } else if (bck_adapter_video.getVideoUri() != null) {
                                template_url = bck_adapter_video.getVideoUri();
                                if (Sponser_File != null)
                                    upload_sponser_image(Sponser_File, true);
                                else
                                    create_set(true);
                            }
                        } else {
                            // Nothing was chosen in the dialog, so the button comes back.
                            // templatedClicked is already false, so the next tap uses the default
                            // background.
                            create.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // No file and no template: reads one fixed Background document and uses
                        // its path as an image template, then continues as the image upload does.
                        FirebaseFirestore.getInstance().collection("Background")
                                .document("m2s6RivDanX8aFptSzuy")
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        Background backgroundUrl = task.getResult().toObject(Background.class);
                                        if (backgroundUrl != null) {
                                            template_url = backgroundUrl.getPath();
                                            if (Sponser_File != null)
                                                upload_sponser_image(Sponser_File, false);
                                            else
                                                create_set(false);
                                        } else {
                                            Toast.makeText(QuestionSet.this, "Background Not found", Toast.LENGTH_LONG).show();
                                            create.setVisibility(View.VISIBLE);

                                        }
                                    }
                                });
                    }
                }
            }
        });

    }

    /**
     * Streams the picked video from its content URI, path2, to Storage in a folder named by the
     * current millis, as in millis/videos/clip.mp4; the file argument only supplies the object
     * name. The progress dialog shows while it runs. On success the download URL becomes
     * template_url, and the flow goes on to the sponsor upload or straight to create_set with the
     * video flag set.
     */
    private void upload_video(File file, String path2) {

        String path = file.getAbsolutePath();
        // Keeps the text after the last slash as the object name:
        // /storage/emulated/0/DCIM/clip.mp4 gives clip.mp4.
        String fileUriString = path.substring(file.getAbsolutePath().lastIndexOf("/") + 1, path.length());

        Long timestamp = System.currentTimeMillis();
        StorageReference storage = FirebaseStorage.getInstance().getReference().child(timestamp + "/videos/");
        StorageReference videoRef = storage.child(fileUriString);
        UploadTask uploadTask = videoRef.putFile(Uri.parse(path2));

        // Set before show so it appears on this dialog. upload_image and upload_video each set it,
        // so Cancel aborts whichever upload is running; cancelling clears template_url and brings
        // back the Create button.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                create.setVisibility(View.VISIBLE);
                uploadTask.cancel();
                template_url = null;
            }
        });
        dialog.show();

        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                videoRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        // A failed URL lookup after a finished upload ends the flow here, since
                        // create_set needs the URL.
                        if (!task.isSuccessful()) {
                            Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            create.setVisibility(View.VISIBLE);
                            return;
                        }
                        template_url = task.getResult().toString();
                        if (Sponser_File != null)
                            upload_sponser_image(Sponser_File, true);
                        else
                            create_set(true);
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                create.setVisibility(View.VISIBLE);
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent, cut to an int for the 0 to 100 dialog: 5,000,000 of
                // 20,000,000 bytes gives 25.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                dialog.setProgress((int) progress);
            }
        });
    }

    Calendar date;
    TextInputEditText time;
    /**
     * selected_month is stored 1-based, as shown to the user; tiemPicker subtracts one again
     * before putting it in a Calendar.
     */
    int mYear, mMonth, mDay, mHour, mMinute, selected_year, selected_month, selected_day;

    public long get_end_Mills() {
        // One day after the current time
        Date endDate = new Date();
        endDate = new Date(endDate.getTime() + 86400000);
        return endDate.getTime();
    }

    /**
     * date_time is the day-month-year label from the date step, reused by the time step. The two
     * millis values stay 0 until a time is picked, and 0 is what tells create_set_first_time to
     * fall back to defaults.
     */
    String date_time = "";
    long end_timeInMills = 0;
    long start_timeInMills = 0;

    /**
     * Opens a date picker set to today and, once a date is chosen, chains into the time picker
     * with the same where flag: 0 for the start field, anything else for the end field. Cancelling
     * the date step leaves both label and stored millis unchanged.
     */
    public void showDateTimePicker(final int where) {
        final Calendar currentDate = Calendar.getInstance();
        mYear = currentDate.get(Calendar.YEAR);
        mMonth = currentDate.get(Calendar.MONTH);
        mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(QuestionSet.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                selected_year = year;
                selected_month = monthOfYear + 1;
                selected_day = dayOfMonth;
                // Builds the label without zero padding: day 5 of month index 2 becomes 5-3-
                // followed by the year.
                date_time = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                tiemPicker(where);
            }
        }, mYear, mMonth, mDay).show();
    }

    /**
     * Opens a 12-hour style time picker preset to the current time. The chosen hour and minute are
     * set on a Calendar that already holds the picked date; its seconds and milliseconds keep the
     * values from when it was created. The result goes to the start or end label and millis field,
     * according to where.
     */
    private void tiemPicker(int where) {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        Calendar calendar = Calendar.getInstance();
        // The month is shifted back to 0-based. The calendar holds the picked date, and the hour
        // and minute chosen below are set on it before the millis are stored.
        calendar.set(Calendar.MONTH, selected_month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, selected_day);
        calendar.set(Calendar.YEAR, selected_year);
        TimePickerDialog timePickerDialog = new TimePickerDialog(QuestionSet.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker tp, final int selected_hour, final int selected_minutes) {
                mHour = selected_hour;
                mMinute = selected_minutes;
                calendar.set(Calendar.HOUR_OF_DAY, selected_hour);
                calendar.set(Calendar.MINUTE, selected_minutes);
                if (where == 0) {
                    // The label shows the 24-hour value from the callback without padding, so
                    // 14:05 reads 14 : 5 followed by the date label.
                    start_time.setText(selected_hour + " : " + selected_minutes + " " + date_time);
                    start_timeInMills = calendar.getTimeInMillis();
                } else {
                    end_time.setText(selected_hour + " : " + selected_minutes + " " + date_time);
                    end_timeInMills = calendar.getTimeInMillis();
                }
            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    /**
     * type 0 is the main media and 1 is the sponsor image. When storage access is missing, no
     * picker opens in this call; the permission is requested, with a short note when a rationale
     * is due.
     */
    private void show_img_dialog(int type) {

        // Stored before the permission check so onRequestPermissionsResult can reopen the same
        // slot once access is granted.
        pending_img_type = type;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Both branches ask for read and write storage together; the rationale branch only
            // adds a toast first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
            }
        } else {
            open_Intent(type);
        }
    }

    private void open_Intent(int type) {

        Intent pickLogo = new Intent(Intent.ACTION_GET_CONTENT);
        pickLogo.setType("*/*");
        String[] extraMimeTypes = {"video/*", "image/*"};
        pickLogo.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);

        Intent pickLogo2 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickLogo2.setType("*/*");
        pickLogo2.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeTypes);
        if (type == 0) {
            startActivityForResult(pickLogo2, PICK_IMAGE);
        } else
            startActivityForResult(pickLogo2, PICK_IMAGE_SPONSER);
    }

    /**
     * Handles only the storage request. An empty result array, which an interrupted request
     * delivers, is ignored, and only the first entry, the read permission, decides whether the
     * picker opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111:
                if (grantResults.length == 0) return;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    open_Intent(pending_img_type);
                } else {
                    Toast.makeText(getApplicationContext(), "Please allow Storage Permission.", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                MY_PERMISSIONS_REQUEST_READ_STORAGE.intValue();
        }
    }

    /**
     * Ignores any result other than RESULT_OK, so backing out of the picker keeps the earlier
     * selection. For the main slot it decides image or video, shows a preview, and records the
     * file and path that the matching upload needs. For the sponsor slot it shows the image as the
     * sponsor box background and records Sponser_File.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE) {

                Uri selectedImageUri = data.getData();

                // Only the resolved name's extension is checked: photo.jpg gives image/jpeg and
                // takes this branch, while clip.mp4, or a name with no known extension, falls to
                // the video branch.
                if (isImageFile(getPathFromUri(this, selectedImageUri))) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                        BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                        select_img_seconds.setImageBitmap(bitmap);
                        select_img.setVisibility(View.GONE);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // These assignments sit outside the try, so a bitmap decode failure still
                    // records the file for upload; only the preview is lost.
                    file = new File(getPathFromUri(QuestionSet.this, selectedImageUri));
                    path = getPathFromUri(QuestionSet.this, selectedImageUri);
                    normal_file_bool = true;
                    is_video = false;
                } else {
                    Bitmap thumbnail = videoThumbnail(selectedImageUri, QuestionSet.this);
                    select_img_seconds.setImageBitmap(thumbnail);
                    select_img.setVisibility(View.GONE);
                    is_video = true;
                    file = new File(getPathFromUri(QuestionSet.this, selectedImageUri));
                    // The video path is the content URI string rather than the file path, since
                    // upload_video streams from a URI.
                    path = data.getData().toString();
                }

            } else if (requestCode == PICK_IMAGE_SPONSER) {
                Uri img_Uri = data.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), img_Uri);
                    BitmapDrawable ob = new BitmapDrawable(getResources(), bitmap);
                    add_sponser_img_linear.setBackground(ob);
                    add_sponser_img_text.setVisibility(View.GONE);
                    select_sponser_img.setVisibility(View.GONE);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // As with the main image, the sponsor file is recorded even if the preview bitmap
                // could not be loaded.
                Sponser_File = new File(getPathFromUri(QuestionSet.this, img_Uri));
                sponser_file_bool = true;
            }

        }
    }

    /**
     * Resolves a content URI to a file system path with the helper for the running SDK level,
     * split at KitKat (API 19). The result feeds the File objects and the MIME guess.
     */
    public String getPathFromUri(Context context, Uri sourceUri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI11to18(context, sourceUri);
        else
            return FeedExtraUtilsKotlin.INSTANCE.getRealPathFromURIAPI19(context, sourceUri);
    }

    /**
     * Reads the whole image into memory, sized by file.length() cast to int, and uploads the bytes
     * to millis/images/name in Storage. A read failure stops before the dialog appears and brings
     * back the Create button. On success it fetches the download URL into template_url and
     * continues to the sponsor upload, or to create_set with the video flag off.
     */
    private void upload_image(File file, String filePath) {

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            create.setVisibility(View.VISIBLE);
            return;
        }

        String path = file.getAbsolutePath();
        String fileUriString = path.substring(file.getAbsolutePath().lastIndexOf("/") + 1, path.length());
        Long timestamp = System.currentTimeMillis();

        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference storageImage = storageRef.child(timestamp + "/images/");
        UploadTask uploadTask = storageImage.child(fileUriString).putBytes(bytes);

        // Register observers to listen for when the upload is done or if it fails

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                create.setVisibility(View.VISIBLE);
                uploadTask.cancel();
                template_url = null;
            }
        });
        dialog.show();

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                create.setVisibility(View.VISIBLE);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                new File(fileUriString).delete();
                // taskSnapshot.getMetadata() contains file metadata such as size, content-type, etc.

                FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                StorageReference storage_ref = firebaseStorage.getReference();
                // Rebuilds a reference to the same object from the captured timestamp and name,
                // because the download URL is asked for after the upload finishes.
                StorageReference storageImages = storage_ref.child(timestamp + "/images/");
                StorageReference imgRef = storageImages.child(fileUriString);
                // Continue with the task to get the download URL
                imgRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri imgurl) {
                        template_url = imgurl.toString();
                        if (Sponser_File != null) {
                            upload_sponser_image(Sponser_File, false);
                        } else
                            create_set(false);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        create.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                dialog.setProgress((int) progress);
            }
        });
    }

    /**
     * Uploads the sponsor image the same way as upload_image, into its own millis/images folder,
     * then stores its download URL in sponser_url and calls create_set. is_video plays no part in
     * the upload; it is carried through so create_set still knows the main media type. It sets no
     * Cancel button and does not show the dialog itself, so it relies on whatever the caller left
     * showing.
     */
    private void upload_sponser_image(File file, boolean is_video) {

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            create.setVisibility(View.VISIBLE);
            return;
        }
        String path = file.getAbsolutePath();
        String fileUriString = path.substring(file.getAbsolutePath().lastIndexOf("/") + 1, path.length());

        Long timestamp = System.currentTimeMillis();

        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference storageImage = storageRef.child(timestamp + "/images/");

        UploadTask uploadTask = storageImage.child(fileUriString).putBytes(bytes);
        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                create.setVisibility(View.VISIBLE);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                new File(fileUriString).delete();
                // taskSnapshot.getMetadata() contains file metadata such as size, content-type, etc.

                FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                StorageReference storage_ref = firebaseStorage.getReference();
                StorageReference storageImages = storage_ref.child(timestamp + "/images/");
                StorageReference imgRef = storageImages.child(fileUriString);
                // Continue with the task to get the download URL
                imgRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri imgurl) {
                        // Only the success path continues; create_set runs once the sponsor URL is
                        // known, so the model can include it.
                        sponser_url = imgurl.toString();
                        create_set(is_video);
                    }
                });
            }
        });
    }

    /**
     * Inserts the bitmap into the shared image store with MediaStore.insertImage under the title
     * Title and turns the returned string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Log.wtf("PATH_BADDD_1440", inImage.toString());
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Binds every view and wires the form's listeners. Several listeners refer to fields bound
     * later in this method, such as quest_4 inside quest_1's handler; that works because they only
     * run on user input after the method returns.
     */
    private void init_Views() {

        dialog_box_relative = (RelativeLayout) findViewById(R.id.dialog_box_relative);

        // Choosing a template clears the picked media preview, file and template_url, so the
        // Create tap cannot take the file branch, and opens the background dialog, which rebuilds
        // both adapters.
        dialog_box_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_img_seconds.setImageBitmap(null);
                select_img.setVisibility(View.VISIBLE);
                file = null;
                template_url = null;
                templatedClicked = true;
                Show_background_Dialog();
            }
        });
        dialog_box_placeholder = (ImageView) findViewById(R.id.dialog_box_placeholder);
        dialog_box_images = (CircleImageView) findViewById(R.id.dialog_box_images);

        dialogbox_templates = (TextView) findViewById(R.id.dialogbox_templates);

        etDetails = (EditText) findViewById(R.id.et_details);
        etHashTag = (EditText) findViewById(R.id.et_hash_tag);
        tagLayout = (LinearLayout) findViewById(R.id.tagLayout);
        tag_recycler_view = (RecyclerView) findViewById(R.id.tag_recycler_view);
        tag_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // On every change this rebuilds tags_list from the whole text, and tracks the hashtag
        // being typed through has_index to drive the suggestion list.
        etHashTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (charSequence != null && charSequence.length() > 0) {
                    String hashTages = charSequence.toString();
                    // A tag is the text between a # and the next space, lowercased; a tag still
                    // being typed at the end has no space after it and is not collected. For #Fun
                    // #Art go the list is fun and art. A later # before a space restarts the tag,
                    // so ##x followed by a space yields x.
                    tags_list = new ArrayList<>();
                    int lastIndex = -1;
                    for (int index = 0; index < hashTages.length(); index++) {
                        if (hashTages.charAt(index) == ' ' && lastIndex != -1) {
                            int startIndex = lastIndex + 1;
                            int endIndex = index;
                            if (lastIndex < endIndex) {
                                tags_list.add(hashTages.substring(startIndex, endIndex).toLowerCase());
                            }
                            lastIndex = -1;
                        }
                        if (hashTages.charAt(index) == '#') {
                            lastIndex = index;
                        }

                    }
                } else {
                    // Empty text hides the suggestions and forgets the tracked # position.
                    tagLayout.setVisibility(View.GONE);
                    has_index = -1;
                }


                if (charSequence != null && charSequence.length() > 0) {

                    String s = charSequence.toString();

                    if (has_index != -1) {
                        tagLayout.setVisibility(View.VISIBLE);
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }

                    // While a # is being typed, the text after it is the search prefix: with
                    // has_index 3, hi #ar searches ar. If deleting has cut the text back to the #
                    // position or before, the tracking is dropped instead.
                    if (has_index != -1) {
                        int index = has_index;
                        if (index < s.length()) {
                            String searchTest = s.substring(index + 1, s.length());
                            setHasTags(searchTest.toLowerCase());
                        } else {
                            has_index = -1;
                        }
                    }

                    // A trailing space ends the tag: suggestions close and tracking stops. This
                    // runs after the search above, so the text with its space has already been
                    // queried once.
                    if (has_index != -1 && s.charAt(s.length() - 1) == ' ') {
                        int index = has_index;
                        if (index < s.length()) {
                            String searchTest = s.substring(index, s.length() - 1);
                            has_index = -1;
                            tagLayout.setVisibility(View.GONE);
                        } else {
                            has_index = -1;
                        }
                    }

                    // A # typed at the end starts tracking. The check comes last, so the search
                    // only starts with the next character, and the # alone shows nothing.
                    if (s.charAt(s.length() - 1) == '#') {
                        has_index = s.length() - 1;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        add_sponser_img_text = (TextView) findViewById(R.id.add_sponser_img_text);
        select_sponser_img = (ImageView) findViewById(R.id.select_sponser_img);


        add_img_text = (TextView) findViewById(R.id.add_img_text);
        select_img = (ImageView) findViewById(R.id.select_img);
        select_img_seconds = (CircleImageView) findViewById(R.id.select_img_seconds);
        add_img_linear = (RelativeLayout) findViewById(R.id.add_img_linear);
        // Picking a file clears the template preview and URL so the file is the only media source;
        // the picker opens once storage access is in place.
        add_img_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_box_images.setImageBitmap(null);
                dialog_box_placeholder.setVisibility(View.VISIBLE);
                if (template_url != null) {
                    template_url = null;
                }
                show_img_dialog(0);
            }
        });
        add_sponser_img_linear = (LinearLayout) findViewById(R.id.add_sponser_img_linear);
        add_sponser_img_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_img_dialog(1);
            }
        });

        start_time = (TextView) findViewById(R.id.start_time);
        end_time = (TextView) findViewById(R.id.end_time);
        // 0 targets the start field and 1 the end field; showDateTimePicker passes the flag
        // through to the time step.
        start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(0);
            }
        });

        end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateTimePicker(1);
            }
        });
        // The sponsor rows are bound to quest_2_linear and quest_3_linear. The question rows
        // quest_4 to quest_10 start hidden and are revealed one by one by the add icons.
        quest_2_linear = (LinearLayout) findViewById(R.id.sponser_linear);
        quest_3_linear = (LinearLayout) findViewById(R.id.sponser_description);
        quest_4_linear = (LinearLayout) findViewById(R.id.quest_4_linear);
        quest_4_linear.setVisibility(View.GONE);
        quest_5_linear = (LinearLayout) findViewById(R.id.quest_5_linear);
        quest_5_linear.setVisibility(View.GONE);
        quest_6_linear = (LinearLayout) findViewById(R.id.quest_6_linear);
        quest_6_linear.setVisibility(View.GONE);
        quest_7_linear = (LinearLayout) findViewById(R.id.quest_7_linear);
        quest_7_linear.setVisibility(View.GONE);
        quest_8_linear = (LinearLayout) findViewById(R.id.quest_8_linear);
        quest_8_linear.setVisibility(View.GONE);
        quest_9_linear = (LinearLayout) findViewById(R.id.quest_9_linear);
        quest_9_linear.setVisibility(View.GONE);
        quest_10_linear = (LinearLayout) findViewById(R.id.quest_10_linear);
        quest_10_linear.setVisibility(View.GONE);
        quest_11_linear = (LinearLayout) findViewById(R.id.quest_11_linear);
        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                6.0f
        );


        // One add icon, sized 100 by 100 pixels because setCompoundDrawables draws with the
        // drawable's own bounds, is shared by quest_1 and quest_4 to quest_9.
        Drawable img = (getResources().getDrawable(R.drawable.add));
        img.setBounds(0, 0, 100, 100);


        create = (TextView) findViewById(R.id.create);

        main_question_layout = (LinearLayout) findViewById(R.id.main_question_layout);
        quest_1 = (TextInputEditText) findViewById(R.id.quest_1);
        quest_1.setCompoundDrawables(null, null, img, null);
        // The add icon opens the question chain at quest_4 (quest_2 and quest_3 are the sponsor
        // fields), which counts as the fourth field entered, as its own icon expects.
        quest_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The qu flag is tested first, so once the icon is removed and its slot in
                    // getCompoundDrawables is empty, the width lookup is never reached. The tap
                    // counts as on the icon when the raw x is at or past the field's right edge
                    // minus the icon width.
                    if (qu1 && event.getRawX() >= (quest_1.getRight() - quest_1.getCompoundDrawables()[2].getBounds().width())) {
                        quest_4_linear.setVisibility(View.VISIBLE);
                        quest_4.requestFocus();
                        quest_1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users = 4;
                        qu1 = false;
                        qu4 = true;
                        return true;
                    }
                }
                return false;
            }
        });

        text_hasTag = (TextView) findViewById(R.id.text_hasTag);
        input_hashTag = (TextInputLayout) findViewById(R.id.input_hashTag);
        input_details_field = (TextInputLayout) findViewById(R.id.input_details_field);
        options_layout = (LinearLayout) findViewById(R.id.options_layout);
        details_linear = (LinearLayout) findViewById(R.id.details_linear);
        option_one = (EditText) findViewById(R.id.option_one);
        option_two = (EditText) findViewById(R.id.option_two);
        option_three = (EditText) findViewById(R.id.option_three);
        option_four = (EditText) findViewById(R.id.option_four);
        set_visibility_button = (ImageButton) findViewById(R.id.set_visibility_button);
        button_add_options = (ImageButton) findViewById(R.id.button_add_options);
        set_visibility_hashtag_button = (ImageButton) findViewById(R.id.set_visibility_hashtag_button);
        media_layout = (LinearLayout) findViewById(R.id.media_layout);
        set_visibility_media_button = (ImageButton) findViewById(R.id.set_visibility_media_button);
        options_layout_linear = (LinearLayout) findViewById(R.id.options_layout_linear);
        hastag_linear = (LinearLayout) findViewById(R.id.hastag_linear);
        privacy_toggle = (LabeledSwitch) findViewById(R.id.privacy_toggle);
        multiple_toggle = (LabeledSwitch) findViewById(R.id.multiple_toggle);
        multiple_toggle_text = (TextView) findViewById(R.id.multiple_toggle_text);
        media_linear = (LinearLayout) findViewById(R.id.media_linear);
        scroll_view = findViewById(R.id.scroll_view);
        privacy_toggle_text = (TextView) findViewById(R.id.privacy_toggle_text);

        // Both switches show no labels; their meaning is carried by the text views updated in
        // their listeners.
        privacy_toggle.setEnabled(true);
        privacy_toggle.setLabelOff("");
        privacy_toggle.setLabelOn("");
        privacy_toggle.setColorOff(Color.parseColor("#F0F0F0"));

        multiple_toggle.setLabelOff("");
        multiple_toggle.setLabelOn("");
        multiple_toggle.setColorOff(Color.parseColor("#F0F0F0"));
        multiple_toggle.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    style = 0;
                    multiple_toggle_text.setText("Multiple Entries - Allowed");
                } else {
                    style = 1;
                    multiple_toggle_text.setText("Multiple Entries - Not Allowed");
                }
            }
        });

        // Private sets hide the details, hashtag and media sections, and challenge follows the
        // switch until create time. Text already typed into the hidden sections is still
        // collected.
        privacy_toggle.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    challenge = 1;
                    privacy_toggle_text.setText("Visibility - Public");
                    details_linear.setVisibility(View.VISIBLE);
                    hastag_linear.setVisibility(View.VISIBLE);
                    media_linear.setVisibility(View.VISIBLE);

                }else{
                    challenge = 0;
                    privacy_toggle_text.setText("Visibility - Private");
                    details_linear.setVisibility(View.GONE);
                    hastag_linear.setVisibility(View.GONE);
                    media_linear.setVisibility(View.GONE);
                }
            }
        });
        set_visibility_hashtag_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isShown is false when the field or any ancestor is hidden, so a tap while the
                // section is hidden makes the field visible rather than hiding it.
                if (input_hashTag.isShown()) {
                    input_hashTag.setVisibility(View.GONE);
                } else {
                    input_hashTag.setVisibility(View.VISIBLE);
                }

            }
        });

        set_visibility_media_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (media_layout.isShown()) {
                    media_layout.setVisibility(View.GONE);

                } else {
                    media_layout.setVisibility(View.VISIBLE);
                    scroll_view.fullScroll(View.FOCUS_DOWN);
                }
                // The posted scroll runs after the next layout pass, when the newly shown media
                // section has a height, so the view can reach the real bottom; the immediate call
                // above runs before that.
                scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        button_add_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reveals the next option field, up to four, and later taps fall to
                // default and do nothing. create_set_first_time reads the four fields by their
                // text, not by this counter.
                switch (visibility) {
                    case 0:
                        option_one.setVisibility(View.VISIBLE);
                        visibility++;
                        break;
                    case 1:
                        option_two.setVisibility(View.VISIBLE);
                        visibility++;
                        break;
                    case 2:
                        option_three.setVisibility(View.VISIBLE);
                        visibility++;
                        break;
                    case 3:
                        option_four.setVisibility(View.VISIBLE);
                        visibility++;
                        break;
                    default:
                        break;

                }
            }
        });


        set_visibility_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (input_details_field.isShown()) {
                    input_details_field.setVisibility(View.GONE);
                } else {
                    input_details_field.setVisibility(View.VISIBLE);
                }
            }
        });
        // quest_2 and quest_3 hold the sponsor name and description, not questions;
        // Create_Questions_Set never writes them.
        quest_2 = (TextInputEditText) findViewById(R.id.sponser_name);
        quest_3 = (TextInputEditText) findViewById(R.id.sponser_description_text);
        quest_4 = (TextInputEditText) findViewById(R.id.quest_4);
        quest_4.setCompoundDrawables(null, null, img, null);
        // Each add icon from quest_4 to quest_9 reveals the next row, passes focus to it, removes
        // its own icon and moves the live flag on. The counter rises by one per tap: quest_1's
        // icon sets 4, quest_4's sets 5, up to 10 after quest_9's. quest_10 gets no icon, so the
        // chain ends there.
        quest_4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu4 && event.getRawX() >= (quest_4.getRight() - quest_4.getCompoundDrawables()[2].getBounds().width())) {
                        quest_5_linear.setVisibility(View.VISIBLE);
                        quest_5.requestFocus();
                        quest_4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu4 = false;
                        qu5 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_5 = (TextInputEditText) findViewById(R.id.quest_5);
        quest_5.setCompoundDrawables(null, null, img, null);
        quest_5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu5 && event.getRawX() >= (quest_5.getRight() - quest_5.getCompoundDrawables()[2].getBounds().width())) {
                        quest_6_linear.setVisibility(View.VISIBLE);
                        quest_6.requestFocus();
                        quest_5.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu5 = false;
                        qu6 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_6 = (TextInputEditText) findViewById(R.id.quest_6);
        quest_6.setCompoundDrawables(null, null, img, null);
        quest_6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu6 && event.getRawX() >= (quest_6.getRight() - quest_6.getCompoundDrawables()[2].getBounds().width())) {
                        quest_7_linear.setVisibility(View.VISIBLE);
                        quest_7.requestFocus();
                        quest_6.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu6 = false;
                        qu7 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_7 = (TextInputEditText) findViewById(R.id.quest_7);
        quest_7.setCompoundDrawables(null, null, img, null);
        quest_7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu7 && event.getRawX() >= (quest_7.getRight() - quest_7.getCompoundDrawables()[2].getBounds().width())) {
                        quest_8_linear.setVisibility(View.VISIBLE);
                        quest_8.requestFocus();
                        quest_7.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu7 = false;
                        qu8 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_8 = (TextInputEditText) findViewById(R.id.quest_8);
        quest_8.setCompoundDrawables(null, null, img, null);
        quest_8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu8 && event.getRawX() >= (quest_8.getRight() - quest_8.getCompoundDrawables()[2].getBounds().width())) {
                        quest_9_linear.setVisibility(View.VISIBLE);
                        quest_9.requestFocus();
                        quest_8.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu8 = false;
                        qu9 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_9 = (TextInputEditText) findViewById(R.id.quest_9);
        quest_9.setCompoundDrawables(null, null, img, null);
        quest_9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (qu9 && event.getRawX() >= (quest_9.getRight() - quest_9.getCompoundDrawables()[2].getBounds().width())) {
                        quest_10_linear.setVisibility(View.VISIBLE);
                        quest_10.requestFocus();
                        quest_9.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        question_enters_by_users++;
                        qu9 = false;
                        qu10 = true;
                        return true;
                    }
                }
                return false;
            }
        });
        quest_10 = (TextInputEditText) findViewById(R.id.quest_10);
        set_name = (TextInputEditText) findViewById(R.id.set_name);

        // Capitalizes the first letter of each word as it is typed. The replacement text triggers
        // this watcher again, and the re-entry finds an uppercase letter or a cleared tag flag, so
        // it stops after one round.
        set_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && charSequence.length() > 1) {
                    tag = false;
                    // Only a lowercase a to z right after a space is raised: typing hello w
                    // becomes hello W. setSelection puts the cursor back at the end, since setText
                    // resets it.
                    if (charSequence.charAt(charSequence.length() - 1) >= 'a' && charSequence.charAt(charSequence.length() - 1) <= 'z' && charSequence.charAt(charSequence.length() - 2) == ' ') {
                        String s = "" + charSequence.charAt(charSequence.length() - 1);
                        String m = charSequence.subSequence(0,charSequence.length()-1).toString()+s.toUpperCase();
                        Log.d("TAG","pp "+m);
                        set_name.setText(m);
                        set_name.setSelection(set_name.length());
                    }
                }else {
                    // tag guards the single-character case. Typing m into an empty field gives M;
                    // the re-entry with M finds tag false and only sets it back to true, ready for
                    // the next time the field is cleared.
                    if (charSequence != null && charSequence.length() == 1 && tag) {
                        String s = "" + charSequence.charAt(charSequence.length() - 1);
                        tag = false;
                        String m = s.toUpperCase();
                        Log.d("TAG","ppkk "+m);
                        set_name.setText(m);
                        set_name.setSelection(set_name.length());
                    }else{
                        tag = true;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


    }

    boolean tag = true;


    /**
     * Index of the # currently being typed in the hashtag field, or -1 when there is none. The
     * suggestion click uses it to cut the text back to just before that #.
     */
    int has_index = -1;
    ImageButton set_visibility_button, set_visibility_hashtag_button, set_visibility_media_button;
    ImageButton button_add_options;
    /**
     * Replaced with a new list on every hashtag edit, never changed in place;
     * create_set_first_time stores it in the model and hands it to setHashTags.
     */
    List<String> tags_list = new ArrayList<>();
    /**
     * The suggestion adapter now attached, kept so it can be stopped when a new search replaces it
     * and in onDestroy.
     */
    FirestoreRecyclerAdapter<HashTag, HashTagViewHolder> tag_adapter;

    /**
     * Holds the single tag label of one suggestion row.
     */
    public class HashTagViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTag;

        public HashTagViewHolder(View itemView) {
            super(itemView);
            tvTag = itemView.findViewById(R.id.tv_tag);
        }
    }

    /**
     * Builds a Firestore-backed list of up to 30 hashtags ordered by name, starting at the typed
     * prefix, and swaps it into the suggestion list. startAt begins at the prefix but does not
     * stop where it ends, so ar returns ar and art and then whatever sorts after, such as tags
     * starting with b, up to the limit.
     */
    private void setHasTags(String searchQuery) {
        Query query = db.collection("hashtags").
                limit(30).
                orderBy("hashtag").
                startAt(searchQuery);
        FirestoreRecyclerOptions<HashTag> response = new FirestoreRecyclerOptions.Builder<HashTag>()
                .setQuery(query, HashTag.class)
                .build();

        FirestoreRecyclerAdapter<HashTag, HashTagViewHolder> adapter = new FirestoreRecyclerAdapter<HashTag, HashTagViewHolder>(response) {

            @Override
            protected void onBindViewHolder(@NonNull HashTagViewHolder holder, int position, @NonNull HashTag model) {

                holder.tvTag.setText("#" + model.getHashtag());
                holder.tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps the text before the tracked #, then writes the full tag and a
                        // space: hi #ar becomes hi #art followed by a space. That setText runs the
                        // watcher, which collects art and, seeing the trailing space, closes the
                        // list.
                        String hash = etHashTag.getText().toString().substring(0, has_index);
                        etHashTag.setText(hash + "#" + model.getHashtag() + " ");
                    }
                });
            }


            @Override
            public HashTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hastag_layout, parent, false);
                return new HashTagViewHolder(itemView);
            }

        };
        // The old adapter is stopped before the new one starts, so only one query listener stays
        // attached.
        if (tag_adapter != null) {
            tag_adapter.stopListening();
        }
        tag_adapter = adapter;
        tag_recycler_view.setAdapter(adapter);
        adapter.startListening();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Detaches the suggestion query listener when the screen goes away.
        if (tag_adapter != null) {
            tag_adapter.stopListening();
        }
        super.onDestroy();
    }


    /**
     * Writes each non-empty question as its own document in the new set's Questions subcollection,
     * numbered in write order by ques_count, so skipped fields leave no gaps. All writes are
     * started together and navigation waits only on the write of the last filled field. With
     * quest_1 and quest_5 filled and quest_4 empty, the numbers are 1 and 2, the counter becomes
     * 5, and quest_5's completion opens RecordActivity.
     */
    private void Create_Questions_Set(String set_id) {
        question_enters_by_users = 1;
        // Recomputes the last filled field from the text rather than from the icon taps:
        // later_quests[n] is field n + 4, and the highest non-empty one wins. If none is filled
        // the counter stays 1.
        TextInputEditText[] later_quests = {quest_4, quest_5, quest_6, quest_7, quest_8, quest_9, quest_10};
        for (int n = 0; n < later_quests.length; n++) {
            if (!later_quests[n].getText().toString().isEmpty())
                question_enters_by_users = n + 4;
        }
        // create_set_first_time puts a space into an empty first question, so on that path this
        // block always runs, and a set with no later questions still reaches Single_SetView.
        if (!quest_1.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_1.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            // Completion fires on success or failure. When only the first question
                            // exists this is the deciding write, so it closes the dialog and opens
                            // the set view, adding the group id when one was given.
                            if (question_enters_by_users == 1) {
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(),
                                        Single_SetView.class);
                                intent.putExtra("SetId", set_id);
                                intent.putExtra("From_notification", false);
                                if (groupid != null)
                                    intent.putExtra("groupid", groupid);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
        }

        // The later blocks repeat one pattern: take the next number, write the question, and if
        // this field is the last filled one, open RecordActivity on completion.
        if (!quest_4.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_4.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 4) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        if (!quest_5.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_5.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 5) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        if (!quest_6.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_6.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 6) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        if (!quest_7.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_7.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 7) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        if (!quest_8.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_8.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 8) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        if (!quest_9.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_9.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 9) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }

        // quest_10 ends the chain, so a filled quest_10 always makes this the write that
        // navigates.
        if (!quest_10.getText().toString().isEmpty()) {
            Calendar cal = Calendar.getInstance(Locale.US);
            QuestionsModel qm = new QuestionsModel();
            qm.setQuestion(quest_10.getText().toString().trim());
            qm.setQuestion_no(ques_count);
            qm.setUrl("");
            qm.setId("");
            qm.setTimeinmills(cal.getTimeInMillis());
            ques_count++;
            setsCollection.document(set_id).collection("Questions")
                    .add(qm)
                    .addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentReference> task) {
                            if (question_enters_by_users == 10) {
                                open_record_Activity(templateModel, set_id);
                            }
                        }
                    });
        }
    }

    /**
     * Opens the recorder for the new set with the model, the set's document id and a marker saying
     * the set was just created. finish removes this form, so back does not return to it.
     */
    private void open_record_Activity(TemplateModel templateModel, String newDocId) {

        Intent intent = new Intent(getApplicationContext(), RecordActivity.class);
        intent.putExtra("questionset", (Serializable) templateModel);
        intent.putExtra("questionsetId", newDocId);
        intent.putExtra("from", "NewQuestionSet");

        startActivity(intent);
        finish();
    }

    /**
     * Single entry point once the uploads are done. It goes ahead only while submit is true;
     * otherwise it closes the dialog and logs the repeated tap.
     */
    private void create_set(Boolean is_video) {
        if (submit) {
            create_set_first_time(is_video);
        } else {
            dialog.dismiss();
            Log.d("Tag", "Click submit button twice");
        }
    }

    /**
     * Turns the form into a TemplateModel, adds it to the Sets collection and, once Firestore
     * returns the new id, writes the questions. It runs after the upload chain has settled
     * template_url and sponser_url, and reads everything else straight from the views and fields.
     */
    private void create_set_first_time(Boolean is_video) {
        String superset_name = set_name.getText().toString().trim();
        String set_question_one = quest_1.getText().toString().trim();
        ArrayList<String> options = new ArrayList<>();
        // Only filled option fields are kept, in field order and untrimmed, whether or not the add
        // button revealed them.
        if (!option_one.getText().toString().isEmpty()) {
            options.add(option_one.getText().toString());
        }
        if (!option_two.getText().toString().isEmpty()) {
            options.add(option_two.getText().toString());
        }
        if (!option_three.getText().toString().isEmpty()) {
            options.add(option_three.getText().toString());
        }
        if (!option_four.getText().toString().isEmpty()) {
            options.add(option_four.getText().toString());
        }
        templateModel = new TemplateModel();

        ArrayList<Integer> arrayList = new ArrayList<>();

        // Only a video, uploaded or picked as a template, records a media type list, holding the
        // single value 3; other sets leave it unset.
        if (is_video) {
            arrayList.add(3);
            templateModel.setMediatypes(arrayList);
        }

        if (!superset_name.isEmpty()) {
            templateModel.setName(superset_name);
        } else {
            templateModel.setName("My Shots");
        }
        // An empty first question gives an empty description, and the field gets a single space so
        // Create_Questions_Set still writes a first question and can navigate when no other
        // question is filled.
        if (set_question_one.isEmpty()) {
            templateModel.setDescription("");
            quest_1.setText(" ");
        } else {
            templateModel.setDescription(set_question_one);
        }
        // Orders is the existing-set count, or 100 if that count never arrived.
        templateModel.setOrder(Orders);
        templateModel.setIntrourl(null);
        if (!quest_2.getText().toString().isEmpty()) {
            templateModel.setTime(0);
        } else {
            templateModel.setTime(0L);
        }
        // A group set gets challenge 0; otherwise the privacy switch decides.
        if (groupid != null) {
            templateModel.setGroupid(groupid);
            templateModel.setChallenge(0L);
        } else {
            templateModel.setChallenge(challenge.longValue());
            templateModel.setGroupid(null);
        }
        templateModel.setPrivacy(1L);
        templateModel.setStyle(style);
        templateModel.setStatus(1L);
        // The creator's id is stored as the owner and as the only entry in users; a missing stored
        // id becomes an empty string.
        templateModel.setUserid(prefs.getString("userid", ""));
        ArrayList<String> users = new ArrayList<>();
        users.add(prefs.getString("userid", ""));
        templateModel.setUsers(users);
        templateModel.setTransitiontime(4);

        // Subtype depends on media and options: media with no options gives d31, media with
        // options gives p1 and stores them, and no media gives d01 with no templates, dropping any
        // options. An image template plus two filled options gives p1 with a two-entry options
        // list.
        if (template_url != null) {
            List<String> templates = new ArrayList<String>();
            templates.add(template_url);
            templateModel.setTemplates(templates);
            if (options.isEmpty()) {
                templateModel.setSubtype("d31");
            } else {
                templateModel.setSubtype("p1");
                templateModel.setOptions(options);
            }
        } else {
            templateModel.setSubtype("d01");
            templateModel.setTemplates(null);

        }
        if (sponser_url != null) {
            templateModel.setSponsorimage(sponser_url);
        } else {
            templateModel.setSponsorimage("");
        }

        String sponser_name = quest_2.getText().toString();
        String sponser_description = quest_3.getText().toString();

        if (sponser_name != null) {
            templateModel.setSponsorname(sponser_name);
        } else {
            templateModel.setSponsorname("");
        }
        if (sponser_description != null) {
            templateModel.setSponsordescription(sponser_description);
        } else {
            templateModel.setSponsordescription("");
        }
        templateModel.setType("drawing");
        templateModel.setCategory("Writing");

        // Details are set only when they hold more than whitespace; otherwise the field is left
        // unset.
        String et_detail = etDetails.getText().toString().trim();
        if (!TextUtils.isEmpty(et_detail)) {
            templateModel.setDetails(et_detail);
        }
        // The tag counters are updated on a separate thread that starts before the set write and
        // is not waited on, so they may finish before or after it.
        if (tags_list.size() > 0) {
            templateModel.setHashtags(tags_list);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setHashTags();
                }
            });
            thread.start();
        }
        Calendar cal = Calendar.getInstance(Locale.US);
        // Week number as counted by a US-locale calendar, where weeks start on Sunday.
        int week = cal.get(Calendar.WEEK_OF_YEAR);
        templateModel.setWeek(week);
        templateModel.setLastmodified(System.currentTimeMillis());
        // Times set with the pickers are saved. Without a pick the start is the current clock and
        // the end is the current clock plus this fixed offset.
        templateModel.setStarttime(start_timeInMills != 0 ? start_timeInMills : System.currentTimeMillis());
        long end = end_timeInMills != 0 ? end_timeInMills : System.currentTimeMillis() + 889032704;
        templateModel.setEndtime(end);

        // Adds the set with a generated id. A failure closes the dialog and brings back the
        // button; success passes the id to Create_Questions_Set, which also decides when to leave.
        setsCollection.add(templateModel).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                if (!task.isSuccessful()) {
                    dialog.dismiss();
                    Toast.makeText(QuestionSet.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    create.setVisibility(View.VISIBLE);
                    return;
                }
                String newDocId = task.getResult().getId();
                Create_Questions_Set(newDocId);
            }
        });

    }

    /**
     * For each collected tag, looks up a document with that exact hashtag. If none exists, it adds
     * one with both counters at 1. Otherwise it adds one to total_count on the first match.
     */
    private void setHashTags() {
        // Holds the list present at the start; the hashtag watcher replaces tags_list rather than
        // changing it, so typing during the lookups does not alter this loop.
        final List<String> tags = tags_list;
        for (int i = 0; i < tags.size(); i++) {
            // Copied into a final local so each asynchronous callback reads its own tag.
            final int tagIndex = i;
            db.collection("hashtags")
                    .whereEqualTo("hashtag", tags.get(i))
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // A new tag starts with total_count and count at 1, plus its creation
                            // time.
                            if (queryDocumentSnapshots.isEmpty()) {
                                Map<String, Object> data = new HashMap<>();
                                data.put("hashtag", tags.get(tagIndex));
                                data.put("total_count", 1);
                                data.put("count", 1);
                                data.put("timeInMills", System.currentTimeMillis());
                                db.collection("hashtags").
                                        add(data);
                            } else {
                                DocumentSnapshot snapshot = null;
                                for (QueryDocumentSnapshot dc : queryDocumentSnapshots) {
                                    snapshot = dc;
                                    break;
                                }
                                if (snapshot != null) {
                                    HashTag hashTag = snapshot.toObject(HashTag.class);
                                    Map<String, Object> data = new HashMap<>();
                                    // FieldValue.increment is applied on the server, so concurrent
                                    // updates from other users add up; count is left as it is.
                                    data.put("total_count", FieldValue.increment(1L));
                                    db.collection("hashtags").
                                            document(snapshot.getId()).
                                            update(data);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Grabs a frame at 1 microsecond, near the start of the video, as the preview for the main
     * media box. A failure to release is only logged, so the frame is still returned.
     */
    Bitmap videoThumbnail(Uri filePath, Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, filePath);
        Bitmap b = retriever.getFrameAtTime(1);
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Guesses the MIME type from the name's extension alone, without reading the file: a.png gives
     * image/png and true, a.mp4 gives false, and an unknown extension gives null and false.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * Loads the Background documents in ascending Order into backgrounds_list, which the pattern
     * adapter receives when the template dialog opens. Results are appended, so each call adds to
     * what is already there.
     */
    public void BackgroundList() {
        FirebaseFirestore.getInstance().collection("Background").orderBy("Order", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        List<DocumentSnapshot> docs = task.getResult().getDocuments();
                        if (docs != null) {
                            for (DocumentSnapshot snapshot : docs) {
                                Background bg = snapshot.toObject(Background.class);
                                backgrounds_list.add(bg);
                            }
                        }
                    }
                });
    }

    /**
     * Same load for the VideoBackground documents into videoBackgroundList, which the video
     * adapter receives.
     */
    public void getVideoBackgroundList() {
        FirebaseFirestore.getInstance().collection("VideoBackground").orderBy("Order", Query.Direction.ASCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        List<DocumentSnapshot> docs = task.getResult().getDocuments();
                        if (docs != null) {
                            for (DocumentSnapshot snapshot : docs) {
                                Background bg = snapshot.toObject(Background.class);
                                videoBackgroundList.add(bg);
                            }
                        }
                    }
                });

    }

    /**
     * Shows the template picker as a dialog anchored at the bottom left, offset 32 and 220 pixels,
     * with a pattern grid and a video grid of three columns each. Both adapters are made fresh at
     * each opening and receive the dialog and the two preview views, so the Create tap reads only
     * choices made in the latest opening.
     */
    private void Show_background_Dialog() {
        View view = (View.inflate(QuestionSet.this, R.layout.select_bg_dialog_second, null));

        dialog_Background = new AlertDialog.Builder(QuestionSet.this).setView(view).create();
        dialog_Background.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog_Background.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wmlp.x = 32;
        wmlp.y = 220;
        dialog_Background.show();

        TabLayout view_layout = (TabLayout) view.findViewById(R.id.tablayout_bck);
        texture_background = (RecyclerView) view.findViewById(R.id.texture_background);
        video_recycler = (RecyclerView) view.findViewById(R.id.video_background_rv);
        bck_adapter = new Background_Pattern_Adapter_Second(backgrounds_list, QuestionSet.this, dialog_Background, dialog_box_placeholder,dialog_box_images);
        texture_background.setAdapter(bck_adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        texture_background.setLayoutManager(layoutManager);

        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        video_recycler.setLayoutManager(layoutManager1);
        bck_adapter_video = new Background_Video_Adapter_Second(videoBackgroundList, QuestionSet.this, dialog_Background, dialog_box_placeholder,dialog_box_images);
        video_recycler.setAdapter(bck_adapter_video);

        // Tab 0 is selected before the listener is added, so the grids' first visibility comes
        // from the layout. After that, tab 0 shows the video grid and tab 1 the pattern grid.
        view_layout.getTabAt(0).select();
        view_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    texture_background.setVisibility(View.GONE);
                    video_recycler.setVisibility(View.VISIBLE);
                } else if (tab.getPosition() == 1) {
                    texture_background.setVisibility(View.VISIBLE);
                    video_recycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void change_challenge_configuration(Integer o) {
    }

}
