/*
 * Gathers a group name and shows the members copied from the hosting AddMembersActivity in a
 * horizontal list, and removing the last one dismisses the dialog. On create, the signed-in user
 * from the "login" preferences is put first in the member list. Then the group document is written
 * under a generated id, each member gets a document in its users subcollection, and
 * DiscussionActivity starts with the new id. withMe and memberData are static and need only a
 * context or a member.
 */
package com.solsarix.app.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Activities.AddMembersActivity;
import com.solsarix.app.Activities.DiscussionActivity;
import com.solsarix.app.Adapters.ContactRecyclerViewAdapter;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The new group's name and the members chosen on the screen behind it (AddMembersActivity; none
 * elsewhere). Creating it writes groups_data with its members and opens the group's chat.
 */
public class GroupsFormFragment extends DialogFragment implements ContactRecyclerViewAdapter.ItemClearedListener {

    EditText groupName;
    /**
     * Starts empty and is filled only when the host is AddMembersActivity; otherwise the group
     * holds just the current user.
     */
    ArrayList<ContactModel> chosen = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_form, container, false);
        groupName = view.findViewById(R.id.group_name_edit_text);
        RecyclerView selectedrv = view.findViewById(R.id.selectedrv);
        Button create = view.findViewById(R.id.make_group);
        if (getActivity() instanceof AddMembersActivity) {
            // The host's selection is copied into this dialog's own list, so the adapter works on
            // chosen rather than on the host's list.
            chosen.addAll(((AddMembersActivity) getActivity()).selected);
            // Prefills the name field only when the host's intent carries this extra.
            if (getActivity().getIntent().getStringExtra("group_name") != null)
                groupName.setText(getActivity().getIntent().getStringExtra("group_name"));
        }
        selectedrv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        selectedrv.setAdapter(new ContactRecyclerViewAdapter(chosen, this));
        create.setOnClickListener(v -> {
            String name = groupName.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as empty and shows an
            // error instead of creating a group.
            if (name.isEmpty()) {
                groupName.requestFocus();
                groupName.setError("Please enter group name");
            } else {
                createGroup(name);
            }
        });
        return view;
    }

    /**
     * The last chosen member was taken off: there is no group to form.
     */
    @Override
    public void allcleared(Boolean cleared) {
        // Only a true value dismisses the dialog; false leaves it open.
        if (cleared)
            dismiss();
    }

    private void createGroup(String name) {
        SharedPreferences prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // withMe makes the creator member zero and lists them once, even if they were also picked.
        ArrayList<ContactModel> members = withMe(getActivity(), chosen);
        ArrayList<String> users = new ArrayList<>();
        for (ContactModel member : members)
            users.add(member.getUserId());
        HashMap<String, Object> group = new HashMap<>();
        group.put("group_name", name);
        group.put("userId", prefs.getString("userid", ""));
        group.put("userName", prefs.getString("fullname", ""));
        group.put("users", users);
        group.put("members", members);
        group.put("timeInMills", System.currentTimeMillis());
        // document() with no path makes a random id locally, so ref.getId() is known before any
        // write completes and can go to the chat at once.
        DocumentReference ref = FirebaseFirestore.getInstance().collection("groups_data").document();
        // The writes are not awaited: Firestore applies them locally first, and the chat opens
        // straight away.
        ref.set(group);
        for (ContactModel member : members)
            ref.collection("users").document(member.getUserId()).set(memberData(member));

        Intent intent = new Intent(getActivity(), DiscussionActivity.class);
        intent.putExtra("id", ref.getId());
        intent.putExtra("name", name);
        intent.putExtra("userid", prefs.getString("userid", ""));
        intent.putExtra("username", prefs.getString("fullname", ""));
        startActivity(intent);
        dismiss();
        // Closes the member picker as well, since the group is now made.
        if (getActivity() instanceof AddMembersActivity)
            getActivity().finish();
    }

    /**
     * Me first, then the chosen members.
     */
    public static ArrayList<ContactModel> withMe(Context context, ArrayList<ContactModel> chosen) {
        // Reads the current user's id, name and phone from the same "login" preferences; a missing
        // value becomes an empty string.
        SharedPreferences prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        ContactModel me = new ContactModel();
        me.setUserId(prefs.getString("userid", ""));
        me.setName(prefs.getString("fullname", ""));
        me.setNumber(prefs.getString("phone", ""));
        me.setFollowedstatus("0");
        ArrayList<ContactModel> members = new ArrayList<>();
        members.add(me);
        for (ContactModel member : chosen) {
            // Any chosen entry with the current user's id is skipped. For example, chosen A, me, B
            // gives me, A, B.
            if (!member.getUserId().equals(me.getUserId()))
                members.add(member);
        }
        return members;
    }

    /**
     * A member's document under groups_data/{group}/users, keyed by his user id.
     */
    public static HashMap<String, Object> memberData(ContactModel member) {
        // The name is stored under both name and user_name, and id repeats the document's key.
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", member.getName());
        data.put("user_name", member.getName());
        data.put("number", member.getNumber());
        data.put("id", member.getUserId());
        data.put("profile_pic", member.getProfile_pic());
        return data;
    }
}
