/*
 * Shows a swipeable deck of challenge sets read live from Firestore; a right swipe opens the
 * chosen set in Single_SetView. getTopData registers a snapshot listener whose callback rebuilds
 * testData, shuffles it and installs a fresh SwipeDeckAdapter over that same list, so deck
 * positions index directly into testData. The refresh button calls getTopData again, which first
 * removes the previous registration, and onDestroy removes the last one. The progress bar is shown
 * at the start of each fetch and hidden once a snapshot or an error arrives.
 */
package com.solsarix.app.Swipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.Single_SetView;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.Models.TemplateModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwipeActivity extends AppCompatActivity {

    private Context context = this;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private static final String TAG = "MainActivity";
    private SwipeDeck cardStack;
    private SwipeDeckAdapter adapter;
    /**
     * Backing list for the deck. It is cleared and refilled on each snapshot, and the adapter
     * holds this same instance, so cardSwipedRight can read testData by the adapter position it
     * receives.
     */
    private ArrayList<TemplateModel> testData;
    private ProgressBar circleProgressBar;
    /**
     * Handle of the active snapshot listener: null until the first getTopData call and again after
     * onDestroy. Keeping it lets each refresh and onDestroy detach the listener, so only one stays
     * registered.
     */
    private ListenerRegistration registration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);

        cardStack = findViewById(R.id.swipe_deck);
        cardStack.setHardwareAccelerationEnabled(true);

        circleProgressBar=(ProgressBar)findViewById(R.id.progress_bar);
        testData = new ArrayList<TemplateModel>();
        // Must run after the progress bar is looked up above, because getTopData shows it at once.
        getTopData();

        cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
            @Override
            public void cardSwipedLeft(int position) {
                Log.i("MainActivity", "card was swiped left, position in adapter: " + position);
            }

            @Override
            public void cardSwipedRight(int position) {

                   // position is the card's index in the adapter, which reads testData, so it
                   // picks the model that was displayed on that card.
                   String set_id = testData.get(position).getId();

                    String title = testData.get(position).getName();

                    // Opens the swiped set, passing its document id, owner id, title and a false
                    // From_notification flag as extras.
                    Intent intent = new Intent(SwipeActivity.this, Single_SetView.class);
                    intent.putExtra("SetId", set_id);
                    intent.putExtra("u_id",testData.get(position).getUserid());
                    intent.putExtra("From_notification", false);
                    intent.putExtra("title", title);
                    startActivity(intent);

                Log.i("right_swipe", "card was swiped right, position in adapter: " + position);

            }

            @Override
            public void cardsDepleted() {
                Log.i("MainActivity", "no more cards");
            }

            @Override
            public void cardActionDown() {
                Log.i("MainActivity", "cardActionDown");
            }

            @Override
            public void cardActionUp() {
                Log.i("MainActivity", "cardActionUp");
            }
        });

        // The first two buttons discard or pick the top card without dragging it; the third
        // reloads the deck.
        Button button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardStack.swipeTopCardLeft(180);
            }
        });
        Button button2 = findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardStack.swipeTopCardRight(180);
            }
        });
        Button button3 = findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps do not stack listeners, because getTopData removes the existing
                // one first.
                getTopData();
            }
        });

    }

    /**
     * Shows the spinner and registers a snapshot listener on the sets query, replacing any earlier one.
     */
    private void getTopData() {
        circleProgressBar.setVisibility(View.VISIBLE);
        // Detaching the previous listener keeps one live listener; otherwise every refresh would
        // add another callback that rebuilds the deck on each change.
        if (registration != null) {
            registration.remove();
        }


        // Reads up to 25 sets whose challenge equals 1, newest starttime first, under one fixed
        // parent document. The limit applies before the client-side filter below, so the deck can
        // hold fewer than 25 cards.
        registration = db.collection("Video_Input").document("8SS5s6C0RaSEAnpgzwHP").collection("Sets")
                .limit(25)
                .whereEqualTo("challenge",1)
                .orderBy("starttime", Query.Direction.DESCENDING)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {

                    // Runs on the first result and again on every later change to the matching
                    // documents, each time replacing the whole deck.
                    @Override
                    public void onEvent(QuerySnapshot value,
                                        FirebaseFirestoreException e) {

                        // On an error it is logged and the spinner is hidden.
                        if (e != null) {
                            Log.w(TAG, "Sets query failed", e);
                            circleProgressBar.setVisibility(View.GONE);
                            return;
                        }
                        if (value != null) {
                            // Clearing first makes each snapshot a full replacement, so documents
                            // that leave the query also leave the deck.
                            testData.clear();
                            for (DocumentSnapshot q : value) {


                                if (q != null) {
                                    Log.d("data_bnm", q.toString());
                                    TemplateModel model = new TemplateModel();
                                    model.setId(q.getId());
                                    model.setName(q.getString("name"));

                                    model.setDescription(q.getString("description"));
                                    // order is read with get and a cast, while the other numeric
                                    // fields use getLong; in both cases a missing field gives
                                    // null.
                                    model.setOrder((Long) q.get("order"));
                                    model.setIntrourl(q.getString("introurl"));

                                    model.setTime(q.getLong("time"));
                                    model.setPrivacy(q.getLong("privacy"));
                                    model.setStarttime(q.getLong("starttime"));
                                    model.setEndtime(q.getLong("endtime"));
                                    model.setStyle(q.getLong("style"));
                                    model.setStatus(q.getLong("status"));
                                    model.setSubtype(q.getString("subtype"));
                                    model.setUserid(q.getString("userid"));
                                    model.setTransitiontime(q.getLong("transitiontime"));
                                    model.setUrl(q.getString("url"));
                                    model.setChallenge(q.getLong("challenge"));
                                    model.setTemplates((List<String>) q.get("templates"));
                                    model.setDetails(q.getString("details"));

                                    // users is optional: an existing list is kept, and a missing
                                    // field is stored as null.
                                    if (q.contains("users")) {
                                        model.setUsers((List<String>) q.get("users"));
                                    }
                                    else
                                        model.setUsers(null);
                                    // Only sets with a non-empty name and at least one template
                                    // become cards. getView depends on this, because it calls
                                    // getTemplates().size() without a null check. For example, a
                                    // set named "Run" with an empty templates list is skipped.
                                    if(model.getName()!=null && !model.getName().equals("") && model.getTemplates()!=null && model.getTemplates().size()>0)
                                        testData.add(model);
                                }

                            }

                            circleProgressBar.setVisibility(View.GONE);
                            // Shuffling after filtering shows the newest sets in random order
                            // instead of by starttime.
                            Collections.shuffle(testData);
                            // A new adapter is built for each snapshot, and it wraps testData
                            // itself rather than a copy.
                            adapter = new SwipeDeckAdapter(testData, SwipeActivity.this);
                            cardStack.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops snapshot callbacks from touching this activity's views after
        // it is destroyed.
        if (registration != null) {
            registration.remove();
            registration = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item falls through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so getView can use the activity's getLayoutInflater.
     */
    public class SwipeDeckAdapter extends BaseAdapter {

        private List<TemplateModel> data;
        private Context context;

        public SwipeDeckAdapter(List<TemplateModel> data, Context context) {
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the cards have no numeric id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A card is inflated only when the deck passes no view to reuse; a reused view is
                // refilled below.
                convertView = getLayoutInflater().inflate(R.layout.test_card2, parent, false);
            }

            if (data != null) {
                Log.d("data_bn", String.valueOf(data.get(position).getDescription()));
                ImageView offer_image = (ImageView) convertView.findViewById(R.id.offer_image);
                // The first template URL is the card image. The size check guards an empty list,
                // and a null list never reaches here because of the filter in getTopData.
                if(data.get(position).getTemplates().size()>0) {
                    Picasso.with(context).load(data.get(position).getTemplates().get(0)).into(offer_image);
                }

                TextView title = (TextView) convertView.findViewById(R.id.sample_text);
                TextView descr = (TextView) convertView.findViewById(R.id.sample_text2);
                // The card's second text shows the set's details, not its description.
                title.setText(data.get(position).getName());
                descr.setText(data.get(position).getDetails());
            }

            return convertView;
        }
    }
}
