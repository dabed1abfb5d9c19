/*
 * Collects a discussion title in a no-title dialog and stores it in Firestore. Tapping save, or
 * pressing the keyboard's Go action, disables the button, rejects an empty title and hands the
 * text to saveData. saveData builds a record and adds it to the "Discussion" collection. Only on
 * success does it tell the caller through DisscussionTopic and write the same record, plus the new
 * id, to "topic_database". The save button's enabled state is shared between the click handler and
 * the Firestore callback: it stays off while a write is pending and is turned back on in every
 * outcome.
 */
package com.solsarix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.Models.GroupModel;
import com.solsarix.app.R;
import com.solsarix.app.Utils.Util;

import java.util.Date;
import java.util.HashMap;

public class DiscussionDialog extends Dialog {
    private Context context;
    /**
     * Callback that receives the title and the id Firestore gave the new discussion document; it
     * runs only after a successful add.
     */
    private DisscussionTopic DisscussionTopic;
    private GroupModel groupmodel;
    private EditText mTitleText;
    public Button save;

    private View cross;
    private EditText desc;

    public DiscussionDialog(Context context, DisscussionTopic title, GroupModel groupmodel) {
        super(context);
        this.context = context;
        this.DisscussionTopic = title;
        this.groupmodel=groupmodel;
    }

    public interface DisscussionTopic {
        public void onTitleChange(String text,String boardid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setContentView(R.layout.dialog_discussion);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleText = (EditText) findViewById(R.id.title);
        desc = (EditText) findViewById(R.id.desc);
        mTitleText.setHint("Enter title");

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Disabled before validation so that repeated taps cannot start a second add while
                // one is in flight; each branch below turns it back on.
                save.setEnabled(false);
                String text = mTitleText.getText().toString();

                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(context, "Title cannot be empty", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                }
                else{
                    saveData(text);
                }
            }
        });
        mTitleText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Routes the keyboard's Go key through the same checks as a tap; returning false
                // lets the editor still run its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    save.performClick();
                }
                return false;
            }
        });
        cross=findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void saveData(final String text) {
        final HashMap<String,Object> data=new HashMap<>();
        data.put("title",text);
        // Owner id and name come from the "login" preferences file and fall back to an empty
        // string when no value was stored.
        data.put("ownerid", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("userid", ""));
        data.put("ownername",context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("fullname", ""));
        // Each of these fields builds its own Date, so date, createdon and time are read
        // separately rather than from one shared instant.
        data.put("date", Util.getDate(new Date()));
        data.put("createdon", Util.parseDateToStore(new Date()));
        data.put("time", Util.getTime(new Date()));
        data.put("type","11");
        data.put("groupId",groupmodel.getGroupId());
        data.put("timeInMills",System.currentTimeMillis());
        FirebaseFirestore.getInstance().collection("Discussion").add(data).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
            @Override
            public void onComplete(@NonNull Task<DocumentReference> task) {
                // A failed or empty result leaves the dialog open with its text, so the user can
                // tap save again.
                if (!task.isSuccessful() || task.getResult() == null) {
                    Toast.makeText(context, "Could not save discussion", Toast.LENGTH_SHORT).show();
                    save.setEnabled(true);
                    return;
                }
                // The same map is reused, so the copy in "topic_database" carries every field
                // above plus boardid set to the new "Discussion" document id. That second write is
                // not awaited, and the dialog closes whatever its result.
                data.put("boardid",task.getResult().getId());
                DisscussionTopic.onTitleChange(text,task.getResult().getId());
                FirebaseFirestore.getInstance().collection("topic_database").add(data);
                save.setEnabled(true);

                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
