/*
 * Fills the header at once from the intent's name, image and info extras. A Firestore listener on
 * the group document then keeps the description, the member count and the admin flag current. The
 * admin flag compares the document's userId with the stored userid. The latest snapshot and the
 * flag live in fields that the click handlers read. Editing the description and adding members
 * therefore work only after the first snapshot. The invite button builds a short dynamic link
 * carrying the group id and name and offers it through the system share sheet.
 */
package com.solsarix.app.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Info of group "id" (named "name", with "group_image"): its description, its members and an
 * invite link that makes whoever opens it a member. The group's creator edits the description and
 * adds members.
 */
public class InviteUsersActivity extends AppCompatActivity {

    TextView groupname, group_name_text, desc, membersText;
    CircleImageView group_pic;
    Button addmembers, invite;
    SharedPreferences prefs;
    DocumentSnapshot group;
    boolean isAdmin;
    ListenerRegistration groupListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_users);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        groupname = findViewById(R.id.groupname);
        group_name_text = findViewById(R.id.group_name_text);
        group_pic = findViewById(R.id.group_pic);
        desc = findViewById(R.id.desc);
        membersText = findViewById(R.id.members);
        addmembers = findViewById(R.id.addmembers);
        invite = findViewById(R.id.invite);
        String id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");

        groupname.setText(name);
        // With no image extra, the placeholder shows the trimmed name's first letter in upper
        // case, so " mango" gives "M". A blank or null name leaves the placeholder text as laid
        // out.
        if (getIntent().getStringExtra("group_image") != null) {
            group_name_text.setVisibility(View.GONE);
            Glide.with(this).load(getIntent().getStringExtra("group_image")).into(group_pic);
        } else if (name != null && !name.trim().isEmpty()) {
            group_name_text.setText(name.trim().substring(0, 1).toUpperCase());
        }
        // The group_info extra shows until a snapshot brings a group_description.
        desc.setText(getIntent().getStringExtra("group_info"));

        groupListener = FirebaseFirestore.getInstance().collection("groups_data").document(id).addSnapshotListener((snapshot, e) -> {
            // A missing document keeps the extras' values and leaves admin off.
            if (snapshot == null || !snapshot.exists())
                return;
            group = snapshot;
            isAdmin = prefs.getString("userid", "").equals(snapshot.getString("userId"));
            if (snapshot.getString("group_description") != null)
                desc.setText(snapshot.getString("group_description"));
            List<?> users = (List<?>) snapshot.get("users");
            // A group without a users array counts as 0 members.
            membersText.setText(getString(R.string.members_count, users == null ? 0 : users.size()));
            addmembers.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        });

        desc.setOnClickListener(v -> {
            if (isAdmin) {
                // Only the admin opens the editor, which receives the description as currently
                // shown.
                startActivity(new Intent(this, GroupDescActivity.class)
                        .putExtra("groupId", id)
                        .putExtra("groupdesc", desc.getText().toString()));
            }
        });
        // isAdmin is passed as it stands at tap time, which is false before the first snapshot.
        membersText.setOnClickListener(v -> startActivity(new Intent(this, GroupMembersActivity.class)
                .putExtra("id", id)
                .putExtra("isAdmin", isAdmin)));
        addmembers.setOnClickListener(v -> {
            if (group == null)
                return;
            // The members field is passed as maps. AddMembersActivity turns them back into
            // contacts and deletes the documents of those dropped when saving.
            startActivity(new Intent(this, AddMembersActivity.class)
                    .putExtra("type", "edit")
                    .putExtra("id", id)
                    .putExtra("contacts", (ArrayList<HashMap<String, Object>>) group.get("members")));
        });
        invite.setOnClickListener(v -> {
            // The start screen adds whoever opens this link to the group.
            Uri link = Uri.parse("https://app.example/").buildUpon()
                    .appendQueryParameter("groupid", id)
                    .appendQueryParameter("name", name)
                    .build();
            // The short link is built asynchronously, and only success is handled, so a failure
            // shows nothing.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(link)
                    .setDomainUriPrefix("https://links.example")
                    .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                            .setMinimumVersion(1)
                            .build())
                    .buildShortDynamicLink()
                    .addOnSuccessListener(shortDynamicLink -> {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // The shared text names the group and ends with the short link.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, join my group " + name + " on Pods\n\n " + shortDynamicLink.getShortLink());
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    });
        });
    }

    @Override
    protected void onDestroy() {
        if (groupListener != null)
            groupListener.remove();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
