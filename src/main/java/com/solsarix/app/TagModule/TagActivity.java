/*
 * Lets the user reshare a board post with people tagged on its first image, then saves the reshare
 * as a new document in the Firestore "board" collection. onCreate loads the post from
 * DataSnapTemp, shows its image, title, owner and time, and loads contacts from the local
 * database. A tap on the image opens a contact overlay, and each pick adds a visible tag and a
 * LocationModel at the tapped point. Spinners and application bus events set the audience ids and
 * the duration, which saveTags writes along with every original field under an "Original" prefix.
 * After a successful save, the source post's Tag_count is raised and the activity finishes; the
 * ispressed flag guards both the save button and the share dialog against repeat taps.
 */
package com.solsarix.app.TagModule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.solsarix.app.Activities.AddMembersActivity;
import com.solsarix.app.Activities.DurationActivity;
import com.solsarix.app.Application;
import com.solsarix.app.Models.ContactModel;
import com.solsarix.app.Models.TopicModel;
import com.solsarix.app.R;
import com.solsarix.app.TagModule.Adapter.SomeOneAdapter;
import com.solsarix.app.TagModule.instatag.InstaTag;
import com.solsarix.app.TagModule.interfaces.SomeOneClickListener;
import com.solsarix.app.TagModule.models.LocationModel;
import com.solsarix.app.TagModule.utilities.CommonUtil;
import com.solsarix.app.TagModule.utilities.DataSnapTemp;
import com.solsarix.app.Utils.Util;
import com.solsarix.app.database.PodsDBTools;
import com.volokh.danylo.hashtaghelper.HashTagHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * Implements SomeOneClickListener so that a tap on an adapter row comes back to onSomeOneClicked,
 * which tags that one contact.
 */
public class TagActivity extends AppCompatActivity implements SomeOneClickListener {

    /**
     * Unfiltered copy of the contacts, filled by getAllContacts. It is static so that the static
     * getFilteredUser can search it, and the search box falls back to it when the query is
     * cleared.
     */
    private static ArrayList<ContactModel> tempContacts = new ArrayList<>();
    TextView cancel;
    CardView cardView;
    CardView cardView2;
    EditText searchforperson;
    DocumentSnapshot documentSnapshot;
    RecyclerView mRecyclerViewSomeOneToBeTagged;
    RelativeLayout relativeLayout;
    TextView savecontacts;
    /**
     * These co-ordinates are not the co-ordinates of the view on which you add tag(or name), rather they are the
     * co-ordinates on the touch-screen when you click to add tag
     */
    private float mAddTagInX, mAddTagInY;
    /**
     * Reference to the {@link SomeOneAdapter}
     */
    private SomeOneAdapter mSomeOneAdapter;
    /**
     * Reference to the {@link com.volokh.danylo.hashtaghelper.HashTagHelper} created for the EditText editText
     */
    HashTagHelper mTextHashTagHelper;
    SharedPreferences prefs, sharedPreferences;
    Spinner privacy, duration;
    public TextView save;
    TextView text, time, user_name, selecteddate;
    EditText editText;
    InstaTag image;
    /**
     * privacySet is stored as "visibility". type is 1 for "Always" and 0 for "1 Day". durationSet
     * is 1 for those two options and 2 for "Custom", and it is saved only when type is 0.
     */
    private int privacySet = 0, durationSet = 1, type = 1;
    private String userId;
    /**
     * Defaults to one hour: 60 * 60 * 1000 = 3,600,000 ms. This is kept until "1 Day" is picked or
     * a Float or Date event arrives on the bus.
     */
    private float durationtime = 60 * 60 * 1000;
    boolean ispressed = true;
    /**
     * contacts is the list the adapter shows and is refilled in place on each search or tap.
     * Allcontacts holds the full list loaded from the database.
     */
    private ArrayList<ContactModel> contacts = new ArrayList<>(), Allcontacts = new ArrayList<>();
    StringBuilder commasepecontacts = new StringBuilder();
    String[] privacytype = {"Friends", "Choose"};
    String[] durationtype = {"Always", "1 Day", "Custom"};

    FirebaseStorage storage = FirebaseStorage.getInstance();
    Map<Character, List<Integer>> map = new HashMap<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * One LocationModel per placed tag, holding the tap point and the contact's id, number and
     * name. It is saved as "locationdata".
     */
    ArrayList<LocationModel> alltagslocations = new ArrayList<>();
    private List<ContactModel> selectedcontacts = new ArrayList<>();
    /**
     * Audience ids saved as "users". Slot 0 holds the signed-in user's id, then follower ids from
     * the Firestore query in intviews, then ids of members picked in AddMembersActivity, which
     * arrive over the bus.
     */
    ArrayList<String> userids;

    /**
     * Receives gestures from the InstaTag view. Only a confirmed single tap does anything; double
     * taps and long presses are ignored and return false.
     */
    private final InstaTag.TaggedImageEvent taggedImageEvent = new InstaTag.TaggedImageEvent() {
        @Override
        public boolean onDoubleTap(final MotionEvent motionEvent) {

            return false;
        }

        @Override
        public void singleTapConfirmedAndRootIsInTouch(final float x, final float y) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Resets the overlay list to every contact, so a search from an earlier tap
                    // does not carry over. The list is changed in place because the adapter wraps
                    // this same list.
                    contacts.clear();
                    contacts.addAll(Allcontacts);
                    mSomeOneAdapter.notifyDataSetChanged();
                    // Both picking paths, onSomeOneClicked and the save-selected button, place
                    // their tags at this stored point, so it must be set before the overlay is
                    // shown.
                    mAddTagInX = x;
                    mAddTagInY = y;
                    //addTagInX and addTagInY co-ordinates will be used later to display the names

                    relativeLayout.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        public void onLongPress(final MotionEvent motionEvent) {
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent motionEvent) {

            return false;
        }

    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {



            // A blank or whitespace-only query restores the full copy. Any other query is trimmed
            // and matched by getFilteredUser, and the visible list is replaced in place.
            if (searchforperson.getText().toString().trim().equals("")) {
                contacts.clear();
                contacts.addAll(tempContacts);
                mSomeOneAdapter.notifyDataSetChanged();

            } else {
                contacts.clear();
                contacts.addAll(getFilteredUser(searchforperson.getText().toString().trim()));
                mSomeOneAdapter.notifyDataSetChanged();

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {


        }
    };
    private View cross;
    private String invitecode = "";
    private Disposable busDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retweet_dialog_title);
        // Must run first: it finds the views that the next lines use, and it creates userids,
        // which the spinner listener and the bus consumer append to.
        intviews();
        image.setImageToBeTaggedEvent(taggedImageEvent);
        // The post being reshared is taken from DataSnapTemp. showuploadedimages, setTag and
        // setTime all read it, so it has to be loaded before them.
        documentSnapshot = DataSnapTemp.getDocumentSnapshot();
        showuploadedimages(documentSnapshot);
        setTag();
        setTime();

        // userId is read here only for the users lookup in showShareDialog. saveTags and the
        // audience list read the same "login" preferences on their own.
        sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        userId=sharedPreferences.getString("userid",null);

        searchforperson.addTextChangedListener(textWatcher);

        // Colours hashtags in the editable caption. saveTags later reads this helper's
        // getAllHashTags() to store the tags.
        mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(this, R.color.hashtags), null);
        mTextHashTagHelper.handle(editText);

        // Fills contacts, Allcontacts and tempContacts before the adapter is created further down
        // over the contacts list.
        getAllContacts();

        privacy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting "Choose" clears the audience, opens AddMembersActivity and at once
                // re-adds the owner's id. The chosen members' ids come back later as an ArrayList
                // on the bus. Followers loaded earlier are dropped by the clear.
                if (position == 0) {
                    privacySet = 0;

                } else {
                    privacySet = 0;

                    userids.clear();


                    startActivity(new Intent(TagActivity.this, AddMembersActivity.class));

                    userids.add(prefs.getString("userid", ""));

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "Always" sets type 1 and leaves durationtime unchanged. "1 Day" sets 24 * 60 *
                // 60 * 1000 = 86,400,000 ms. "Custom" opens DurationActivity and leaves type
                // unchanged; its result arrives on the bus as a Float or a Date.
                if (position == 0) {
                    durationSet = 1;
                    type = 1;
                } else if (position == 1) {
                    durationSet = 1;
                    type = 0;
                    durationtime = 24 * 60 * 60 * 1000;
                } else {
                    durationSet = 2;


                    startActivity(new Intent(TagActivity.this, DurationActivity.class));
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter shares the contacts list and the selectedcontacts list with this activity,
        // and it reports row taps back through this listener.
        mSomeOneAdapter = new SomeOneAdapter(contacts, this, this,selectedcontacts);
        mRecyclerViewSomeOneToBeTagged.setAdapter(mSomeOneAdapter);
        mRecyclerViewSomeOneToBeTagged.setLayoutManager(new LinearLayoutManager(this));

        // Register for the event
        busDisposable = ((Application) getApplicationContext()).bus().toObservable().subscribe(new Consumer<Object>() {
            // Dispatches each bus event by runtime type. A TopicModel is only logged; an ArrayList
            // is read as picked members; a Float replaces durationtime; a Date shows the chosen
            // end time and derives durationtime from it.
            @Override
            public void accept(Object txEvent) throws Exception {
                Log.d("Event Type One Received", "ssdsd");
                if(txEvent instanceof TopicModel){

                    Log.d("Event Type One Received", "ssdsd");
                }else if(txEvent instanceof ArrayList){

                    // The cast is unchecked, so any ArrayList posted on the bus is treated as a
                    // list of ContactModel. Each member's user id is appended to the audience
                    // without removing duplicates.
                    ArrayList<ContactModel> contactModels=(ArrayList<ContactModel>)txEvent;
                    for(final ContactModel model:contactModels){


                        userids.add(model.getUserId());


                    }


                }else if(txEvent instanceof Float){


                    durationtime=(float)txEvent;


                }else if(txEvent instanceof Date){

                    // The pattern gives, for example, a short weekday, a two-digit day, a short
                    // month, then 24-hour time and a time-zone name, in the default locale.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("E, dd MMM , HH:mm z");

                    selecteddate.setVisibility(View.VISIBLE);

                    final Date dateset = (Date)txEvent;

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            // Tapping "Edit" reopens the duration picker, passing the current
                            // choice in milliseconds as the "date" extra.
                            startActivity(new Intent(TagActivity.this, DurationActivity.class).putExtra("date", dateset.getTime()));
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);

                        }
                    };

                    SpannableString spannableString = new SpannableString(outputFormat.format(dateset)+"     Edit");

                    // The text is the formatted date, then five spaces, then "Edit", so the link
                    // covers only that word. For a 24-character date the span runs from 29 to 33.
                    spannableString.setSpan(clickableSpan, outputFormat.format(dateset).length()+5, outputFormat.format(dateset).length()+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    selecteddate.setText(spannableString);
                    selecteddate.setMovementMethod(LinkMovementMethod.getInstance());

                    // The remaining time is measured from now. For a date two hours ahead this
                    // gives about 7,200,000 ms; a past date gives a negative value.
                    durationtime = dateset.getTime() - System.currentTimeMillis();


                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription stops bus events from reaching this activity's views after it
        // is destroyed.
        if (busDisposable != null) {
            busDisposable.dispose();
        }
        super.onDestroy();
    }

    private void getAllContacts() {

        // Allcontacts is cleared and then replaced by the list the database returns, and that list
        // is cast to ArrayList.
        Allcontacts.clear();
        contacts.clear();
        tempContacts.clear();
        Allcontacts = (ArrayList<ContactModel>) PodsDBTools.getDatabase(TagActivity.this).feedDao().getAllContacts();

        // Each stored contact is copied into both the visible list and the static search copy, so
        // all three lists start with the same entries.
        if (Allcontacts.size() > 0) {
            for(ContactModel contactModel:Allcontacts){
                contacts.add(contactModel);

                tempContacts.add(contactModel);
            }
            contacts.size();

        }

    }

    /**
     * Shows when the original post was made and who owns it. The "timeInMills" field must be
     * present, since its value is turned into a string and parsed as a long.
     */
    private void setTime() {


        Date date = new Date(Long.parseLong(documentSnapshot.get("timeInMills").toString()));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        time.setText(getFormattedDate(Long.parseLong(documentSnapshot.get("timeInMills").toString())));
        user_name.setText(documentSnapshot.getString("ownername"));


    }

    /**
     * Picks a label by comparing calendar year and day of year. A time earlier today at 15:05
     * gives "Today, 3:05 pm", and the same time yesterday gives "Yesterday, 3:05 pm". Older times
     * use the full month name and day. AM and PM are lower-cased by string replacement.
     */
    String getFormattedDate(long milliseconds) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(milliseconds);

        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Yesterday gets its own Calendar, so its year is checked as well. This keeps the match
        // correct when the previous day falls in the prior year.
        yesterday.add(Calendar.DATE, -1);


        final String timeFormatString = "h:mm aa";
        final String dateTimeFormatString = "MMMM dd , h:mm aa";


        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] amPmStrings = {"am", "pm"};
        symbols.setAmPmStrings(amPmStrings);

        if (now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Today, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else if (yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == smsTime.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday, " + DateFormat.format(timeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        } else {
            return DateFormat.format(dateTimeFormatString, smsTime).toString().replace("AM", "am").replace("PM", "pm");
        }
    }

    /**
     * This local helper is separate from the field created in onCreate. It colours tags in the
     * read-only title of the original post, with '_' and '$' also allowed as tag characters, and
     * taps on a tag do nothing.
     */
    private void setTag() {
        HashTagHelper mTextHashTagHelper = HashTagHelper.Creator.create(ContextCompat.getColor(this, R.color.hashtags), new HashTagHelper.OnHashTagClickListener() {
            @Override
            public void onHashTagClicked(String hashTag) {

            }
        }, '_', '$');
        mTextHashTagHelper.handle(text);
        text.setText(documentSnapshot.getString("title"));
    }

    private void intviews() {
        // prefs must be set before the spinner listener and the audience setup below read "userid"
        // from it.
        prefs = getSharedPreferences("login", MODE_PRIVATE);
        privacy = findViewById(R.id.privacy);
        duration = findViewById(R.id.duration);
        save = findViewById(R.id.save);
        cross = findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
        selecteddate = findViewById(R.id.selecteddate);
        // Both spinners use these arrays, so each position used in the listeners in onCreate maps
        // to one entry: privacy 0/1 and duration 0/1/2.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_item, privacytype);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        privacy.setAdapter(aa);

        ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this, R.layout.spinner_item, durationtype);
        aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        duration.setAdapter(aa2);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-shot guard shared with the share dialog. It is cleared before the
                // asynchronous write, so a second tap cannot add a second board document; the
                // activity finishes when the write succeeds.
                if (ispressed) {


                    ispressed = false;
                    saveTags();


                }

            }
        });
        // The audience starts with the owner's id, or with an empty string if none is stored.
        userids = new ArrayList<>();
        userids.add(prefs.getString("userid", ""));
        // Loads the ids of every document under the owner's "followed_by" collection and appends
        // them to the audience as they arrive. A failed query leaves only the owner's id.
        FirebaseFirestore.getInstance().collection("followers").document(prefs.getString("userid", "")).collection("followed_by").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {

                                userids.add(documentSnapshot.getId());

                                Log.i("----->", "onComplete: " + documentSnapshot.getId());


                            }
                        }
                    }
                });


        user_name = findViewById(R.id.user_name);
        time = findViewById(R.id.time_retweet);
        text = findViewById(R.id.captions);
        image = findViewById(R.id.imagemain);
        editText = (EditText) findViewById(R.id.view_text);
        mRecyclerViewSomeOneToBeTagged = (RecyclerView) findViewById(R.id.rv_some_one_to_be_tagged);
        cardView = findViewById(R.id.cardView);
        cardView2 = findViewById(R.id.card2);
        relativeLayout = findViewById(R.id.relative1);
        searchforperson = findViewById(R.id.search_for_a_person);
        cancel = findViewById(R.id.cancel);
        savecontacts = findViewById(R.id.saveselected);
        savecontacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Multi-select path: every contact checked in the adapter is added to
                // selectedcontacts and gets a tag. All of these tags share the same tapped point.
                List<ContactModel> picked = mSomeOneAdapter.getSelected();
                selectedcontacts.addAll(picked);
                mSomeOneAdapter.notifyDataSetChanged();



                CommonUtil.hideKeyboard(TagActivity.this);

                for(final ContactModel contactModel:picked){

                    image.addTag(mAddTagInX, mAddTagInY, contactModel.getName());
                    LocationModel model1 =  new LocationModel();
                    model1.setmAddTagInX(mAddTagInX);
                    model1.setmAddTagInY(mAddTagInY);
                    model1.setUseridd(contactModel.getUserId());
                    model1.setNumberr(contactModel.getNumber());
                    model1.setNamee(contactModel.getName());
                    alltagslocations.add(model1);

                }
                relativeLayout.setVisibility(View.GONE);



            }
        });
        // Cancel clears the search text, which makes the text watcher restore the full list, then
        // hides the overlay without tagging anyone.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchforperson.setText("");
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds and writes the reshare document. It clears ispressed again whenever nothing is
     * written or the write fails, so the button can be tapped again.
     */
    private void saveTags() {

        // At least one tag is required, unless the source post already carries a "reshare" field.
        if (!documentSnapshot.contains("reshare") && image.getListOfTagsToBeTagged().isEmpty()) {
            Toast.makeText(this, "Please tag at least one user", Toast.LENGTH_SHORT).show();
            ispressed = true;
        } else {



            // Every field of the source post is copied with "Original" in front of its key. For
            // example, "title" becomes "Originaltitle", so it does not clash with the new "title"
            // set below.
            Map<String, Object> map2 = new HashMap<>();
            for (Map.Entry<String, Object> entry : documentSnapshot.getData().entrySet()) {
                String documentfield = entry.getKey();
                Object fielddata = entry.getValue();
                map2.put("Original" + documentfield, fielddata);
            }



            map2.put("title",editText.getText().toString());
            map2.put("ownerid", getSharedPreferences("login", MODE_PRIVATE).getString("userid", ""));
            map2.put("ownername", getSharedPreferences("login", MODE_PRIVATE).getString("fullname", ""));
            map2.put("date", Util.getDate(new Date()));
            map2.put("createdon", System.currentTimeMillis());
            map2.put("time", Util.getTime(new Date()));
            map2.put("type", "15");
            map2.put("boardtype",type);
            // The audience list is stored as it is at save time, including any owner, follower and
            // picked-member ids gathered so far.
            map2.put("users", userids);


            // Each hashtag from the caption is lower-cased in place through a ListIterator, then
            // getAllHashTags() is read again for the stored value. No "hashtags" field is written
            // when the caption has none.
            if (!mTextHashTagHelper.getAllHashTags().isEmpty()) {

                final ListIterator<String> listIterator = mTextHashTagHelper.getAllHashTags().listIterator();
                while (listIterator.hasNext()) {

                    final String next = listIterator.next();
                    listIterator.set(next.toLowerCase());
                }

                map2.put("hashtags", mTextHashTagHelper.getAllHashTags());
            }
            map2.put("durationtime",durationtime);
            // The duration marker is saved only for the "1 Day" choice, while durationtime is
            // always saved.
            if(type==0){
                map2.put("duration",durationSet);
            }

            map2.put("visibility", privacySet);

            map2.put("timeInMills", System.currentTimeMillis());
            map2.put("reshare", true);
            map2.put("locationdata", alltagslocations);



            // add() gives the new document a generated id. The source post's counter is touched
            // only after this write succeeds.
            db.collection("board").add(map2).addOnCompleteListener(new OnCompleteListener<DocumentReference>() {
                @Override
                public void onComplete(@NonNull Task<DocumentReference> task) {

                    if (!task.isSuccessful()) {
                        Toast.makeText(TagActivity.this, "Could not save, please try again", Toast.LENGTH_SHORT).show();
                        ispressed = true;
                        return;
                    }
                    // Whether Tag_count exists is checked on the snapshot held by DataSnapTemp,
                    // not on the server. If the field is missing, a merge set creates it at 1;
                    // otherwise it is raised by 1 with a server-side increment.
                    if (!DataSnapTemp.getDocumentSnapshot().contains("Tag_count")) {
                       Map<String,Object> update=new HashMap<>();
                       update.put("Tag_count",1);
                        db.collection("board").document(DataSnapTemp.getDocumentSnapshot().getId()).set(update, SetOptions.merge());
                    } else {
                        db.collection("board").document(DataSnapTemp.getDocumentSnapshot().getId()).update("Tag_count", FieldValue.increment(1));
                    }
                    // The activity closes right after starting the counter update and does not
                    // wait for it to finish.
                    finish();

                }
            });
        }

    }

    /**
     * Shows only the first URL in "uploadedImages" in the tag view, with a spinning placeholder
     * while it loads. The image view is hidden when the field is absent or the list is empty,
     * which leaves nothing to tap for tagging.
     */
    private void showuploadedimages(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.contains("uploadedImages")) {
            ArrayList<String> mediatypes = (ArrayList<String>) documentSnapshot.get("mediatypes");

            List<String> arr = (List<String>) documentSnapshot.get("uploadedImages");
            CircularProgressDrawable progressDrawable = new CircularProgressDrawable(this);
            progressDrawable.setStrokeWidth(5.0f);
            progressDrawable.setCenterRadius(30.0f);
            progressDrawable.start();

            RequestOptions options = new RequestOptions()
                    .placeholder(progressDrawable)
                    .fallback(0)
                    .centerCrop()
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            if (arr.size() > 0) {
                Glide.with(this).load(arr.get(0)).apply(options).into(image.getTagImageView());

            } else {
                image.setVisibility(View.GONE);
            }
        } else {
            image.setVisibility(View.GONE);
        }

    }

    /**
     * Returns a new list of the contacts whose lower-cased name contains the lower-cased query.
     * For example, "an" matches both "Anna" and "Dan". An empty result is returned as an empty
     * list.
     */
    public static ArrayList<ContactModel> getFilteredUser(String name) {

        ArrayList<ContactModel> filterList = new ArrayList<>();
        for (ContactModel contact : tempContacts) {

            String s= contact.getName().toLowerCase();
            if (s.contains(name.toLowerCase())) {

                filterList.add(contact);

            }

        }
        filterList.isEmpty();


        return filterList;
    }

    /**
     * Single-pick path: tags only the tapped contact at the last stored tap point, records its
     * LocationModel, and hides the overlay.
     */
    @Override
    public void onSomeOneClicked(final ContactModel someOne,int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                CommonUtil.hideKeyboard(TagActivity.this);

                image.addTag(mAddTagInX, mAddTagInY, someOne.getName());
                LocationModel model =  new LocationModel();
                model.setmAddTagInX(mAddTagInX);
                model.setmAddTagInY(mAddTagInY);
                model.setUseridd(someOne.getUserId());
                model.setNumberr(someOne.getNumber());
                model.setNamee(someOne.getName());
                alltagslocations.add(model);


                relativeLayout.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Offers an invite for this board through a short Firebase Dynamic Link. The dialog can be
     * cancelled but not dismissed by touching outside it, and dismissing it in any way finishes
     * the activity.
     */
    void showShareDialog(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.invitedialog);
        final ProgressDialog progressDialog = new ProgressDialog(dialog.getContext());
        RelativeLayout relativeLayout = dialog.findViewById(R.id.card1);
        TextView referralcode=dialog.findViewById(R.id.referralink);
        referralcode.setPaintFlags( referralcode.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the ispressed guard with the save button, so once one starts, the other
                // does nothing until a failure clears the guard.
                if(ispressed){

                    ispressed=false;


                    // Reads the user's "invitationCode" first, because the link and the message
                    // both carry it.
                    db.collection("users").document(userId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull final Task<DocumentSnapshot> task) {



                            progressDialog.show();

                            if (task.isSuccessful() && task.getResult() != null) {

                                invitecode = task.getResult().getString("invitationCode");
                                final String userId =sharedPreferences.getString("userid","");
                                String fullname = sharedPreferences.getString("fullname", "");
                                String phone = sharedPreferences.getString("phone", "");


                                // The deep link carries the sender's id, name, phone, invite code
                                // and the id of the board being reshared, each added as a query
                                // parameter.
                                Uri.Builder builder = Uri.parse("https://share.example/").buildUpon()
                                        .appendQueryParameter("userid", userId)
                                        .appendQueryParameter("name", fullname)
                                        .appendQueryParameter("userPhone", phone)
                                        .appendQueryParameter("invitecode", invitecode)
                                        .appendQueryParameter("boardid",documentSnapshot.getId());


                                Uri link = builder.build();


                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLink(link)
                                        .setDomainUriPrefix("https://links.example")
                                        // Open links with this app on Android
                                        .setAndroidParameters(
                                                new DynamicLink.AndroidParameters.Builder("com.solsarix.app")
                                                        .setMinimumVersion(1)
                                                        .build())
                                        .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                                .setDescription(getString(R.string.appdesc))
                                                .setTitle("Pods")
                                                .build())


                                        .buildShortDynamicLink()
                                        .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                                            @Override
                                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                // On success, the message holds the short link and
                                                // the referral code and is sent through ACTION_SEND
                                                // to the app package set on the intent. If that app
                                                // is missing, a toast is shown instead.
                                                if (task.isSuccessful()) {
                                                    // Short link created
                                                    Uri shortLink = task.getResult().getShortLink();
                                                    progressDialog.hide();
                                                    String messg = "Hi, join me on Pods" + "\n\n " + shortLink.toString() + "\n\n Use Referral Code :  " +invitecode;

                                                    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                                                    whatsappIntent.setType("text/plain");
                                                    whatsappIntent.setPackage("com.whatsapp");


                                                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, messg);
                                                    try {
                                                        startActivity(whatsappIntent);
                                                    } catch (ActivityNotFoundException ex) {
                                                        Toast.makeText(dialog.getContext(), "Whatsapp not installed", Toast.LENGTH_SHORT).show();


                                                    }
                                                } else {

                                                    progressDialog.hide();
                                                }
                                                // The activity finishes after the link task
                                                // completes, whether or not the link was created.
                                                // Only a failed user lookup clears ispressed for
                                                // another try.
                                                finish();
                                            }
                                        });


                            } else {
                                progressDialog.hide();
                                ispressed = true;
                            }

                        }
                    });



                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                finish();
            }
        });
        dialog.show();

    }



}
