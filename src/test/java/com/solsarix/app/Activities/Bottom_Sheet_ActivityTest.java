package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Bottom_Sheet_ActivityTest {

    private DocumentSnapshot doc(String path) {
        DocumentSnapshot[] doc = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener(d -> doc[0] = d);
        shadowOf(Looper.getMainLooper()).idle();
        return doc[0];
    }

    @Test
    public void theFirstOpenCreditsTheTypedInviteCodeAndSchedulesTheContactSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Map<String, Object> inviter = new HashMap<>();
        inviter.put("name", "Meera");
        inviter.put("phone_no", "+447700900123");
        inviter.put("invitationCode", "QX7P2");
        FirebaseFirestore.getInstance().collection("users").document("meera").set(inviter);
        // as sign-up leaves the login preferences when a code was typed
        app.getSharedPreferences("login", 0).edit().putString("userid", "me").putString("fullname", "Asha")
                .putString("invitecode", "QX7P2").putBoolean("isFirstDevice", true).commit();

        // as the router opens it for a challenge link
        Robolectric.buildActivity(Bottom_Sheet_Activity.class, new Intent(app, Bottom_Sheet_Activity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Meera", doc("Referrals/me/invited_by/meera").getString("name"));
        assertEquals("Asha", doc("Referrals/meera/invited/me").getString("name"));
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag("ContactSyncJob").get().size());
    }
}
