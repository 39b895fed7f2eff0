package com.velveto.projects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.server.ReplacementServer;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.ui.LoginActivity;
import com.velveto.projects.ui.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Runs each test against a fresh replacement server, on a fresh device (the app's singletons reset after each test).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String MOBILE = "9876543210";
    protected static final String PASSWORD = "secret1";
    protected static final Duration WAIT = Duration.ofSeconds(30);

    protected ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Each test is a new process: the singletons the app and its libraries keep in static fields go.
        clearStatic(DBHelper.class, "mInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        // FileProvider caches its roots, which lie in the previous test's files directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        SynchronizationService.isSyncRunning = false;
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * From the app's start (the splash stores the bundled config, then opens LoginActivity), signs in online
     * through the login screen and waits for MainActivity with the first sync done.
     */
    protected MainActivity signIn(String mobile, String password) {
        Host.connectNetwork();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LoginActivity login = (LoginActivity) Host.runUntil(splash, a -> a instanceof LoginActivity, WAIT);
        type(login, R.id.activity_login_edt_mobile_number, mobile);
        type(login, R.id.activity_login_edt_password, password);
        login.findViewById(R.id.activity_login_btn_sign_in).performClick();
        Activity main = Host.runUntil(login, a -> a instanceof MainActivity, WAIT);
        Host.idleUntil(() -> !SynchronizationService.isSyncRunning, WAIT);
        return (MainActivity) main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the newest dialog the app shows, or null. */
    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String string(int id) {
        return Host.app().getString(id);
    }
}
