// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.NewUI.Draggable;

import android.app.Activity;
import android.content.Context;
import androidx.fragment.app.Fragment;

public class One extends Fragment {
    public One(Context context, Media_CallBack callBack, String introUrl, Activity activity) {
    }

    public void hide_expand(boolean hide) {
    }

    public void player_pause() {
    }
}
