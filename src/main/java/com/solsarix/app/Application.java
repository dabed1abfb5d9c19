package com.solsarix.app;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's Application: brings up Firebase and WorkManager, and carries the event bus that screens use to hand
 * picked values (dates, contacts, topics) back to the screen that opened them.
 */
public class Application extends android.app.Application implements Configuration.Provider {

    private static final String TAG = "Application";

    private static Application instance;

    private RxBus bus;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bus = new RxBus();
        FirebaseApp.initializeApp(this);
        WorkManager.initialize(this, getWorkManagerConfiguration());
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** WorkManager starts with the app (onCreate) with this configuration; it runs work in the app's main process. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    public RxBus bus() {
        return bus;
    }

    /** Signs out and deletes everything the app keeps on the device (all but its native libraries). */
    public void clearApplicationData() {
        FirebaseAuth.getInstance().signOut();
        File appDir = new File(getApplicationInfo().dataDir);
        String[] children = appDir.list();
        if (children == null) return;
        for (String name : children) {
            if (name.equals("lib")) continue;
            if (name.equals("shared_prefs")) {
                String[] prefs = new File(appDir, name).list();
                // open preferences are cached in memory, so empty them before the files go
                for (int i = 0; prefs != null && i < prefs.length; i++) {
                    if (prefs[i].endsWith(".xml")) {
                        getSharedPreferences(prefs[i].substring(0, prefs[i].length() - 4), MODE_PRIVATE).edit().clear().commit();
                    }
                }
            }
            if (!deleteDir(new File(appDir, name))) Log.e(TAG, "could not delete " + name);
        }
    }

    private static boolean deleteDir(File dir) {
        String[] children = dir.isDirectory() ? dir.list() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            deleteDir(new File(dir, children[i]));
        }
        return dir.delete();
    }

    /** Hands each object sent to every subscriber at the time. */
    public static class RxBus {

        private final Subject<Object> bus = PublishSubject.create().toSerialized();

        public void send(Object o) {
            bus.onNext(o);
        }

        public Observable<Object> toObservable() {
            return bus;
        }
    }
}
