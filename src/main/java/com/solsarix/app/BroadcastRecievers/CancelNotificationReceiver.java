package com.solsarix.app.BroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsarix.app.database.PodsDBTools;

/**
 * A board's notification was dismissed: forget the messages stored for that board, so that the
 * next one starts a new list instead of repeating them.
 */
public class CancelNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String boardid = intent.getStringExtra("boardid");
        if (boardid != null)
            PodsDBTools.getDatabase(context).feedDao().deletebyboardid(boardid);
    }
}
