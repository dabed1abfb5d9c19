// SCAFFOLD: the shape its callers need, no behaviour yet; its issue replaces it with the real class.
package com.solsarix.app.BroadcastRecievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
