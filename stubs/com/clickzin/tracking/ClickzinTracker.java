// Stand-in for the Clickzin attribution SDK (not served, an outside tracking service): events are only logged.
package com.clickzin.tracking;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ClickzinTracker {

    private static final ClickzinTracker INSTANCE = new ClickzinTracker();

    public static ClickzinTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvents(Context context, String eventName, HashMap<String, String> params) {
        Log.d("ClickzinTracker", "event " + eventName + " " + params);
    }
}
