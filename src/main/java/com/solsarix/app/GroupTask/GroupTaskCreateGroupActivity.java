/*
 * Checks a trimmed name, then writes the group document and the creator's member document in one
 * batch, so both exist or neither does. The group id is made before the commit. On success it goes
 * to GroupTaskActivity with the name, and this screen finishes. On failure the button is enabled
 * again for another try.
 */
package com.solsarix.app.GroupTask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.solsarix.app.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates a task group in groups_data with the user as its creator, first admin and first member,
 * then opens it in GroupTaskActivity.
 */
public class GroupTaskCreateGroupActivity extends AppCompatActivity {
    private static final String TAG = "GrpTaskCreateGrp";

    SharedPreferences prefs;
    private String userid;
    private Toolbar toolbar;
    private EditText groupNameEditText;
    private MaterialButton createGroupBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_task_create_group);
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        toolbar = findViewById(R.id.toolbar);
        groupNameEditText = findViewById(R.id.groupNameEditText);
        createGroupBtn = findViewById(R.id.createGroupBtn);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        createGroupBtn.setOnClickListener(v -> {
            String groupName = groupNameEditText.getText().toString().trim();
            if (groupName.isEmpty()) {
                Toast.makeText(this, "Enter a group name", Toast.LENGTH_SHORT).show();
                return;
            }
            // Disabled first, so repeated taps cannot queue several batches and create duplicate
            // groups.
            createGroupBtn.setEnabled(false);
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Please Wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            Map<String, Object> group = new HashMap<>();
            group.put("group_name", groupName);
            group.put("userName", prefs.getString("fullname", ""));
            // admin and users each start as a one-element list holding the creator. The hub screen
            // finds groups whose users contain this id.
            group.put("admin", Collections.singletonList(userid));
            group.put("users", Collections.singletonList(userid));
            // lastmodified orders the hub's list newest first, so the new group shows at the top.
            group.put("lastmodified", System.currentTimeMillis());
            // document() without an id makes a random id locally, so it is known before the commit
            // and is used for the member path and the intent.
            DocumentReference groupRef = FirebaseFirestore.getInstance().collection("groups_data").document();

            // The member entry is what the add-admin dialog lists, as a join by invite link writes it.
            Map<String, String> member = new HashMap<>();
            member.put("name", prefs.getString("fullname", ""));
            member.put("phone", prefs.getString("phone", ""));
            member.put("id", userid);
            WriteBatch batch = FirebaseFirestore.getInstance().batch();
            batch.set(groupRef, group);
            // The member document is keyed by the user id in the group's users subcollection.
            batch.set(groupRef.collection("users").document(userid), member);
            // Task listeners run on the main thread by default, so this callback can touch the
            // views directly.
            batch.commit().addOnCompleteListener(task -> {
                        pd.dismiss();
                        if (task.isSuccessful()) {
                            Intent intent = new Intent(this, GroupTaskActivity.class);
                            intent.putExtra("groupid", groupRef.getId());
                            intent.putExtra("groupname", groupName);
                            startActivity(intent);
                            // Finishing takes this form off the back stack, so going back from the
                            // group skips it.
                            finish();
                        } else {
                            Log.e(TAG, "onComplete: ", task.getException());
                            createGroupBtn.setEnabled(true);
                            Toast.makeText(this, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }
}
