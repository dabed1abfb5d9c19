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

/**
 * Edits a group description limited to 150 characters and saves it to the group's document in
 * groups_data.
 */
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
        String groupdesc = getIntent().getStringExtra("groupdesc");
        if (groupdesc != null) {
            desctext.setText(groupdesc);
        }
        desctext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int count, int after) {
                // Past 150 characters the text is kept, but the overflow turns red. For 160
                // characters, positions 150 to 159 are coloured.
                if (sequence.toString().length() > 150) {
                    // The listener is removed while the text is replaced, because setText would
                    // otherwise call onTextChanged again from inside itself.
                    desctext.removeTextChangedListener(this);
                    Spannable wordToSpan = new SpannableString(sequence.toString());
                    wordToSpan.setSpan(new ForegroundColorSpan(Color.RED), 150, sequence.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    desctext.setText(wordToSpan);
                    // setText moves the cursor to the start, so it is put back at the end.
                    desctext.setSelection(wordToSpan.length());
                    GroupDescActivity.this.count.setTextColor(Color.RED);
                    desctext.addTextChangedListener(this);
                } else {
                    desctext.setTextColor(Color.BLACK);
                    GroupDescActivity.this.count.setTextColor(Color.BLACK);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the characters left, e.g. 150 - 120 = 30, and stays at 0 once
                // over the limit.
                if (s.length() > 150)
                    GroupDescActivity.this.count.setText("0");
                else
                    GroupDescActivity.this.count.setText(String.valueOf(150 - s.length()));
            }
        });
        findViewById(R.id.ok).setOnClickListener(v -> {
            String text;
            // Only the first 150 characters are saved; the red overflow is dropped.
            if (desctext.getText().length() > 150)
                text = desctext.getText().toString().substring(0, 150);
            else
                text = desctext.getText().toString();
            // Requires the "groupId" extra. Firestore's update fails if the document does not
            // exist. The screen closes without waiting for the write.
            FirebaseFirestore.getInstance().collection("groups_data").document(getIntent().getStringExtra("groupId")).update("group_description", text);
            finish();
        });
    }
}
