/*
 * Online sign-in tests. A correct pair stores the token and mobile number in the user preferences,
 * saves the user row with an AES-encrypted password and brings packages through the sync; a short
 * password and a wrong one are each refused with their own alert and leave no token.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.scottyab.aescrypt.AESCrypt;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.model.UserTableModel;
import com.velveto.projects.ui.LoginActivity;
import com.velveto.projects.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: sign in online from LoginActivity against the replacement server. */
public class SignInTest extends AppTestBase {

    /**
     * The user preferences file where sign-in stores the token and mobile number.
     */
    private SharedPreferences prefs() {
        return Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
    }

    @Test
    public void rightCredentialsStoreTokenAndUserSyncAndOpenMain() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        assertTrue(main instanceof MainActivity);
        assertEquals("tok-9876543210", prefs().getString("token", ""));
        assertEquals(MOBILE, prefs().getString("mobile_number", ""));
        DBHelper db = ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
        UserTableModel user = db.getUserTableModel(MOBILE);
        assertEquals("tok-9876543210", user.usidToken);
        // The stored password is AESCrypt ciphertext, and decrypting it with the app key gives
        // back the typed password.
        assertEquals(PASSWORD, AESCrypt.decrypt(Constants.KEY_PASSWORD, user.password));
        assertEquals(0, user.isLogin);
        // The sync the sign-in started brought the user's packages.
        assertFalse(db.getAllProjects(MOBILE, "0").isEmpty());
    }

    @Test
    public void wrongPasswordAndShortPasswordAreRefused() {
        // The network is connected so the wrong password gets a server answer; the short
        // password's alert is read at once, while the wrong one's is awaited.
        Host.connectNetwork();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_edt_mobile_number, MOBILE);

        // Four characters fall below the allowed password length.
        type(login, R.id.activity_login_edt_password, "abcd");
        login.findViewById(R.id.activity_login_btn_sign_in).performClick();
        assertEquals(string(R.string.enter_valid_password_length), latestDialogMessage());

        type(login, R.id.activity_login_edt_password, "wrong12");
        login.findViewById(R.id.activity_login_btn_sign_in).performClick();
        // The wrong password's alert follows a server round trip, so the test waits for it up to
        // WAIT.
        assertTrue(Host.idleUntil(() -> string(R.string.unable_to_login).equals(latestDialogMessage()), WAIT));
        assertNull(Host.nextActivity());
        // No token was stored, so the preference falls back to the empty default.
        assertEquals("", prefs().getString("token", ""));
    }
}
