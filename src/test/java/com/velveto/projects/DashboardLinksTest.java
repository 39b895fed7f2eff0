/*
 * Signs in, selects the dashboard and transaction-log menu items and checks the browser intent
 * each one starts. The URL must be the configured base followed by an l= parameter. That parameter
 * URL-decodes and AES-decrypts to JSON whose login object holds the user's mobile, password and
 * the app_type string.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scottyab.aescrypt.AESCrypt;
import com.velveto.projects.host.Host;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.net.URLDecoder;

/** Job 16: the dashboard and transaction-log menu items open the browser with the signed-in user's login. */
public class DashboardLinksTest extends AppTestBase {

    /** The key MainActivity.getEncryptedJson encrypts the link's login with. */
    private static final String LINK_KEY = "AESCRYPT_SECRET_PLACEHOLDER";

    private static void assertLink(MainActivity main, int item, String base) throws Exception {
        // Clears the started activities first, so the next started activity is the browser intent
        // from this menu item and not one left from sign-in.
        shadowOf(Host.app()).clearNextStartedActivities();
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Intent browser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(base + "l="));
        // base.length() + 2 skips the "l=" after the base; for base "x/dblogin?" and url
        // "x/dblogin?l=abc" this leaves "abc".
        String l = URLDecoder.decode(url.substring(base.length() + 2), "UTF-8");
        JsonObject login = JsonParser.parseString(AESCrypt.decrypt(LINK_KEY, l)).getAsJsonObject().getAsJsonObject("login");
        assertEquals(MOBILE, login.get("mn").getAsString());
        assertEquals(PASSWORD, login.get("pwd").getAsString());
        assertEquals(string(R.string.app_type), login.get("dept").getAsString());
    }

    @Test
    public void dashboardAndTransactionLinksCarryTheUsersLogin() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        // The bases are read from the bundled config file independently of the app, so the app's
        // links must match that file.
        JsonObject links = HelpTest.configContent().getAsJsonObject("links");
        assertLink(main, R.id.action_dashborad, links.get("dashboard").getAsString() + "/dblogin?");
        assertLink(main, R.id.action_transaction, links.get("translog").getAsString() + "/dbtrans?");
    }
}
