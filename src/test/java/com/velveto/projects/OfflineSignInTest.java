/*
 * Signs in online once so the app keeps the credentials, then strips network capabilities and
 * signs in again from the login screen. A wrong password or an unknown mobile gets the no-internet
 * dialog and stays on login. The stored pair opens MainActivity. After sign-out the token
 * preference is empty, and the offline sign-in restores the stored token and the database's
 * logged-in state.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/** Job 3: signing in offline with the password stored by an earlier online sign-in. */
public class OfflineSignInTest extends AppTestBase {

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the active network an empty capability set, so a network still exists but reports
        // no internet capability.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
    }

    private static Activity submit(LoginActivity login, String mobile, String password) {
        type(login, R.id.activity_login_edt_mobile_number, mobile);
        type(login, R.id.activity_login_edt_password, password);
        login.findViewById(R.id.activity_login_btn_sign_in).performClick();
        // The assertions rely on runUntil handing back the login screen when MainActivity is not
        // reached within two seconds.
        return Host.runUntil(login, a -> a instanceof MainActivity, Duration.ofSeconds(2));
    }

    @Test
    public void storedPasswordOpensMainOfflineAndWrongOneIsRefused() {
        signIn(MOBILE, PASSWORD).finish();
        goOffline();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The mobile field is prefilled from the earlier online sign-in.
        assertEquals(MOBILE, ((EditText) login.findViewById(R.id.activity_login_edt_mobile_number)).getText().toString());

        assertTrue(submit(login, MOBILE, "wrong12") instanceof LoginActivity);
        assertEquals(string(R.string.unable_to_connect_to_internet), latestDialogMessage());

        assertTrue(submit(login, MOBILE, PASSWORD) instanceof MainActivity);
        assertTrue(login.isFinishing());
    }

    /** validateCredential: an unknown mobile is refused; the signed-out user gets the stored token back. */
    @Test
    public void afterSignOutOnlyTheStoredUserSignsInAndGetsItsTokenBack() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_sign_out));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        goOffline();
        LoginActivity login = (LoginActivity) Host.runUntil(main, a -> a instanceof LoginActivity, WAIT);
        // Sign-out sets the token to an empty string; a removed key would return the null default
        // instead.
        assertEquals("", prefs().getString("token", null));

        assertTrue(submit(login, "9123456780", "pass22") instanceof LoginActivity);
        assertEquals(string(R.string.unable_to_connect_to_internet), latestDialogMessage());

        assertTrue(submit(login, MOBILE, PASSWORD) instanceof MainActivity);
        // The token from the earlier online sign-in is restored offline.
        assertEquals("tok-9876543210", prefs().getString("token", null));
        assertTrue(((AndraGovernmentApp) Host.app()).getDatabaseHelper().isUserLogin());
    }

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences("pref_user", Context.MODE_PRIVATE);
    }
}
