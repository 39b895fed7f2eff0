/*
 * Signs in, opens the bug report screen through MainActivity's menu handler, and checks the
 * spinner of issue types, the refusal of an empty description and the report the server receives.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.velveto.projects.host.Host;
import com.velveto.projects.ui.ReportABugActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** Job 13: report a bug from MainActivity's menu; the server numbers it. */
public class ReportABugTest extends AppTestBase {

    @Test
    public void configIssueTypesEmptyDescriptionRefusedServerIdShown() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        // The menu handler is called directly with a RoboMenuItem carrying the menu id, without
        // inflating or tapping the menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_report_a_bug));
        ReportABugActivity report = (ReportABugActivity) Host.nextActivity();

        Spinner types = report.findViewById(R.id.activity_report_a_bug_spinner_issues);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("App crash", types.getAdapter().getItem(0));
        assertEquals("Other", types.getAdapter().getItem(2));

        // A submit with no description shows the alert and sends nothing, so the server's bug
        // count stays zero.
        report.findViewById(R.id.activity_report_a_bug_btn_submit).performClick();
        assertEquals(string(R.string.bug_description_not_entered), latestDialogMessage());
        assertEquals(0, server.bugCount());

        // Position 1 in the spinner arrives in the report as bt 2.
        types.setSelection(1);
        type(report, R.id.activity_report_a_bug_edt_description, "List does not refresh");
        report.findViewById(R.id.activity_report_a_bug_btn_submit).performClick();
        // The submitted message names the number the server assigned, which is 1 for the first
        // bug.
        ForgotPasswordTest.waitForDialog(Host.app().getString(R.string.report_a_bug_submitted, "1"));
        assertEquals(1, server.bugCount());
        JsonObject bug = server.bug(1);
        assertEquals("2", bug.get("bt").getAsString());
        assertEquals("List does not refresh", bug.get("i_desc").getAsString());
        // uid carries the token stored at sign-in.
        assertEquals("tok-9876543210", bug.get("uid").getAsString());
    }
}
