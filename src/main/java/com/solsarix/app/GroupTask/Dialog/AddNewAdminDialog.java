/*
 * Dialog for picking a group member who is not yet an admin and adding them to the group's admin
 * array. On creation it queries groups_data/{id}/users and fills a spinner with the names of
 * non-admins, keeping their ids in a parallel list. The spinner's selection sets selectedUserId,
 * and the add button writes that id to the group document's "admin" field.
 */
package com.solsarix.app.GroupTask.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.GroupTask.Model.GroupTaskModel;
import com.solsarix.app.R;

import java.util.ArrayList;

public class AddNewAdminDialog extends Dialog {
    private static final String TAG = "AddAdmnDilog";

    Context mActivity;
    SharedPreferences prefs;
    MaterialButton addAdminBtn;
    String userid;
    ImageView imageViewCloseButton;
    Spinner adminSpinner;
    /**
     * Stays null until the spinner reports a selection; the add button checks this before writing.
     */
    String selectedUserId = null;

    /**
     * userNames and userIds are filled together at the same index, so a spinner position maps
     * directly to a user id.
     */
    private ArrayList<String> userNames = new ArrayList<>();
    private ArrayList<String> userIds = new ArrayList<>();

    GroupTaskModel currGroupTaskModel;

    public AddNewAdminDialog(@NonNull Context context, GroupTaskModel currGroupTaskModel) {
        super(context);
        mActivity = context;
        this.currGroupTaskModel = currGroupTaskModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_admin_dialog);
        prefs = mActivity.getSharedPreferences("login", Context.MODE_PRIVATE);
        userid = prefs.getString("userid", "");

        addAdminBtn = findViewById(R.id.addAdminBtn);
        adminSpinner = findViewById(R.id.adminSpinner);
        imageViewCloseButton = findViewById(R.id.imageViewCloseButton);

        // The query is asynchronous. Until it succeeds the spinner is empty and selectedUserId is
        // null, so pressing add only shows the toast.
        FirebaseFirestore.getInstance().collection("groups_data")
                .document(currGroupTaskModel.getId()).collection("users").get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots){
                            String currUserId = snapshot.getString("id");
                            // Admin status is checked against the model passed in when the dialog
                            // was built, not against a fresh read of the group.
                            if (!currGroupTaskModel.getAdmin().contains(currUserId)){
                                userNames.add(snapshot.getString("name"));
                                userIds.add(currUserId);
                            }
                        }

                        // Android reports a spinner's initial selection through onItemSelected, so
                        // once the list has names, the first user's id is usually chosen without a
                        // tap.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, userNames);
                        adminSpinner.setAdapter(adapter);
                        adminSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                // Access the selected item using position
                                selectedUserId = userIds.get(pos);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed load is only logged; the spinner stays empty and add keeps
                        // asking for a selection.
                        Log.e(TAG, "onFailure: ", e);
                    }
                });

        imageViewCloseButton.setOnClickListener(v -> {
            dismiss();
        });

        addAdminBtn.setOnClickListener(v -> {
            if (selectedUserId == null){
                Toast.makeText(mActivity, "Select a user first", Toast.LENGTH_SHORT).show();
            }else {
                // arrayUnion adds the id only if it is absent, so adding the same user twice
                // leaves one entry. The dialog does not change currGroupTaskModel's admin list.
                FirebaseFirestore.getInstance().collection("groups_data")
                        .document(currGroupTaskModel.getId())
                        .update("admin", FieldValue.arrayUnion(selectedUserId)).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Toast.makeText(mActivity, "Admin added successfully", Toast.LENGTH_SHORT).show();
                                // The dialog closes only on success; after a failure it stays open
                                // so the user can try again.
                                dismiss();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.e(TAG, "onFailure: ", e);
                                Toast.makeText(mActivity, "Oops... Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
