// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.NewUI.Draggable;

import android.content.Context;
import androidx.fragment.app.Fragment;

public class Two extends Fragment {
    public Two(Context context, String description) {
    }
}
