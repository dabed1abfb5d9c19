package com.solsarix.app;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.facebook.FacebookSdk;
import com.solsarix.app.database.PodsDBTools;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each test starts the app anew, but Robolectric leaves static fields between tests: forget the
 * last test's WorkManager (which refuses a second start) and local database (whose file belonged
 * to the last test), so that this test's Application gets its own; the Facebook SDK's start (it keeps
 * the first test's Application as its context) and FileProvider's roots (from the first app that asked).
 * Each start of the Facebook SDK leaves tasks waiting for the advertising-id service, which never
 * answers here: they run on threads of their own, not on AsyncTask's pool, which the app's tasks need.
 */
public class FreshSingletons implements TestEnvironmentLifecyclePlugin {

    private static final Executor FACEBOOK = Executors.newCachedThreadPool();

    @Override
    public void onSetupApplicationState() {
        try {
            forget(WorkManagerImpl.class, "sDelegatedInstance");
            forget(WorkManagerImpl.class, "sDefaultInstance");
            forget(PodsDBTools.class, "INSTANCE");
            Field facebook = FacebookSdk.class.getDeclaredField("sdkInitialized");
            facebook.setAccessible(true);
            facebook.set(null, false);
            FacebookSdk.setExecutor(FACEBOOK);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void forget(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
