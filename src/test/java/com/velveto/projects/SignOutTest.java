/*
 * Signs in, chooses sign-out from the menu and confirms the dialog, then checks that LoginActivity
 * opens, that the stored token is now empty and that the database reports no signed-in user. It
 * then clears the queue of started services, runs one SynchronizationService directly and idles
 * until its isSyncRunning flag drops. The package sync time must be unchanged and no further
 * service may be queued, which shows the sync stopped before packages and images.
 */
package com.velveto.projects;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: sign out from the menu; the next sync stops before the user's packages. */
public class SignOutTest extends AppTestBase {

    @Test
    public void signOutClearsTokenMarksUserOutAndStopsTheNextSync() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        assertEquals(string(R.string.logout_successfully), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // runUntil returns the newest activity even when it times out, so the instanceof check is
        // what turns a timeout into a failure.
        assertTrue(Host.runUntil(main, a -> a instanceof LoginActivity, WAIT) instanceof LoginActivity);
        assertTrue(main.isFinishing());

        SharedPreferences prefs = Host.app().getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        DBHelper db = ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
        // Expects an empty string, not null: the key must still be there, since a missing key
        // would return the null default.
        assertEquals("", prefs.getString("token", null));
        // The user's row keeps isLogin at 1 while isUserLogin reports false; the test checks both
        // as they are.
        assertEquals(1, db.getUserTableModel(MOBILE).isLogin);
        assertFalse(db.isUserLogin());

        // The next sync (as the alarm or the network receiver starts it): config only, then it stops.
        String packagesSyncedAt = db.getPPDetailsLastSyncTime(MOBILE);
        // getNextStartedService removes each intent it returns, so this empty loop throws away
        // every queued start, and the check at the end sees only starts made by this sync.
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // services left from before the sign-out are not this sync's
        }
        Host.runService(new Intent(Host.app(), SynchronizationService.class));
        long end = System.currentTimeMillis() + WAIT.toMillis();
        // Idles the main looper in 10 ms steps until the flag clears or WAIT passes; the assert
        // after the loop catches a timeout.
        while (SynchronizationService.isSyncRunning && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(SynchronizationService.isSyncRunning);
        assertEquals(packagesSyncedAt, db.getPPDetailsLastSyncTime(MOBILE)); // no package page fetched
        assertNull(shadowOf(Host.app()).getNextStartedService());          // no image sync follows
    }
}
