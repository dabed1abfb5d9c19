/*
 * Walks the ContactsPermissionPage. Its privacy-policy link must open AboutActivity titled
 * "Privacy policy", and its continue text must request read and write contacts. A grant of both
 * permissions then finishes the page.
 */
package com.solsarix.app.PrivacyPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.solsarix.app.Activities.AboutActivity;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsPermissionPageTest {

    @Test
    public void opensThePrivacyPolicyAndReturnsOnceAccessIsGranted() {
        ContactsPermissionPage page = Robolectric.buildActivity(ContactsPermissionPage.class).setup().get();

        page.findViewById(R.id.privacy_policy).performClick();
        Intent about = shadowOf(page).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Building AboutActivity from the very intent the page started checks what that intent
        // makes the screen show.
        AboutActivity policy = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Privacy policy", ((TextView) policy.findViewById(R.id.title)).getText().toString());

        page.findViewById(R.id.continue_text).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);
        // The result replays the request's own code and permission order, each marked granted, so
        // the page receives an answer to exactly what it asked.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(page.isFinishing());
    }
}
