/*
 * Shows the signed-in user's bookmarked posts for one group and offers a slide-up menu that opens
 * TopicFromActivity for text, image or file posts. A Firestore snapshot listener keeps the list
 * current and is removed in onDestroy. The image and file options first need
 * WRITE_EXTERNAL_STORAGE: the chosen option is stored in type while the request is pending and
 * replayed when the result grants it. Tapping an image in a bookmark opens ImageSliderDialog.
 */
package com.solsarix.app.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Adapters.BookMarksAdapter;
import com.solsarix.app.Dialogs.ImageSliderDialog;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class BookmarksActivity extends AppCompatActivity {
    RecyclerView bookmarkslist;
    FloatingActionButton fabbookmark;
    GroupModel groupModel;
    /**
     * True while the options menu is shown; slideUp sets it, slideDown clears it, and
     * openTopicActivity reads it to choose the direction.
     */
    public Boolean menuopened = false;
    public LinearLayout optionsmenu;
    SharedPreferences prefs;
    TextView images,text,files;
    ListenerRegistration bookmarksListener;

    /**
     * The option code (3 image, 4 files) waiting on the permission result; 0 until the first
     * request.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        bookmarkslist = findViewById(R.id.bookmarkslist);
        fabbookmark = findViewById(R.id.fabbookmark);
        groupModel = (GroupModel) getIntent().getSerializableExtra("groupinfo");
        prefs = getSharedPreferences("login",MODE_PRIVATE);
        optionsmenu = findViewById(R.id.optionsmenu);
        images = findViewById(R.id.rl1);
        files = findViewById(R.id.card1);
        text = findViewById(R.id.status);
        // Option codes used below: 2 text, 3 image, 4 files, and the same digit is sent as the
        // "subtype" extra.
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(3);
            }
        });

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(2);
            }
        });

        files.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(4);
            }
        });

        // The listener fires on every change to the group's posts that the user bookmarked (their
        // "saved" list holds the user's uid), and each event builds a new adapter and click
        // listener from the full list.
        if (groupModel.getGroupId()!=null){
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Needs a signed-in user, since the uid is read straight from getCurrentUser(); the
            // listener is attached only when the group id is non-null.
            bookmarksListener = db.collection("topic_database").whereEqualTo("groupId", groupModel.getGroupId()).whereArrayContains("saved", FirebaseAuth.getInstance().getCurrentUser().getUid())
            .addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                    // Errors and empty events are ignored, so the list keeps whatever it showed
                    // last.
                    if (error != null || value == null) {
                        return;
                    }
                    List<DocumentSnapshot> list = value.getDocuments();
                    BookMarksAdapter adapter = new BookMarksAdapter(BookmarksActivity.this, (ArrayList<DocumentSnapshot>) list,groupModel);
                    bookmarkslist.setLayoutManager(new LinearLayoutManager(BookmarksActivity.this));
                    bookmarkslist.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    adapter.setOnImgeClickListener(new BookMarksAdapter.OnImageClickListener() {
                        @Override
                        public void onImageClick(ArrayList<String> url) {
                            // Any earlier "dialog" fragment is removed in the same transaction, so
                            // only one slider is shown, and the back stack entry lets Back undo
                            // the transaction.
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);
                            ImageSliderDialog fragment = new ImageSliderDialog(url, 0, null);
                            fragment.show(ft, "dialog");
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops snapshot events once the activity is gone; the registration is null when no group
        // id was available.
        if (bookmarksListener != null) {
            bookmarksListener.remove();
        }
        super.onDestroy();
    }

    private void openActivity(int type) {

        // Text opens at once, image and files go through the permission check, and any other code
        // does nothing.
        switch (type) {
            case 2:
                // Every option sends type "12", the group as "groupinfo", its id as "parentid" and
                // isGroup true; only subtype and typename vary.
                startActivity(new Intent(BookmarksActivity.this, TopicFromActivity.class).putExtra("type", "12").putExtra("subtype", "2").putExtra("typename","text").putExtra("groupinfo", groupModel).putExtra("parentid", groupModel.getGroupId()).putExtra("isGroup", true));
                break;
            case 3:
                askPermissions(3);
                break;
            case 4:
                askPermissions(4);
                break;
        }
    }

    public void openTopicActivity(View view) {
        // Toggles the menu: the button shows a close icon while open and an add icon while closed.
        if (!menuopened) {
            fabbookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close));
            slideUp(optionsmenu);
        } else {
            fabbookmark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_add_black_24dp));
            slideDown(optionsmenu);
        }
    }

    public void slideUp(View view) {
        view.setVisibility(View.VISIBLE);
        // Starts the view one full height below its place and slides it back over 500 ms; for a
        // 300 px menu it travels from +300 px to 0, and setFillAfter keeps the end position.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        menuopened = true;
    }

    public void slideDown(View view) {
        // Mirrors slideUp, moving the view down by its own height and holding it there after the
        // animation.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // menuopened is cleared before the animation finishes, so if the menu is reopened
                // within the 500 ms it is not hidden here.
                if (!menuopened) {
                    optionsmenu.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animate);
        menuopened = false;
    }

    private void askPermissions(int i) {
        // When the permission is missing the option is stored and request code 11 is sent; when
        // granted, codes 3 and 4 start their screen directly and other codes do nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // remember the requested option until the permission result arrives
            type = i;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
        } else if (i == 3) {
            startActivity(new Intent(BookmarksActivity.this, TopicFromActivity.class).putExtra("type", "12").putExtra("subtype", "3").putExtra("typename", "image").putExtra("groupinfo", groupModel).putExtra("parentid", groupModel.getGroupId()).putExtra("isGroup", true));
        } else if (i == 4) {
            startActivity(new Intent(BookmarksActivity.this, TopicFromActivity.class).putExtra("type", "12").putExtra("subtype", "4").putExtra("typename","files").putExtra("groupinfo", groupModel).putExtra("parentid", groupModel.getGroupId()).putExtra("isGroup", true));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 11, the one askPermissions sends, is handled here.
        if (requestCode == 11) {
            // An interrupted request delivers no results. Only one permission is requested, so
            // only the first result is read.
            if (grantResults.length == 0) return;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (type == 3) {
                    startActivity(new Intent(BookmarksActivity.this, TopicFromActivity.class).putExtra("type", "12").putExtra("subtype", "3").putExtra("typename", "image").putExtra("groupinfo", groupModel).putExtra("parentid", groupModel.getGroupId()).putExtra("isGroup", true));
                } else if (type == 4) {
                    startActivity(new Intent(BookmarksActivity.this, TopicFromActivity.class).putExtra("type", "12").putExtra("subtype", "4").putExtra("typename","files").putExtra("groupinfo", groupModel).putExtra("parentid", groupModel.getGroupId()).putExtra("isGroup", true));
                }
            } else {
                // On denial the user may retry, which calls askPermissions with the stored option
                // and requests again if still not granted; "No" just closes the dialog without
                // opening anything.
                new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher).setTitle("Info").setMessage("Permissions not granted, app may behave unusual.\nDo you want to retry?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        askPermissions(type);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }
}
