/*
 * Loads every document of the Firestore Interests collection as a checkable chip and saves the
 * user's choice when Next or Back is pressed. Loading fills three lookups tied to the chips: name
 * to document id, name to affiliate list, and a per-chip user-count text. Both save paths run the
 * same steps: collect the checked names, add their affiliates, require at least five checked,
 * increment each chosen interest's User count, and write the list to the user's document. On
 * success they send the list on the application bus, store it in the login preferences and close.
 * Back does not call the default handler, so it closes the screen only after a successful save.
 */
package com.solsarix.app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Application;
import com.solsarix.app.R;

import java.util.ArrayList;
import java.util.HashSet;

public class Preferences extends AppCompatActivity {
    Button next;
    SearchView search;
    ImageView back_image;

    /**
     * User count text per loaded document in load order, so index i matches the chip at child
     * index i; a missing count is stored as "0".
     */
    ArrayList<String> counts = new ArrayList<>();

    FirebaseFirestore db;
    private CollectionReference interestsRef;
    private CollectionReference usersRef;
    /**
     * Keeps only the task of the most recent count increment; each new increment overwrites it.
     */
    private Task<Void> userCountUpdate;
    ChipGroup chipGroup;
    /**
     * Interest name to Firestore document id; a repeated name keeps the last id seen.
     */
    ArrayMap<String, String> listt = new ArrayMap<>();
    /**
     * Interest name to the raw Affiliate Category value, later cast to a list of strings.
     */
    ArrayMap<String, Object> listtAffilate = new ArrayMap<>();

    /**
     * Checked names plus their affiliates; this list is written to Firestore and preferences.
     */
    ArrayList<String> chips = new ArrayList<>();
    /**
     * Only the names actually checked, without affiliates.
     */
    ArrayList<String> originalchips = new ArrayList<>();


    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);

        // The listeners set here use interestsRef and usersRef, which are assigned just below,
        // before any click or query event can run on the main thread.
        intiViews();

        db = FirebaseFirestore.getInstance();
        interestsRef = db.collection("Interests");
        usersRef = db.collection("users");

        addChips();
    }

    private void addChips() {
        interestsRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                // Every document needs a Name field, since toString on a missing
                                // value throws; the chip is added in the same iteration, so counts
                                // and chip order stay aligned.
                                listt.put(document.get("Name").toString(), document.getId());
                                listtAffilate.put(document.get("Name").toString(), document.get("Affiliate Category"));
                                if (document.get("User count") != null) {
                                    counts.add(document.get("User count").toString());
                                } else {
                                    counts.add("0");
                                }
                                ChipMaking(document.get("Name").toString());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    private void intiViews() {
        chipGroup = findViewById(R.id.chip_group);
        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSelectedChips(view);
            }
        });
        search = findViewById(R.id.search);
        back_image = findViewById(R.id.back_image);
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting collapses the search view; returning false leaves the default
                // handling in place.
                if (!search.isIconified()) {
                    search.setIconified(true);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                interestsRef.whereGreaterThanOrEqualTo("Name", s);
                return false;
            }
        });
    }

    public void ChipMaking(String name) {
        int dpValue = 10; // padding in dips
        // Converts 10 dp to pixels for the device, e.g. a density of 2.0 gives 20 px of padding on
        // each side.
        int padd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                getResources().getDisplayMetrics());
        Chip chip = new Chip(this);
        chip.setText(name);
        chip.setChipBackgroundColorResource(R.color.yellow_color_picker);
        chip.setPaddingRelative(padd, padd, padd, padd);
        chip.setElevation(15f);
        // Checkable chips are what getSelectedChips reads through isChecked.
        chip.setCheckable(true);
        chip.setClickable(true);
        chipGroup.addView(chip);
    }

    public void getSelectedChips(View view) {
        // The toast is shown on every press, before the minimum check below runs.
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        chips.clear();
        originalchips.clear();
        int count = 0;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            // The cast holds because ChipMaking adds only chips to this group.
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                String sec = (String) chip.getText();
                chips.add(sec);
                originalchips.add(sec);

                String s = listt.get(sec);
                // The Affiliate Category field must be absent or a list of strings; a missing
                // field gives null and adds nothing.
                ArrayList<String> affiliateNames = (ArrayList<String>) listtAffilate.get(sec);
                count++;
                if (affiliateNames != null) {
                    for (String a : affiliateNames) {
                        // Affiliates are checked against chips before being added, but a checked
                        // name is appended without that check, e.g. checking Music (affiliates
                        // Dance, Art) and then Dance yields Music, Dance, Art, Dance; the HashSet
                        // in the success handler collapses the repeat.
                        if (!chips.contains(a)) {
                            chips.add(a);
                        }
                    }
                }
                // The stored count is incremented by one on the server. counts is in chip
                // order; the count is only written once at least 5 chips are checked.
                int value = Integer.parseInt(counts.get(i));
                if (chipGroup.getCheckedChipIds().size() >= 5) {
                    userCountUpdate = interestsRef.document(s).update("User count", FieldValue.increment(1));
                }

            }
        }

        // count is the number of checked chips, e.g. with four checked nothing is written and both
        // lists are emptied; with six checked, six User count increments have already been issued
        // and the list goes to the user document.
        if (count < 5) {
            Toast.makeText(this, "Select a minimum of 5 categories", Toast.LENGTH_LONG).show();
            chips.clear();
            originalchips.clear();
        } else {
            // The user's document id comes from the userid key in the login preferences; Interests
            // is replaced by the whole chips list.
            usersRef.document(prefs.getString("userid", "")).update("Interests", chips).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        HashSet<String> categories = new HashSet<>(chips);
                        ((Application) getApplicationContext()).bus().send(categories);
                        // commit writes synchronously, so the categories set is stored before
                        // finish closes the screen.
                        prefs.edit().putStringSet("categories", categories).commit();
                        Log.i("", "onComplete: " + chips);
                        if (prefs.getString("userid", "") != null) {
                            usersRef.document(prefs.getString("userid", "")).update("InterestSet", true);
                        }
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Repeats the getSelectedChips steps so that leaving by Back also saves; since
        // super.onBackPressed is not called, Back closes the screen only through finish after a
        // successful write.
        Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
        chips.clear();
        originalchips.clear();
        int count = 0;
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if (chip.isChecked()) {
                String sec = (String) chip.getText();
                chips.add(sec);
                originalchips.add(sec);
                String s = listt.get(sec);
                ArrayList<String> affiliateNames = (ArrayList<String>) listtAffilate.get(sec);
                count++;
                if (affiliateNames != null) {
                    for (String a : affiliateNames) {
                        if (!chips.contains(a)) {
                            chips.add(a);
                        }
                    }
                }
                int value = Integer.parseInt(counts.get(i));
                if (chipGroup.getCheckedChipIds().size() >= 5) {
                    userCountUpdate = interestsRef.document(s).update("User count", FieldValue.increment(1));
                }
            }
        }

        // With fewer than five chips checked, Back shows the toast and the screen stays open.
        if (count < 5) {
            Toast.makeText(this, "Select a minimum of 5 categories", Toast.LENGTH_LONG).show();
            chips.clear();
            originalchips.clear();
        } else {
            if (prefs.getString("userid", "") != null) {
                usersRef.document(prefs.getString("userid", "")).update("Interests", chips).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            HashSet<String> categories = new HashSet<>(chips);
                            ((Application) getApplicationContext()).bus().send(categories);
                            prefs.edit().putStringSet("categories", categories).commit();
                            Log.i("", "onComplete: " + chips);
                            usersRef.document(prefs.getString("userid", "")).update("InterestSet", true);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }
}
