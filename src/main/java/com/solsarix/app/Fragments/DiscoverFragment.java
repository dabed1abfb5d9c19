/*
 * Shows a feed of Firestore "board" documents with visibility 1, newest first by timeInMills, in a
 * video-playing list, and keeps only documents that carry a "mediatypes" field. getBoards
 * registers one live snapshot listener. Its first non-empty delivery fills the list directly;
 * later deliveries show a "new boards" banner that appends them on tap. A second path builds Rx
 * Singles and Observables per category name ("All", "Followed", "Open"), zips them, merges the
 * results by document id, sorts them by time, then keeps a one-document live query that replaces
 * or prepends the newest board. A record button checks video permissions before opening the
 * recording screen.
 */
package com.solsarix.app.Fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.solsarix.app.Activities.GroupActivity;
import com.solsarix.app.Adapters.ShortBoardAdapter;
import com.solsarix.app.CustomViews.ShortExoPlayerRecyclerViewRelativeParams;
import com.solsarix.app.MemeModule.EditingLibrary.TextEditorDialogFragment;
import com.solsarix.app.R;
import com.solsarix.app.VideoModule.RecordActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DiscoverFragment extends Fragment  {
    /**
     * Host activity cast to GroupActivity in onCreateView; used as the context for permission
     * checks and for the adapter built in getBoards.
     */
    GroupActivity activity;
    RecyclerView celebs_recycler_main;
    ShortExoPlayerRecyclerViewRelativeParams openrv;
    DocumentSnapshot lastVisible;
    RelativeLayout emptyrl;
    ImageView loader;
    private TextView new_Boards,introtext;
    /**
     * Set true after a page or first load lands; onScrolled clears it once the last item is on
     * screen.
     */
    private boolean isScrolling;
    /**
     * Set by getDataOnScroll when a page comes back with fewer than 10 documents.
     */
    private boolean isLastItemReached;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Every document shown so far. getBoards, getDataOnScroll, setupObservers and addSnapShot all
     * add to this same list, so a document can be appended more than once.
     */
    List<DocumentSnapshot> snapshotList=new ArrayList<>();
    private boolean firstTime =true;
    /**
     * Category names that drive loadForFirstTime and loadForSnapShot. Its size also bounds
     * getDataOnScroll's loop, which indexes lastVisibleID, so it must hold at most three entries.
     */
    private ArrayList<String> data = new ArrayList<>();
    private LinearLayout text,ll;
    /**
     * False until getBoards' listener first delivers a non-empty list; after that, updates go
     * through the banner. Pull-to-refresh sets it back to false.
     */
    private Boolean new_boards_Btn = false;
    ArrayList<DocumentSnapshot> boardlist = new ArrayList<>();
    ArrayList<DocumentSnapshot> podiumlist = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private ShortBoardAdapter adapter;
    private boolean pagingStarted =false;
    List<String> set = new ArrayList<>();
    private boolean isFirstTime = false;
    SharedPreferences sharedPreferences;
    private Activity mActivity;
    private TextView emptypodiumtext;
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Latest filtered result from the boards listener. The banner click handler reads this field
     * when tapped, so it sees whatever the newest event stored.
     */
    private List<DocumentSnapshot> list;
    /**
     * Makes only the first getBoards call show the loading gif; refreshes rely on the swipe
     * gesture instead.
     */
    private boolean getBoardsFirstCall=true;
    /**
     * The one live boards registration. It is removed before each new one and in onDestroyView, so
     * repeated refreshes do not stack listeners.
     */
    private ListenerRegistration boardsListener;

    /**
     * All four must be granted before the record button opens RecordActivity.
     */
    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code passed to requestPermissions on the host activity, so the result is delivered
     * to that activity, not to this fragment.
     */
    private static final int REQUEST_VIDEO_PERMISSIONS = 12;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, binds views, wires the record button and refresh gesture, applies
        // Firestore settings and starts the live boards query.
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        openrv = view.findViewById(R.id.openrv);
        emptyrl = view.findViewById(R.id.emptyrl);
        new_Boards = view.findViewById(R.id.new_Boards);
        new_Boards.setVisibility(View.GONE);
        text = view.findViewById(R.id.text);
        loader = view.findViewById(R.id.loader);
        ll = view.findViewById(R.id.ll);
        introtext = view.findViewById(R.id.introtext);
        swipeRefreshLayout = view.findViewById(R.id.simpleSwipeRefreshLayout);
        Button button = view.findViewById(R.id.button);
        // Plays the animated loader drawable as a GIF in the loader view while the first query
        // runs.
        Glide.with(this).asGif().load(R.drawable.loader).into(loader);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        openrv.setLayoutManager(linearLayoutManager);
        // Throws ClassCastException if the host is not a GroupActivity.
        activity = (GroupActivity) getActivity();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any missing permission triggers a request and skips navigation, so the user taps
                // again after granting.
                if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
                    requestVideoPermissions();
                }else {
                    Intent intent = new Intent(getContext(), RecordActivity.class);
                    startActivity(intent);
                }
            }
        });


        // The "login" preferences supply fullname for the empty-state greeting and userid for the
        // followed queries.
        sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        openrv.addOnScrollListener(onScrollListener);


        // Firestore accepts settings only before the instance is first used, so this must run
        // ahead of getBoards and the other queries.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);

        getBoards();


       swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               // Stops the spinner at once instead of waiting for data. Hiding the banner and
               // clearing new_boards_Btn makes the next delivery load straight into the list.
               swipeRefreshLayout.setRefreshing(false);
               new_Boards.setVisibility(View.GONE);
               new_boards_Btn = false;
               getBoards();
           }
       });
       // Starts hidden; the scroll listener fades it in when scrolling stops.
       celebs_recycler_main = view.findViewById(R.id.celebs_recycler_main);
       celebs_recycler_main.setVisibility(View.GONE);


        return view;
    }
    /**
     * Returns false at the first permission that is not granted, and true for an empty array.
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    private void requestVideoPermissions() {
        ActivityCompat.requestPermissions(activity, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
    }

    /**
     * Slides the secondary list down by its own height and fades it out while the feed scrolls. It
     * brings it back when scrolling goes idle.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Dragging and settling both count as non-idle, so the hide animation can start twice
            // during one fling.
            if (newState !=RecyclerView.SCROLL_STATE_IDLE){
                celebs_recycler_main.animate().translationY(celebs_recycler_main.getHeight()).alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                celebs_recycler_main.setVisibility(View.GONE);
                            }
                        });
            }else {
                // Starts at alpha 0 so the fade-in is visible. Clearing the listener stops a
                // pending hide-at-end callback from hiding the view after it reappears.
                celebs_recycler_main.setVisibility(View.VISIBLE);
                celebs_recycler_main.setAlpha(0.0f);
                celebs_recycler_main.animate().translationY(0).alpha(1.0f)
                        .setListener(null);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: first visible 7 plus 3 children equals 10 total items, so the last item is
            // showing and isScrolling is cleared.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();

            if (isScrolling && (firstVisibleItemPosition + visibleItemCount == totalItemCount)) {
                isScrolling = false;
            }
        }
    };

    /**
     * One page cursor per category slot; all three start null.
     */
    private DocumentSnapshot[] lastVisibleID = { null, null, null };
    /**
     * For each category slot, fetches the next 10 visible boards after that slot's cursor and
     * appends them to snapshotList. The query is the same for every slot; only the cursor differs.
     */
    private void getDataOnScroll() {

        for (int i = 0; i < data.size(); ++i) {
            final int index = i;
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .whereEqualTo("visibility", 1).startAfter(lastVisibleID[i]).limit(10).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            snapshotList.addAll(task.getResult().getDocuments());
                            // Advances the cursor only when the page is non-empty. Example: 4
                            // documents returned, so the 4th becomes the cursor, and because 4 <
                            // 10 the end is flagged.
                            if(task.getResult().size()>0) {
                                lastVisibleID[index] = task.getResult().getDocuments().get(task.getResult().size() - 1);
                            }
                            adapter.notifyDataSetChanged();
                            if(task.getResult().size()<10) {
                                isLastItemReached =true;
                            }
                            pagingStarted = true;
                            isScrolling = true;
                        }
                    });
        }
    }

    /**
     * Replaces any earlier listener with a fresh live query on visible boards, newest first. Each
     * event rebuilds the adapter from the filtered list.
     */
    private void getBoards() {
        if (getBoardsFirstCall)
            loader.setVisibility(View.VISIBLE);
        getBoardsFirstCall=false;
        if (boardsListener != null)
            boardsListener.remove();
        boardsListener = FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereEqualTo("visibility", 1)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        // Hidden on every event, including an error event whose snapshot is null,
                        // which then returns without touching the list.
                        loader.setVisibility(View.GONE);
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        // Filters the list in place, dropping every document without a
                        // "mediatypes" field.
                        list = queryDocumentSnapshots.getDocuments();
                        // only boards that carry media are shown
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots.getDocuments()) {
                            if(!documentSnapshot.contains("mediatypes"))
                                list.remove(documentSnapshot);
                        }
                        // A new adapter is made on every event, but it is attached to the list
                        // view only on first load or when the banner is tapped.
                        adapter = new ShortBoardAdapter(activity, list);
                        // Empty result: shows the intro panel and hides the feed. Html.fromHtml
                        // turns the br tags into line breaks.
                        if (list.size() == 0) {
                            emptyrl.setVisibility(View.VISIBLE);
                            ll.setVisibility(View.VISIBLE);
                            text.setVisibility(View.VISIBLE);
                            openrv.setVisibility(View.GONE);
                            String text = "Hi " + sharedPreferences.getString("fullname","") +",  <br><br>" +
                                    "Welcome to Pods. Your go to place for long duration Pods";
                            introtext.setText(Html.fromHtml(text));
                        }else {
                            // After the first load, an update only reveals the banner. The tap
                            // appends the current list and rebinds the view, so pending changes
                            // stay off screen until then.
                            if (new_boards_Btn){
                                new_Boards.setVisibility(View.VISIBLE);
                                new_Boards.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new_Boards.setVisibility(View.GONE);
                                        snapshotList.addAll(list);
                                        adapter.notifyDataSetChanged();
                                        openrv.setMediaObjects((ArrayList<DocumentSnapshot>) list);
                                        openrv.setAdapter(adapter);
                                        openrv.setVisibility(View.VISIBLE);
                                    }
                                });
                            }else {
                                // First non-empty delivery: flips the flag so later events go
                                // through the banner, then shows the list at once.
                                new_boards_Btn = true;
                                snapshotList.addAll(list);
                                adapter.notifyDataSetChanged();
                                openrv.setMediaObjects((ArrayList<DocumentSnapshot>) list);
                                openrv.setAdapter(adapter);
                                openrv.setVisibility(View.VISIBLE);
                                ll.setVisibility(View.GONE);
                                emptyrl.setVisibility(View.GONE);
                                isFirstTime = true;
                            }

                        }
                    }
                });
    }

    /**
     * Builds one Single per recognised category name; other names add nothing but are still
     * logged. zip waits for every Single before merging.
     */
    private Single<List<DocumentSnapshot>> loadForFirstTime(List<String> categories) {

        List<Single<List<DocumentSnapshot>>> singles = new ArrayList<>();

        for (String id : categories) {
            if (id.equals("All"))
                singles.add(loadDataFirstTimeAll() );
            else if (id.equals("Followed"))
                singles.add(loadDataFirstTimeFollowed() );
            else if (id.equals("Open"))
                singles.add(loadDataFirstTimeFollowedOpen() );
            Log.i(TextEditorDialogFragment.TAG, "Fetching: " + id);
        }

        return Single.zip(singles, new Function<Object[],  List<DocumentSnapshot>>() {
            @Override
            public List<DocumentSnapshot> apply(Object[] objects) throws Exception {
                // merge results by document id, newest first
                HashMap<String, DocumentSnapshot> map = new HashMap<>();

                // Keying by id drops duplicates across categories. Example: All gives A(t=5),
                // B(t=3); Open gives B(t=3), C(t=9); the map holds A, B, C, sorted to C, A, B.
                for(Object item : objects) {
                    ArrayList<DocumentSnapshot> cast = (ArrayList<DocumentSnapshot>) item;
                    for (int i = 0; i< cast.size(); i++)
                        if(cast.get(i).contains("mediatypes"))
                            map.put(cast.get(i).getId(), cast.get(i));

                }
                ArrayList<DocumentSnapshot> values = new ArrayList<>(map.values());
                // Firestore returns integer fields as Long. Each document must carry timeInMills
                // as an integer, or the cast or compare fails.
                Collections.sort(values, (d1,d2) -> ((Long) d2.get("timeInMills")).compareTo((Long) d1.get("timeInMills")));
                return values;
            }
        });
    }


    /**
     * Fetches every visible board tagged with the given interest. It records the last one in
     * pagingLastIds under that key, so loadDataonScroll can continue from it.
     */
    private Single<List<DocumentSnapshot>> loadDataFirstTime(String key) {

        return Single.create(dataNotify -> {
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .whereEqualTo("visibility", 1)
                    .whereArrayContains("Interests", key)
                    .get().addOnCompleteListener(task -> {
                List<DocumentSnapshot> newq = task.getResult().getDocuments();
                Log.i(TextEditorDialogFragment.TAG, "size: " + key + newq.size());
                if (newq.size() > 0)
                    pagingLastIds.put(key, newq.get(newq.size() - 1));
                dataNotify.onSuccess(newq);
            });

        });



    }

    /**
     * Visible boards marked default=true, all in one unpaged fetch.
     */
    private Single<List<DocumentSnapshot>> loadDataFirstTimeAll() {

        return Single.create(dataNotify -> {
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .whereEqualTo("visibility", 1)
                    .whereEqualTo("default", true)
                    .get().addOnCompleteListener(task -> {
                List<DocumentSnapshot> newq = task.getResult().getDocuments();
                Log.i(TextEditorDialogFragment.TAG, "size: All" + newq.size());
                dataNotify.onSuccess(newq);
            });

        });



    }

    /**
     * Boards with visibility 0 whose users array contains the stored userid; an absent userid is
     * queried as the empty string.
     */
    private Single<List<DocumentSnapshot>> loadDataFirstTimeFollowed() {

        return Single.create(dataNotify -> {
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .whereEqualTo("visibility", 0)
                    .whereArrayContains("users",sharedPreferences.getString("userid",""))
                    .get().addOnCompleteListener(task -> {
                List<DocumentSnapshot> newq = task.getResult().getDocuments();
                Log.i(TextEditorDialogFragment.TAG, "size: Followed" + newq.size());
                dataNotify.onSuccess(newq);
            });

        });



    }

    /**
     * Every visible board, unpaged; it logs under the same "Followed" label as the followed query.
     */
    private Single<List<DocumentSnapshot>> loadDataFirstTimeFollowedOpen() {

        return Single.create(dataNotify -> {
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .whereEqualTo("visibility", 1)
                    .get().addOnCompleteListener(task -> {
                List<DocumentSnapshot> newq = task.getResult().getDocuments();
                Log.i(TextEditorDialogFragment.TAG, "size: Followed" + newq.size());
                dataNotify.onSuccess(newq);
            });

        });



    }

    /**
     * Runs one paging query per category and merges the results by id. Unlike loadForFirstTime, it
     * neither filters on mediatypes nor sorts, so the HashMap decides the order.
     */
    public Single<List<DocumentSnapshot>> loadForScroll(List<String> categories) {
        List<Single<List<DocumentSnapshot>>> singles = new ArrayList<>();
        for (String id : categories) {
            singles.add(loadDataonScroll(id));
        }
        return Single.zip(singles, new Function<Object[], List<DocumentSnapshot>>() {
            @Override
            public List<DocumentSnapshot> apply(Object[] objects) throws Exception {
                HashMap<String, DocumentSnapshot> map = new HashMap<>();
                    for(Object item : objects) {
                        ArrayList<DocumentSnapshot> cast = (ArrayList<DocumentSnapshot>) item;
                        for (int i = 0; i < cast.size(); i++) {
                            map.put(cast.get(i).getId(), cast.get(i));
                        }
                    }
                    return new ArrayList<>(map.values());
            }
        });
    }
    /**
     * A key with no stored cursor emits an empty list at once, which keeps zip from waiting
     * forever. Otherwise it fetches the next 5 boards after the cursor whose ownerid equals the
     * key, then moves the cursor.
     */
    private Single<List<DocumentSnapshot>> loadDataonScroll(String key) {
        return Single.create(dataNotify -> {


            if (pagingLastIds.get(key) == null) {
                dataNotify.onSuccess(new ArrayList<>());
                return;
            }
            FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                    .startAfter(pagingLastIds.get(key)).whereEqualTo("ownerid", key).limit(5)
                    .get().addOnCompleteListener(task -> {
                List<DocumentSnapshot> newq = task.getResult().getDocuments();
                if (newq.size() > 0)
                    pagingLastIds.put(key, newq.get(newq.size() - 1));
                dataNotify.onSuccess(newq);
            });

        });
    }


    /**
     * Last document fetched per key; written by loadDataFirstTime and loadDataonScroll.
     */
    private HashMap<String, DocumentSnapshot> pagingLastIds = new HashMap<>();


    /**
     * Runs the first-time category load. Work is subscribed on the io scheduler and results come
     * back on the main thread, where the views are updated. The Disposable is not kept, and errors
     * are ignored.
     */
    private void setupObservers() {
        if(getActivity() != null) {
            getActivity().isFinishing();
        }

        loadForFirstTime(data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<DocumentSnapshot>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(List<DocumentSnapshot> documentSnapshots) {
                // Appends the merged results, then binds a fresh adapter to the whole accumulated
                // list.
                snapshotList.addAll(documentSnapshots);
                openrv.setMediaObjects((ArrayList<DocumentSnapshot>) snapshotList);
                adapter = new ShortBoardAdapter(getActivity(), snapshotList);
                openrv.setAdapter(adapter);
                if (snapshotList.size() == 0) {
                    emptyrl.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.VISIBLE);
                    text.setVisibility(View.VISIBLE);
                    openrv.setVisibility(View.GONE);
                    String text = "Hi " + sharedPreferences.getString("fullname","") +",  <br><br>" +
                            "Welcome to Pods. Your go to place for long duration Pods";
                    introtext.setText(Html.fromHtml(text));
                }else {
                    // With data shown, it starts the live newest-board watch through addSnapShot.
                    // That watch starts only here, never for an empty result.
                    isScrolling = true;
                    openrv.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                    emptyrl.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    isFirstTime = true;
                    addSnapShot();
                }
                loader.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }



    /**
     * Subscribes to the one-document live queries. Each emission holds the newest matching board,
     * which either updates an existing row or is added at the top.
     */
    private void addSnapShot() {
        loadForSnapShot(data).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<List<DocumentSnapshot>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<DocumentSnapshot> documentSnapshots) {
                        // replace an already listed board, otherwise prepend the new ones
                        boolean check=false;
                        // Only the first document of the emission is compared. Example: list [X,
                        // Y] and emission [Y'] with mediatypes, so Y is replaced in place at index
                        // 1.
                        for (int i = 0; i < snapshotList.size(); i++) {
                            if (snapshotList.get(i).getId().equals(documentSnapshots.get(0).getId())){
                                if(documentSnapshots.get(0).contains("mediatypes")) {
                                    snapshotList.remove(i);
                                    snapshotList.add(i, documentSnapshots.get(0));
                                    check=true;
                                }
                            }
                        }
                        // No match was replaced, so each document with mediatypes is added at
                        // index 0. Example: emission [Z] gives [Z, X, Y]. A matching update
                        // without mediatypes also lands here and adds nothing.
                        if (!check){
                            for (int j=0;j<documentSnapshots.size();j++) {
                                if (documentSnapshots.get(j).contains("mediatypes")) {
                                    snapshotList.add(0, documentSnapshots.get(j));
                                }
                            }
                        }
                        // The player list and the adapter both read snapshotList, so both are
                        // refreshed after every change.
                        openrv.setMediaObjects((ArrayList<DocumentSnapshot>) snapshotList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Only "All" yields an observable; other names add nothing. merge emits each source's updates
     * as they arrive.
     */
    private Observable<List<DocumentSnapshot>> loadForSnapShot(List<String> categories) {
        List<Observable<List<DocumentSnapshot>>> singles = new ArrayList<>();

        for (String id : categories) {
            if (id.equals("All"))
                singles.add(loadDataSnapShotAll() );
        }
        return Observable.merge(singles);
    }
    /**
     * Live listener on the single newest default visible board. Empty results are skipped, so
     * subscribers see only non-empty lists.
     */
    private Observable<List<DocumentSnapshot>> loadDataSnapShotAll() {
        return Observable.create(dataNotify -> FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereEqualTo("visibility", 1)
                .whereEqualTo("default", true)
                .limit(1).addSnapshotListener((queryDocumentSnapshots, e) -> {
            List<DocumentSnapshot> newq = queryDocumentSnapshots.getDocuments();
            if (newq.size() == 0) {
                return;
            }
            dataNotify.onNext(newq);
        }));
    }
    /**
     * Same one-document live watch for followed boards with visibility 0, matched on the stored
     * userid.
     */
    private Observable<List<DocumentSnapshot>> loadDataSnapShotFollowed() {
        return Observable.create(dataNotify -> FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereEqualTo("visibility", 0)
                .whereArrayContains("users",sharedPreferences.getString("userid",""))
                .limit(1).addSnapshotListener((queryDocumentSnapshots, e) -> {
            List<DocumentSnapshot> newq = queryDocumentSnapshots.getDocuments();
            if (newq.size() == 0) {
                return;
            }
            dataNotify.onNext(newq);
        }));
    }
    /**
     * Same one-document live watch over all visible boards.
     */
    private Observable<List<DocumentSnapshot>> loadDataSnapShotFollowedOpen() {
        return Observable.create(dataNotify -> FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereEqualTo("visibility", 1)
                .limit(1).addSnapshotListener((queryDocumentSnapshots, e) -> {
            List<DocumentSnapshot> newq = queryDocumentSnapshots.getDocuments();
            if (newq.size() == 0) {
                return;
            }
            dataNotify.onNext(newq);
        }));
    }


    /**
     * Same one-document live watch for visible boards tagged with the given interest.
     */
    private Observable<List<DocumentSnapshot>> loadDataSnapShot(String key) {
        return Observable.create(dataNotify -> FirebaseFirestore.getInstance().collection("board").orderBy("timeInMills", Query.Direction.DESCENDING)
                .whereEqualTo("visibility", 1)
                .whereArrayContains("Interests", key)
                .limit(1).addSnapshotListener((queryDocumentSnapshots, e) -> {
            List<DocumentSnapshot> newq = queryDocumentSnapshots.getDocuments();
            if (newq.size() == 0) {
                return;
            }
            dataNotify.onNext(newq);
        }));
    }

    @Override
    public void onPause() {
        // Releases the video player when the fragment pauses, so playback stops off screen; the
        // null check covers a pause before the view exists.
        if (openrv != null) {
            openrv.releasePlayer();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Removes the live query before the views go away, so no event later touches released
        // views.
        if (boardsListener != null) {
            boardsListener.remove();
            boardsListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the host only when the context is an Activity; otherwise mActivity stays as it
        // was.
        if (context instanceof Activity)
            mActivity = (Activity) context;

    }
}
