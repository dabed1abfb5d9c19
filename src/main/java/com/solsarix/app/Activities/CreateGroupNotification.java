/*
 * Screen that shows a fixed bullet list of referral rules and asks for a group name, passing a
 * valid name on to AddMembersActivity.
 */
package com.solsarix.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solsarix.app.R;
import com.solsarix.app.Utils.BulletTextUtil;

public class CreateGroupNotification extends AppCompatActivity {
    
    TextView notes;
    Button make_group;
    EditText group_name;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_notification);
        
        CharSequence content = BulletTextUtil.makeBulletList(10, "Each referral gets you 40 points.", "Points can be redeemed every month once you reach Rs 1,000.", " Every ten points are equal to rupees one.", "Referral money will be credited to paytm account of your choice.", "Referral is counted if the app is installed on a new device.", "Every month, points start from fresh.", "All the referrals will be thoroughly investigated.", "Any attempt to commit fraud and get fake referrals will lead be penalised.", "Referral campaign can be changed or discontinuted any time depending upon circumstances.");
        
        // Must run before notes and make_group are used below.
        initViews();
        notes.setText(content);
        make_group.setOnClickListener(view -> {
            
            // The name is trimmed first, so a name made only of spaces counts as empty.
            String groupName = group_name.getText().toString().trim();
            if (!groupName.isEmpty()) {
                // Names of 25 or more characters are refused and the field is cleared, so the
                // longest name accepted after trimming is 24 characters.
                if (groupName.length() >= 25) {
                    group_name.requestFocus();
                    group_name.setError("Group name can't be exceed by 25 alphabets");
                    group_name.getText().clear();
                } else {
                    // AddMembersActivity receives the creategroup flag and the group_name extra;
                    // this screen is not finished and stays on the back stack.
                    Intent mIntent = new Intent(getApplicationContext(), AddMembersActivity.class);
                    mIntent.putExtra("creategroup", true);
                    mIntent.putExtra("group_name", groupName);
                    startActivity(mIntent);
                }
            } else {
                // An empty name only shows an error on the field; nothing is started.
                group_name.requestFocus();
                group_name.setError("Please enter group name");
            }
        });
    }
    
    private void initViews() {
        
        make_group = findViewById(R.id.make_group);
        notes = findViewById(R.id.notes);
        group_name = findViewById(R.id.group_name_edit_text);
    }
}
