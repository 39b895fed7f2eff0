/*
 * Drives the change-password screen against the test server. It stores the mobile number, fills
 * the three password fields, taps update and reads the resulting dialog. A four-character password
 * and a mismatched confirmation are refused on the screen. A valid change shows the verified
 * dialog, and OK finishes the screen. The server is then queried through the login web service
 * with the new and old passwords, so success on screen alone does not pass.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.ChangePasswordActivity;
import com.velveto.projects.webservice.LoginWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 6: the change-password screen, started by intent for the stored mobile number. */
public class ChangePasswordTest extends AppTestBase {

    /**
     * The number goes into pref_user before the activity is built, because the intent carries no
     * extras. commit() writes synchronously, so the value is present when setup() runs.
     */
    private ChangePasswordActivity open() {
        Host.connectNetwork();
        Host.app().getSharedPreferences("pref_user", Context.MODE_PRIVATE).edit().putString("mobile_number", MOBILE).commit();
        return Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(Host.app(), ChangePasswordActivity.class)).setup().get();
    }

    /**
     * Validation runs on the update click, so callers read the newest dialog right after this
     * returns.
     */
    private static void update(Activity screen, String oldPassword, String newPassword, String confirm) {
        type(screen, R.id.activity_change_password_edt_old_password, oldPassword);
        type(screen, R.id.activity_change_password_edt_new_password, newPassword);
        type(screen, R.id.activity_change_password_edt_confirm_password, confirm);
        screen.findViewById(R.id.activity_change_password_btn_update).performClick();
    }

    /** Whether the server's login accepts the password now. */
    private static boolean serverAccepts(Activity context, String password) {
        // A one-element array lets the anonymous listener store its answer; null means neither
        // callback has fired yet, which is the condition idleUntil polls.
        Boolean[] accepted = {null};
        // No method is called on the new service object; the login request and the listener
        // callback follow from construction alone.
        new LoginWebService(context, MOBILE, password, new LoginWebService.LoginListener() {
            @Override
            public void loginSuccessful(String message, String token) {
                accepted[0] = true;
            }

            @Override
            public void loginUnSuccessful() {
                accepted[0] = false;
            }
        });
        Host.idleUntil(() -> accepted[0] != null, WAIT);
        // If neither callback arrives within WAIT, the slot stays null and unboxing it throws,
        // failing the calling test.
        return accepted[0];
    }

    @Test
    public void fieldCheckThenValidChangeReachesServer() {
        ChangePasswordActivity screen = open();
        // "abcd" has four characters and is refused with the length message, before any server
        // request.
        update(screen, PASSWORD, "abcd", "abcd");
        assertEquals(string(R.string.enter_valid_password_length), latestDialogMessage());

        update(screen, PASSWORD, "newpass9", "newpass9");
        // The server answer arrives asynchronously, so the dialog is polled for up to WAIT instead
        // of being read once.
        assertTrue(Host.idleUntil(() -> string(R.string.otp_verified_successful).equals(latestDialogMessage()), WAIT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short step lets the OK handler run so that isFinishing reflects it.
        Host.step(Duration.ofMillis(100));
        assertTrue(screen.isFinishing());

        // A freshly built screen serves only as the Context for the login checks, since the first
        // screen is finishing.
        Activity probe = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        assertTrue(serverAccepts(probe, "newpass9"));
        // The old password must now be refused, showing the server replaced it rather than
        // accepting both.
        assertFalse(serverAccepts(probe, PASSWORD));
    }

    /**
     * A confirmation that does not match is refused on the screen; a change the server refuses (a mobile number it
     * does not know) shows the failure. The screen stays, the password is unchanged.
     */
    @Test
    public void mismatchAndRefusedChangeShowFailure() {
        ChangePasswordActivity screen = open();
        update(screen, PASSWORD, "newpass9", "other999");
        assertEquals(string(R.string.match_valid_password), latestDialogMessage());

        // The stored number is changed after the screen opened and the update is still refused, so
        // the number is read from preferences when update is tapped.
        Host.app().getSharedPreferences("pref_user", Context.MODE_PRIVATE).edit().putString("mobile_number", "9999999999").commit();
        update(screen, PASSWORD, "newpass9", "newpass9");
        assertTrue(Host.idleUntil(() -> string(R.string.unable_to_process_your_request).equals(latestDialogMessage()), WAIT));
        assertFalse(screen.isFinishing());
        // The password for MOBILE is still the original one after the refused change.
        assertTrue(serverAccepts(screen, PASSWORD));
    }
}
