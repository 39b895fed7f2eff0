/*
 * Launches SplashScreenActivity under Robolectric and follows the activities it starts through
 * Host. Online with no token it must reach LoginActivity with the config stored and a repeating
 * alarm set, and with a stored token it must reach MainActivity. Offline it must reach
 * LoginActivity only after a delay. The last test checks that a recreate during that delay leads
 * to exactly one login launch, and that Back followed by destroy leads to none.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.velveto.projects.host.Host;
import com.velveto.projects.ui.LoginActivity;
import com.velveto.projects.ui.SplashScreenActivity;
import com.velveto.projects.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1: the start, from the launcher activity. */
public class StartTest extends AppTestBase {

    /**
     * setup runs create, start and resume, then runUntil steps the device until the newest built
     * activity is not a splash; on a timeout it returns the splash itself, so the callers'
     * instanceof checks fail.
     */
    private Activity start() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return Host.runUntil(splash, a -> !(a instanceof SplashScreenActivity), WAIT);
    }

    private SharedPreferences prefs() {
        return Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunStoresConfigSyncsAndOpensLogin() {
        Host.connectNetwork();
        Activity screen = start();
        assertTrue(screen instanceof LoginActivity);
        // Only checks that a key name appears in the stored JSON text, not the rest of its
        // content.
        assertTrue(prefs().getString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, "").contains("\"search\""));
        assertTrue(prefs().getString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, "").contains("\"loganissue\""));
        // The config sync reached the server and stored the server's sync time.
        assertEquals("1", prefs().getString(Constants.PREF_USER_CONFIGURABLE_LAST_SYNC_TIME, ""));
        // The sync alarm repeats at the config's interval (15 minutes).
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // 15 * 60 * 1000 = 900000 ms, compared with the interval of the next alarm the shadow
        // AlarmManager holds.
        assertEquals(15 * 60 * 1000L, shadowOf(alarms).getNextScheduledAlarm().interval);
    }

    @Test
    public void storedTokenOpensMain() {
        Host.connectNetwork();
        // commit writes at once, so the splash reads the token and mobile as soon as it starts.
        prefs().edit().putString(Constants.PREF_USER_TOKEN, "tok-9876543210")
                .putString(Constants.PREF_USER_MOBILE_NUMBER, MOBILE).commit();
        assertTrue(start() instanceof MainActivity);
    }

    @Test
    public void offlineOpensLoginAfterTheDelay() {
        // No connectNetwork here, so the default Robolectric network has no validated internet and
        // the app takes its offline path.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Host.step(Duration.ofMillis(3000));
        // No activity has been started after 3000 ms of looper time, so the delay must be longer
        // than that; runUntil then allows up to 5 s more.
        assertEquals(null, Host.nextActivity());
        assertTrue(Host.runUntil(splash, a -> a instanceof LoginActivity, Duration.ofSeconds(5)) instanceof LoginActivity);
        assertEquals("", prefs().getString(Constants.PREF_USER_CONFIGURABLE_LAST_SYNC_TIME, ""));
    }

    /** Offline, a rotation during the delay opens the login once; Back during the delay opens nothing. */
    @Test
    public void offlineRotationOrBackDuringTheDelay() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Host.step(Duration.ofMillis(1000));
        splash.recreate();
        Host.step(Duration.ofMillis(5000));
        // One LoginActivity start is queued despite the recreate at 1000 ms, and the second
        // nextActivity returns null, which shows there was only one.
        assertTrue(Host.nextActivity() instanceof LoginActivity);
        assertNull(Host.nextActivity());

        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Host.step(Duration.ofMillis(1000));
        splash.get().onBackPressed();
        // Back at 1000 ms and then a full teardown; another 5000 ms of stepping must start no
        // activity at all.
        splash.pause().stop().destroy();
        Host.step(Duration.ofMillis(5000));
        assertNull(Host.nextActivity());
    }
}
