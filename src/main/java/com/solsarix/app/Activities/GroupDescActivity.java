/*
 * Edits a group's description within a 150-character budget. Text past 150 characters turns red
 * and the counter shows how many characters are left. OK saves at most the first 150 characters to
 * the group_description field of the groups_data document named by the groupId extra, then closes.
 */
package com.solsarix.app.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solsarix.app.R;

public class GroupDescActivity extends AppCompatActivity {
    
    EditText desctext;
    TextView count;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_desc);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        desctext = findViewById(R.id.desctext);
        count = findViewById(R.id.count);
        // An existing description can be passed in as groupdesc. It is set before the watcher is
        // attached, so the watcher does not run for this initial text.
        String groupdesc = getIntent().getStringExtra("groupdesc");
        if (groupdesc != null) {
            desctext.setText(groupdesc);
        }
        desctext.addTextChangedListener(new TextWatcher() {
            // A single span instance is reused: setSpan on a span that is already attached moves
            // it rather than adding another, so one removeSpan clears it.
            private final ForegroundColorSpan overflow = new ForegroundColorSpan(Color.RED);
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int count, int after) {
                // E.g. with 160 characters, positions 150 to 159 are coloured red.
                if (sequence.toString().length() > 150) {
                    // The listener is removed while the red span is moved over the overflow; the
                    // text itself and the cursor are left as they are.
                    desctext.removeTextChangedListener(this);
                    Editable editable = desctext.getText();
                    // SPAN_INCLUSIVE_INCLUSIVE lets text typed at the end of the overflow take the
                    // red colour too.
                    editable.setSpan(overflow, 150, editable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    GroupDescActivity.this.count.setTextColor(Color.RED);
                    desctext.addTextChangedListener(this);
                } else {
                    // Back at 150 characters or fewer, the red span and the red counter are
                    // cleared.
                    desctext.getText().removeSpan(overflow);
                    desctext.setTextColor(Color.BLACK);
                    GroupDescActivity.this.count.setTextColor(Color.BLACK);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the characters left, floored at 0: 120 characters shows 30 and
                // 170 shows 0.
                if (s.length() > 150)
                    GroupDescActivity.this.count.setText("0");
                else
                    GroupDescActivity.this.count.setText(String.valueOf(150 - s.length()));
            }
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            String text;
            // Overflow is cut off, not refused: 170 characters saves the first 150.
            if (desctext.getText().length() > 150)
                text = desctext.getText().toString().substring(0, 150);
            else
                text = desctext.getText().toString();
            // The update is not awaited; finish runs straight away.
            FirebaseFirestore.getInstance().collection("groups_data").document(getIntent().getStringExtra("groupId")).update("group_description", text);
            finish();
        });
    }
}
