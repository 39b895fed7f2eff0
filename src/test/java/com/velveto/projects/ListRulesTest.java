/*
 * Checks the rules beneath the project list, mostly through DBHelper and ListFilter directly.
 * store re-adds a package row shaped like one built by the list web service, to act as a server
 * sending it DELETED or ACTIVE. Cases: a DELETED row disappears and a refresh brings it back; a
 * re-sent ppid updates its row; the NAME and GPS,PRIORITY criteria are written into the stored
 * config; the comparator's distance modes; and splitting the A-Z tab into contiguous ranges.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.ListFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/** The rules the project list and its sync rest on: paging and DELETED rows, the sort criteria, the A-Z ranges. */
public class ListRulesTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
    }

    private static DBHelper db() {
        // The cast holds only while the running application is AndraGovernmentApp.
        return ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
    }

    private static List<String> names(List<ProjectModel> models) {
        // Collects packageName, the name the list rows show, in list order.
        List<String> names = new ArrayList<>();
        for (ProjectModel model : models) {
            names.add(model.packageName);
        }
        return names;
    }

    /** Stores the package row as GetProjectListWebService builds it from a package in the given state. */
    private static void store(ProjectModel p, String state) {
        // Guards that the package passed in is ppid 101, the first stored row, since that is the
        // only one these tests re-store.
        assertEquals("101", p.ppId);
        db().addProjects(new ArrayList<>(Collections.singletonList(new ProjectModel(p.ppId, p.projectId, p.packageId,
                p.projectName, p.packageName, "primary", "package", "", "", p.details, p.headerArrayList, MOBILE, state,
                p.priority, 0, 1, p.jsonDetails, p.jsonHeader, p.formId))));
    }

    @Test
    public void deletedStateRemovesRowAndNextSyncPagesFromTheFirstPageAgain() {
        MainActivity main = signIn(MOBILE, PASSWORD);
        // After the first full sync, paging is back at batch 0 with no further data pending.
        assertEquals(0, prefs().getInt("batchno", -1));
        assertFalse(prefs().getBoolean("isMoreData", true));
        // Re-storing 101 as DELETED removes its row, leaving 102 to 104.
        store(db().getAllProjects(MOBILE, "0").get(0), "DELETED");
        assertEquals(new TreeSet<>(Arrays.asList("102", "103", "104")), SyncTest.ppids(db().getAllProjects(MOBILE, "0")));

        // Refresh starts the sync service; isSyncRunning turning false marks its end, and 101
        // comes back from the server's first page.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertTrue(Host.idleUntil(() -> !SynchronizationService.isSyncRunning, WAIT));
        assertEquals(new TreeSet<>(Arrays.asList("101", "102", "103", "104")), SyncTest.ppids(db().getAllProjects(MOBILE, "0")));
    }

    @Test
    public void packageSentAgainWithANewPackageIdUpdatesItsRow() {
        signIn(MOBILE, PASSWORD).finish();
        ProjectModel alur = db().getAllProjects(MOBILE, "0").get(0);
        // In the seeded data Alur tank is the first row, with priority CRITICAL.
        assertEquals("CRITICAL", alur.priority);
        // ppid 101 again, as GetProjectListWebService builds it, now with package id 111 and priority LOW.
        db().addProjects(new ArrayList<>(Collections.singletonList(new ProjectModel("101", "1", "111", alur.projectName,
                alur.packageName, "primary", "package", "", "", alur.details, alur.headerArrayList, MOBILE, "ACTIVE",
                "LOW", 0, 1, alur.jsonDetails, alur.jsonHeader, alur.formId))));
        List<ProjectModel> rows = db().getAllProjects(MOBILE, "0");
        // Still four rows, so ppid 101 replaced its row instead of adding a fifth, and the new LOW
        // priority is read back.
        assertEquals(4, rows.size());
        assertEquals("LOW", rows.get(0).priority);
    }

    @Test
    public void sortCriteriaNameGpsWithoutFixAndDistanceModes() throws Exception {
        signIn(MOBILE, PASSWORD).finish();
        // Alur tank deleted and sent again: the rows are no longer in name or priority order.
        ProjectModel alur = db().getAllProjects(MOBILE, "0").get(0);
        // Deleting and re-adding moves Alur tank to the end of the stored order, so each expected
        // order below must come from sorting.
        store(alur, "DELETED");
        store(alur, "ACTIVE");
        assertEquals(Arrays.asList("Kota tank", "Peddacheruvu", "Ramapuram tank", "Alur tank"), names(db().getAllProjects(MOBILE, "0")));
        // Each case is the sortcriteria value followed by the four rows expected on screen.
        String[][] cases = {
                {"NAME", "1. Alur tank", "2. Kota tank", "3. Peddacheruvu", "4. Ramapuram tank"},
                // No location fix (no permission): falls back to priority.
                {"GPS,PRIORITY", "1. Alur tank", "2. Kota tank", "3. Ramapuram tank", "4. Peddacheruvu"}};
        for (String[] sort : cases) {
            // sortcriteria sits under content in the stored user config; commit() writes it before
            // MainActivity is built, which is when the list picks it up.
            JSONObject config = new JSONObject(prefs().getString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, ""));
            config.getJSONObject("content").put("sortcriteria", sort[0]);
            prefs().edit().putString(Constants.PREF_USER_CONFIGURABLE_DATA_JSON, config.toString()).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The criteria string is the assertion message, so a failure names its case.
            assertEquals(sort[0], Arrays.asList(sort).subList(1, 5), ProjectListTest.rows(main));
            main.finish();
        }

        // With a fix near Ramapuram, the comparator of the GPS sorts: by distance (unlocated last), and by
        // priority with distance between equal priorities.
        ArrayList<ProjectModel> list = db().getAllProjects(MOBILE, "0");
        Location here = new Location("");
        here.setLatitude(15.95);
        here.setLongitude(79.75);
        // The location and mode are set on one model only; the expected orders rely on them
        // governing the whole sort.
        list.get(0).setLocation(here);
        list.get(0).setSortMode(1);
        Collections.sort(list);
        // Distance mode: Ramapuram, nearest to the given point, comes first and the unlocated
        // Peddacheruvu last.
        assertEquals(Arrays.asList("Ramapuram tank", "Kota tank", "Alur tank", "Peddacheruvu"), names(list));
        list.get(0).setSortMode(3);
        Collections.sort(list);
        // Priority mode: CRITICAL Alur tank leads, and distance only orders packages of equal
        // priority.
        assertEquals(Arrays.asList("Alur tank", "Ramapuram tank", "Kota tank", "Peddacheruvu"), names(list));
    }

    @Test
    public void thirtyOrMorePackagesSplitIntoThreeContiguousRanges() {
        // 31 names: A4 B7 C3 | K6 M2 P5 | R3 V1 (one in lower case).
        String[] first = {"A", "A", "A", "a", "B", "B", "B", "B", "B", "B", "B", "C", "C", "C", "K", "K", "K", "K",
                "K", "K", "M", "M", "P", "P", "P", "P", "P", "R", "R", "R", "V"};
        ArrayList<ProjectModel> list = new ArrayList<>();
        for (int i = 0; i < first.length; i++) {
            // Each name is a letter, "tank " and the index, for example "Btank 4", so names are
            // distinct.
            list.add(new ProjectModel("1", String.valueOf(i), "Tanks", first[i] + "tank " + i, "primary", "package", "", ""));
        }
        Button[] buttons = {new Button(Host.app()), new Button(Host.app()), new Button(Host.app())};
        ListFilter filter = new ListFilter();
        filter.countWords(list);
        String[] ranges = filter.findRange(list, buttons);
        assertEquals(Arrays.asList("1-14", "15-27", "28-31"), Arrays.asList(ranges));
        List<ProjectModel> seen = new ArrayList<>();
        String[] labels = {"A-C", "D-P", "Q-Z"};
        for (int b = 1; b <= 3; b++) {
            assertEquals(labels[b - 1], buttons[b - 1].getText().toString());
            assertEquals(View.VISIBLE, buttons[b - 1].getVisibility());
            List<ProjectModel> shown = filter.prepareDataList(list, b, buttons);
            String[] bounds = ranges[b - 1].split("-");
            // Each tab shows exactly as many packages as its range spans; for example, 15-27 gives
            // 27 - 15 + 1 = 13.
            assertEquals(Integer.parseInt(bounds[1]) - Integer.parseInt(bounds[0]) + 1, shown.size());
            seen.addAll(shown);
        }
        assertEquals(31, seen.size());
        // With 31 seen and the set equal to the list, the tabs neither drop nor repeat a package.
        assertEquals(new HashSet<>(list), new HashSet<>(seen));
    }

    @Test
    public void oneClosedSlotGivesOneFullRangeAndANamelessPackageLeavesTheTabWhole() {
        // 30 names: A21 Z9; only the A slot closes, so one A-Z tab covers all.
        ArrayList<ProjectModel> list = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Indexes 0 to 20 start with A and 21 to 29 with Z: 21 and 9 names.
            list.add(new ProjectModel("1", String.valueOf(i), "Tanks", (i < 21 ? "A" : "Z") + "tank " + i, "primary", "package", "", ""));
        }
        Button[] buttons = {new Button(Host.app()), new Button(Host.app()), new Button(Host.app())};
        ListFilter filter = new ListFilter();
        filter.countWords(list);
        // A single range covers all 30 packages; the other two slots are null.
        assertEquals(Arrays.asList("1-30", null, null), Arrays.asList(filter.findRange(list, buttons)));
        assertEquals("A-Z", buttons[0].getText().toString());
        // A package without a name in the middle of the list.
        list.add(10, new ProjectModel("1", "30", "Tanks", "", "primary", "package", "", ""));
        filter = new ListFilter();
        filter.countWords(list);
        filter.findRange(list, buttons);
        // Tab 1 gives 30 rows, so the nameless entry is left out and every named package is still
        // shown.
        assertEquals(30, filter.prepareDataList(list, 1, buttons).size());
    }
}
