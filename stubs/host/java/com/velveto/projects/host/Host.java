package com.velveto.projects.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * A stand-in for the Android device the app runs on, under Robolectric: it gives a connected network,
 * runs the services the app starts and builds the activities it starts, while idling the main looper.
 * It does none of the app's own work. Used by the start (AppLauncher) and by the tests.
 */
public final class Host {

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host's network: a validated internet connection (Robolectric's default network has none). */
    public static void connectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** One step of the device: runs what is posted to the main thread (delayed posts up to step), then started services. */
    public static void step(Duration step) {
        shadowOf(getMainLooper()).idleFor(step);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            runService(service);
        }
    }

    @SuppressWarnings("unchecked")
    public static void runService(Intent intent) {
        try {
            Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the next activity the app started, if any. Intents with no component (the permission prompt, the
     * browser) go to the device's other apps and are passed over.
     */
    public static Activity nextActivity() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) {
                return null;
            }
        } while (intent.getComponent() == null);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the device from the given activity, building each activity the app starts, until the newest one
     * satisfies done (or the time is up); returns the newest activity.
     */
    public static Activity runUntil(Activity current, Predicate<Activity> done, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < end) {
            step(Duration.ofMillis(100));
            Activity next = nextActivity();
            if (next != null) {
                current = next;
            }
            if (done.test(current)) {
                step(Duration.ofMillis(100));
                return current;
            }
        }
        return current;
    }

    /** Idles the device until the condition holds (or the time is up); returns whether it holds. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < end) {
            step(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }
}
