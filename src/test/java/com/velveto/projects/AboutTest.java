/*
 * Signs in through the full login flow and opens about from MainActivity's options menu. It then
 * checks that the next activity is AboutUsActivity, showing the description and version from the
 * config's about object. Pressing close must finish that activity.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velveto.projects.host.Host;
import com.velveto.projects.ui.AboutUsActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 15: about, from MainActivity's menu, shows the config's about text and version. */
public class AboutTest extends AppTestBase {

    @Test
    public void menuAboutShowsConfigAbout() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_about_us));
        Activity about = Host.nextActivity();
        assertTrue(about instanceof AboutUsActivity);

        JsonObject expected = HelpTest.configContent().getAsJsonObject("about:");
        assertEquals(expected.get("desc").getAsString(), HelpTest.text(about, R.id.activity_about_us_txt_description));
        // The version view shows the config's "ver" value after the fixed prefix "Version : ".
        assertEquals("Version : " + expected.get("ver").getAsString(), HelpTest.text(about, R.id.activity_about_us_txt_version));

        about.findViewById(R.id.activity_about_us_btn_close).performClick();
        assertTrue(about.isFinishing());
    }
}
