package com.solsarix.app;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.concurrent.Executor;

/**
 * A WorkManager that runs each work at once on the thread that enqueues it, over an in-memory
 * database, in place of the one the app started (what WorkManager's own test support does; that
 * artifact is not served). It stands in as the delegate, so the app's start is not repeated.
 */
public final class SyncWorkManager {

    private SyncWorkManager() {
    }

    public static void start(Context context) {
        Executor now = Runnable::run;
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(context.getPackageName()).setExecutor(now).setTaskExecutor(now).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(now), true));
    }
}
