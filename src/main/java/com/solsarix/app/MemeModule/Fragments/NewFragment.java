package com.solsarix.app.MemeModule.Fragments;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * The same image templates as Trending, newest upload first.
 */
public class NewFragment extends Trending {

    @Override
    Query templates() {
        return FirebaseFirestore.getInstance().collection("Background").orderBy("timeInMills", Query.Direction.DESCENDING);
    }
}
