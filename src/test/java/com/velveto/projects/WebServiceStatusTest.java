/*
 * Checks how the web services handle failure. The config sync is run offline, against a local
 * server whose plain reply cannot be decrypted, and after that server is stopped, each time
 * expecting exactly one failure callback. A FAILURE reply to the config sync must leave the stored
 * config as it was, and an unknown mobile on the password recovery screen must bring up an alert
 * instead of an OTP screen. A successful change-password request must not leave the new password
 * in any captured log message.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.velveto.projects.host.Host;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.ui.RecoverPasswordActivity;
import com.velveto.projects.util.Constants;
import com.velveto.projects.webservice.ChangePasswordWebService;
import com.velveto.projects.webservice.GetSycDataWebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The status checks the jobs rest on: failures reported once, FAILURE replies not taken as data. */
public class WebServiceStatusTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
    }

    /** The config sync reports exactly one outcome offline, on a reply it can't decrypt, and when nothing answers. */
    private static List<String> sync() {
        // The callback records each outcome in order, so a doubled callback gives a two-element
        // list, which the callers' one-element comparisons reject.
        List<String> outcomes = new ArrayList<>();
        new GetSycDataWebService(Host.app(), new GetSycDataWebService.SyncListener() {
            @Override
            public void syncSuccessful(String json) {
                outcomes.add("success");
            }

            @Override
            public void syncUnSuccessful() {
                outcomes.add("failure");
            }
        }, Constants.APPCONFIG);
        // The result is ignored, so a timeout returns an empty list and the callers' equals check
        // fails; the 500 ms step after it gives any second callback time to land.
        Host.idleUntil(() -> !outcomes.isEmpty(), WAIT);
        Host.step(Duration.ofMillis(500));
        return outcomes;
    }

    @Test
    public void syncCallsBackOnceOnEveryFailure() throws Exception {
        // The network has not been connected yet, so this first sync runs offline.
        assertEquals(List.of("failure"), sync());

        Host.connectNetwork();
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", exchange -> {
            // The body is plain JSON, not encrypted, so the app cannot decrypt it even though the
            // status is 200.
            byte[] body = "{\"status\":\"SUCCESS\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        prefs().edit().putString("pref_user_app_url", "http://127.0.0.1:" + plain.getAddress().getPort()).commit();
        assertEquals(List.of("failure"), sync());

        plain.stop(0);
        // With the server stopped, nothing listens on the stored port and the connection itself
        // fails.
        assertEquals(List.of("failure"), sync());
    }

    @Test
    public void failureRepliesChangeNothing() {
        // An unknown token: the server answers the config sync with FAILURE; the stored config stays.
        Host.connectNetwork();
        // Seeds a marker config and a token the server does not know; the marker must survive and
        // the config sync time must stay empty.
        prefs().edit().putString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, "{\"kept\":1}")
                .putString(Constants.PREF_USER_TOKEN, "tok-unknown").commit();
        // runService creates the service, handles the intent and destroys it in one call, so the
        // wait below only covers work the sync left running.
        Host.runService(new android.content.Intent(Host.app(), SynchronizationService.class));
        assertTrue(Host.idleUntil(() -> !SynchronizationService.isSyncRunning, WAIT));
        assertEquals("{\"kept\":1}", prefs().getString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, ""));
        assertEquals("", prefs().getString(Constants.PREF_USER_CONFIGURABLE_LAST_SYNC_TIME, ""));

        // An unregistered mobile: no OTP screen, an alert.
        RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        type(recover, R.id.activity_recover_password_edt_mobile, "9000000009");
        recover.findViewById(R.id.activity_recover_password_btn_send_otp).performClick();
        ForgotPasswordTest.waitForDialog("Please Enter Valid Mobile Number");
        // The test server recorded no OTP for this number, and no activity was started.
        assertNull(server.lastOtp("9000000009"));
        assertNull(Host.nextActivity());
    }

    @Test
    public void changePasswordRequestKeepsThePasswordOutOfTheLog() {
        Host.connectNetwork();
        RecoverPasswordActivity screen = Robolectric.buildActivity(RecoverPasswordActivity.class).setup().get();
        List<String> outcomes = new ArrayList<>();
        // The same new password is passed twice, once for each of the two password arguments.
        new ChangePasswordWebService(screen, MOBILE, "newpass9", "newpass9", new ChangePasswordWebService.ChangePasswordListener() {
            @Override
            public void changePasswordSuccessful() {
                outcomes.add("changed");
            }

            @Override
            public void changePasswordFailed() {
                outcomes.add("failed");
            }
        });
        assertTrue(Host.idleUntil(() -> !outcomes.isEmpty(), WAIT));
        assertEquals(List.of("changed"), outcomes);
        // ShadowLog holds every captured log line; each message is searched for the password and
        // also serves as the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("newpass9"));
        }
    }
}
