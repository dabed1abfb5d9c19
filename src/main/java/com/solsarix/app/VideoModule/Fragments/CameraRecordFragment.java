// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.VideoModule.Fragments;

import androidx.fragment.app.Fragment;
import com.solsarix.app.VideoModule.MainActivity;

public class CameraRecordFragment extends Fragment {
    public static int convertDpToPixel(float dp) {
        return 0;
    }

    public static void setProgressListener(MainActivity.ProgressPublish listener) {
    }
}
