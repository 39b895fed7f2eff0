/*
 * Opens help from the signed-in main screen's menu and compares its four text views with the help
 * object of the bundled config. configContent reads that config straight from the resource file,
 * not through the app. Three texts carry a fixed label prefix, while the user-manual text is shown
 * as it is. Close finishes the screen. configContent is also used by DashboardLinksTest.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveto.projects.host.Host;
import com.velveto.projects.ui.HelpActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 14: help, from MainActivity's menu, shows the config's help texts. */
public class HelpTest extends AppTestBase {

    /** The "content" of the bundled config file, read on its own. */
    static JsonObject configContent() throws Exception {
        // The path is relative, so the read only works when the working directory is the module
        // directory; otherwise it throws.
        String json = new String(Files.readAllBytes(Paths.get("src/main/res/raw/downloadappconfiguration.json")), "UTF-8");
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("content");
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuHelpShowsConfigHelp() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Activity help = Host.nextActivity();
        assertTrue(help instanceof HelpActivity);

        JsonObject expected = configContent().getAsJsonObject("help");
        assertEquals("Description : " + expected.get("desc").getAsString(), text(help, R.id.activity_help_txt_description));
        assertEquals("Phone : " + expected.get("phone").getAsString(), text(help, R.id.activity_help_txt_phone));
        assertEquals("Email : " + expected.get("email").getAsString(), text(help, R.id.activity_help_txt_email));
        assertEquals(expected.get("userManual").getAsString(), text(help, R.id.activity_help_user_manual));

        help.findViewById(R.id.activity_help_btn_close).performClick();
        assertTrue(help.isFinishing());
    }
}
