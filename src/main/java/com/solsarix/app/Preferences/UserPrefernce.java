/*
 * Lets the user pick interest categories. It reads the user's saved interests from their Firestore
 * user document and shows them as removable chips, then loads every Interests document not already
 * saved as a checkable chip. On save it requires at least five chips in total. It increments each
 * newly checked interest's User count and merges in its affiliate categories. It then writes the
 * combined list back to the user document, caches it in the "login" preferences and sends it on
 * the application bus. The chips list is shared by all these steps and also decides whether
 * leaving is allowed.
 */
package com.solsarix.app.Preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Application;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserPrefernce extends AppCompatActivity {
    private CollectionReference interestsRef,usersRef;
    private Task<Void> userCountUpdate;
    FirebaseFirestore db;
    /**
     * User count of each offered interest as a string, appended in query order, with "0" when the
     * field is absent.
     */
    ArrayList<String> counts = new ArrayList<>();
    /**
     * Maps each offered interest's Name to its Interests document id, which is used to target the
     * User count increment.
     */
    ArrayMap<String, String> listt = new ArrayMap<>();
    /**
     * Names to be saved. It starts with the stored interests and loses any whose close icon is
     * tapped. On save it gains the checked chips and their affiliate categories. When it is empty,
     * leaving the screen is blocked.
     */
    ArrayList<String> chips = new ArrayList<>();
    /**
     * Names read from the user document; addChips skips these so a saved interest is not offered a
     * second time.
     */
    ArrayList<String> userChips = new ArrayList<>();
    /**
     * Maps each offered Name to its raw Affiliate Category value, which is cast to a list of names
     * when saving.
     */
    ArrayMap<String, Object> listtAffilate = new ArrayMap<>();
    ChipGroup chipGroup,user_chipGroup;
    SharedPreferences prefs;
    ImageView back_image;
    TextView textView;
    View view;
    ScrollView user_scroll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_prefernce);
        prefs = getSharedPreferences("login",MODE_PRIVATE);
        intiViews();
        db = FirebaseFirestore.getInstance();
        interestsRef = db.collection("Interests");
        usersRef = db.collection("users");
        // The Interests query starts once the user document read has completed.
        getUserChips();
    }

    private void getUserChips() {
        // Looks up the user document by the userid stored in the "login" preferences.
        usersRef.document(prefs.getString("userid","")).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot snapshot= task.getResult();
                    if(snapshot.contains("Interests")){
                        if(snapshot.exists()){
                            // The stored array is parsed from its text form. For example "[Music,
                            // Art]" loses its brackets to give "Music, Art", which splits on ", "
                            // into Music and Art. An empty array "[]" gives one empty piece, which
                            // the check below skips.
                            String string = snapshot.get("Interests").toString().trim();
                            int stringLenght = string.length();
                            if(!string.isEmpty()){
                                String cuttedString = string.substring(1, stringLenght - 1);
                                String[] splitted = cuttedString.split(", ");
                                for(String chip : splitted){
                                    if(!chip.trim().isEmpty()){
                                        ChipMaking(chip.trim(),1);
                                        userChips.add(chip.trim());
                                        chips.add(chip.trim());
                                    }

                                }
                            }
                        }else{
                            Log.d("TAG", "Interests field not found");
                        }
                    }
                    // With no saved interests, the whole saved-interests section is hidden.
                    if(chips.size()<1){
                        user_chipGroup.setVisibility(View.GONE);
                        textView.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        user_scroll.setVisibility(View.GONE);
                    }
                }
                // Runs even when the user read failed, so the full interest list is still offered.
                addChips();
            }
        });
    }

    private void addChips() {
        interestsRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if(task.isSuccessful()){
                    // Every document must have a Name field, since toString is called on it
                    // directly.
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        String chip = document.get("Name").toString();
                        if(!userChips.contains(chip)){
                            listt.put(document.get("Name").toString(), document.getId());
                            listtAffilate.put(document.get("Name").toString(),document.get("Affiliate Category"));
                            // Documents with no User count yet are recorded as "0".
                            if(document.get("User count")!=null)
                                counts.add(document.get("User count").toString());
                            else
                                counts.add("0");
                            ChipMaking(document.get("Name").toString(),0);
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Something Went Wrong",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void intiViews() {
        user_scroll = findViewById(R.id.user_scroll);
        view = findViewById(R.id.vieww);
        chipGroup = findViewById(R.id.chip_group);
        back_image = findViewById(R.id.back_image);
        user_chipGroup    = findViewById(R.id.user_chipGroup);
        textView    = findViewById(R.id.userText);
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Leaving is only allowed once at least one interest is held, either loaded or selected.
        if(chips.size()>0){
            finish();
        }else{
            Toast.makeText(this,"Select a category first",Toast.LENGTH_LONG).show();
        }
    }

    public void ChipMaking(String title, int actionMode){
        // Converts 10dp into pixels for the current screen; at a density of 2.0 this gives 20px of
        // padding on every side.
        int dimen = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics()
        );
        Chip chip = new Chip(UserPrefernce.this);
        chip.setText(title);
        chip.setChipBackgroundColorResource(R.color.yellow_color_picker);
        chip.setPaddingRelative(dimen, dimen, dimen, dimen);
        chip.setElevation(15);
        // Mode 0 builds a checkable chip for the offered list; any other value builds a closeable
        // chip for the saved list.
        if(actionMode==0){
            chip.setCheckable(true);
            chip.setClickable(true);
            chipGroup.addView(chip);
        }else{
            chip.setCloseIcon(ResourcesCompat.getDrawable(getResources(),R.drawable.chip_cancel,null));
            chip.setCloseIconVisible(true);
            chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing a saved chip drops it from both the chips list and the view.
                    // userChips keeps the name, so it is not offered again.
                    chips.remove(chips.indexOf(chip.getText()));
                    user_chipGroup.removeView(chip);
                }
            });
            user_chipGroup.addView(chip);
        }
    }

    public void getSelectedChips(View view) {
        // The minimum of five counts chips in user_chipGroup plus the newly checked ones in
        // chipGroup.
        int selected = user_chipGroup.getChildCount();
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            if (((Chip) chipGroup.getChildAt(i)).isChecked()) {
                selected++;
            }
        }
        // For example, 3 saved chips plus 2 newly checked gives 5, which passes; 4 in total shows
        // the toast.
        if(selected<5){
            Toast.makeText(this,"Select a minimum of 5 categories",Toast.LENGTH_LONG).show();
        }else{
            for (int i = 0; i < chipGroup.getChildCount(); i++) {
                Chip chip = (Chip) chipGroup.getChildAt(i);
                if (chip.isChecked()) {
                    String chipName = (String) chip.getText();
                    // Duplicates are skipped because a checked name may already have arrived as
                    // another interest's affiliate.
                    if(!chips.contains(chipName)){
                        chips.add(chipName);
                    }
                    String document = listt.get(chipName);
                    String count = counts.get(listt.indexOfKey(chipName));
                    // Expects Affiliate Category to be stored as an array; when the field is
                    // missing this is null and nothing is added.
                    ArrayList<String> list = (ArrayList<String>) listtAffilate.get(chipName);
                    if(list!=null){
                        for(String chipp:list){
                            if(!chips.contains(chipp)){
                                chips.add(chipp);
                            }
                        }
                    }
                    // FieldValue.increment is applied on the server, so concurrent users'
                    // increments add up instead of overwriting. These writes are not awaited, and
                    // only the last task is kept.
                    userCountUpdate = interestsRef.document(document).update("User count", FieldValue.increment(1));
                }
            }
            // Replaces the whole Interests field with the merged list.
            usersRef.document(prefs.getString("userid","")).update("Interests",chips).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if(task.isSuccessful()){
                        Toast.makeText(UserPrefernce.this,"Saved",Toast.LENGTH_SHORT).show();
                        // The HashSet drops duplicates. commit writes synchronously, so the cache
                        // is stored before the bus message goes out.
                        Set<String> list = new HashSet<>(chips);
                        prefs.edit().putStringSet("categories",list).commit();
                        ((Application)getApplicationContext()).bus().send(list);
                        Log.i("", "onComplete: "+chips);
                        // chips is filled at this point, so this finishes the activity rather than
                        // showing the toast.
                        onBackPressed();
                    }else{
                        Toast.makeText(UserPrefernce.this,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
