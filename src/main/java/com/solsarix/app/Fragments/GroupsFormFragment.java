// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.Fragments;

import androidx.fragment.app.DialogFragment;

public class GroupsFormFragment extends DialogFragment {
    public void allcleared(boolean cleared) {
    }
}
