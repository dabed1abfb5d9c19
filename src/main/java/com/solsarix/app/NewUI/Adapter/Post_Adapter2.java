/*
 * Pages through a list of DocumentSnapshots, building one MainFeedFragment per snapshot through
 * FragmentStatePagerAdapter. instantiateItem records each attached fragment by position in
 * mFragmentsHolded and destroyItem drops it, so getCachedItem returns the fragment currently live
 * at a position, or null. addDocuments appends snapshots that are not already in the list.
 */
package com.solsarix.app.NewUI.Adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.firebase.firestore.DocumentSnapshot;
import com.solsarix.app.NewUI.Fragments.MainFeedFragment;

import java.util.ArrayList;
import java.util.List;

public class Post_Adapter2 extends FragmentStatePagerAdapter {
    Context context;
    private List<DocumentSnapshot> documentSnapshots = new ArrayList<>();
    ArrayList<MainFeedFragment> mainFeedFragments = new ArrayList<>();
    Activity activity;
    private SparseArray<MainFeedFragment> mFragmentsHolded = new SparseArray<>();


    public Post_Adapter2(FragmentManager fm, Context context, List<DocumentSnapshot> documentSnapshots, Activity activity) {
        super(fm);
        this.documentSnapshots = documentSnapshots;
        this.context = context;
        this.activity = activity;

    }

    /**
     * Uses the snapshots' equals to skip duplicates. It does not notify the pager, so the caller
     * must call notifyDataSetChanged before the new page count takes effect.
     */
    public void addDocuments(DocumentSnapshot snapshot) {
        if (!documentSnapshots.contains(snapshot)) {
            documentSnapshots.add(snapshot);
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        // The superclass may hand back a fragment restored from saved state without calling
        // getItem, so live fragments are recorded here rather than in getItem.
        Object ret = super.instantiateItem(container, position);
        if (ret instanceof MainFeedFragment) {
            mFragmentsHolded.append(position, (MainFeedFragment) ret);
        }
        return ret;

    }

    @Override
    public Fragment getItem(int i) {
        // The fragment receives the activity, context and this position's snapshot through its
        // constructor.
        MainFeedFragment mainFeedFragment = new MainFeedFragment(activity, context, documentSnapshots.get(i));
        mainFeedFragments.add(mainFeedFragment);
        return mainFeedFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // Removed before the superclass detaches the fragment, so getCachedItem never returns a
        // destroyed page.
        mFragmentsHolded.delete(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return documentSnapshots.size();
    }

    public MainFeedFragment getCachedItem(int position) {
        // Returns null for any position that is not currently instantiated.
        return mFragmentsHolded.get(position, null);
    }

}
