/*
 * Callback through which a host is handed a Fragment instance.
 */
package com.solsarix.app.Fragments;

import androidx.fragment.app.Fragment;

public interface FragmentSelectedListener {
    void getFragment(Fragment fragment);
}
