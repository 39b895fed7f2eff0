/*
 * Tests the sync that follows sign-in against the shared test server, and tests replies to two web
 * services against a local HttpServer that returns one fixed encrypted body. The first test checks
 * the stored sync times, packages and downloaded pictures. It then queues a submission with a
 * photo in the database, lets MainActivity show the unsynced count and taps refresh, checking what
 * the server received and that the queue empties. The other two tests give hand-built package-list
 * and submit replies to GetProjectListWebService and ProjectPackageSubmitWebService to see which
 * replies store packages and move the package sync time.
 */
package com.velveto.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.scottyab.aescrypt.AESCrypt;
import com.sun.net.httpserver.HttpServer;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.GetProjectListWebService;
import com.velveto.projects.webservice.ProjectPackageSubmitWebService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/** Job 9: the sync after sign-in stores config, packages and pictures; the refresh sync sends what is queued. */
public class SyncTest extends AppTestBase {

    /**
     * A TreeSet makes the comparisons ignore both order and repeated ppIds.
     */
    static TreeSet<String> ppids(List<ProjectModel> models) {
        TreeSet<String> ids = new TreeSet<>();
        for (ProjectModel model : models) {
            ids.add(model.ppId);
        }
        return ids;
    }

    @Test
    public void signInSyncStoresAllAndRefreshSendsQueuedSubmissionAndImage() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        SharedPreferences prefs = Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
        DBHelper db = ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
        // appconfig and dynfields came from the server (only the sync writes their sync times).
        assertEquals("1", prefs.getString(Constants.PREF_USER_CONFIGURABLE_LAST_SYNC_TIME, ""));
        assertEquals("1", prefs.getString(Constants.PREF_USER_DYNAMIC_LAST_SYNC_TIME, ""));
        // Five packages, served two a page.
        assertEquals(new TreeSet<>(Arrays.asList("101", "102", "103", "104")), ppids(db.getAllProjects(MOBILE, "0")));
        assertEquals(new TreeSet<>(Arrays.asList("105")), ppids(db.getAllProjects(MOBILE, "1")));
        // The existing issues' pictures are in the app's images folder.
        for (String picture : new String[]{"a1b2c3d4-0001-4000-8000-000000000001",
                "a1b2c3d4-0002-4000-8000-000000000002", "a1b2c3d4-0003-4000-8000-000000000003"}) {
            File file = new File(Utils.getAppImagesDirectoryName(Host.app()) + picture + ".png");
            // The pictures may still be written after signIn returns, so each file is polled;
            // File.length gives 0 for a missing file, which simply keeps the wait going, and the
            // picture name becomes the failure message.
            assertTrue(picture, Host.idleUntil(() -> file.length() > 0, WAIT));
        }

        // Queue a submission with one photo, stored as NewProjectDetailsActivity stores them.
        String token = prefs.getString("token", "");
        String uuid = UUID.randomUUID().toString();
        // The path is relative to the working directory of the test run.
        byte[] photo = Files.readAllBytes(Paths.get("stubs/data/images/a1b2c3d4-0001-4000-8000-000000000001.png"));
        // The photo is written where getFileFromUUID maps this uuid, so the upload step can find
        // it under the same uuid that is queued below and named in mit_tp1.
        Files.write(Utils.getFileFromUUID(uuid, Host.app()).toPath(), photo);
        db.addImageUpload("103", "1", MOBILE, token, uuid, "1", "", "1");
        JSONObject fv = new JSONObject().put("contractor", "Sri Sai Works")
                .put("tp", new JSONObject().put("mit_tp1", uuid).put("mit_tp2", "").put("mit_tp3", ""))
                .put("issues", new JSONObject().put("new", new JSONObject()).put("existing", new JSONArray()));
        // The same time is used for the payload's dts and for the queued row.
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject pp = new JSONObject().put("ppid", "103").put("usid", token).put("dts", now).put("fv", fv);
        db.addSubmitDetailProject("103", "103", "1", MOBILE,
                new JSONObject().put("sppd", new JSONObject().put("pp", pp)).toString(), now, "1", "1");

        View refresh = main.findViewById(R.id.action_refresh);
        TextView unsynced = refresh.findViewById(R.id.refresh_image_un_sync_count);
        // Advances the looper 1100 ms so the badge on the refresh action can update before it is
        // read; it must show 1 for what was just queued.
        Host.step(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, unsynced.getVisibility());
        assertEquals("1", unsynced.getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // Waits for both the server's copy of submission 103 and the end of the sync, so that the
        // image and database checks below see the finished sync.
        assertTrue(Host.idleUntil(() -> server.submission("103") != null && !SynchronizationService.isSyncRunning, WAIT));
        JsonObject sent = server.submission("103").getAsJsonObject("fv");
        assertEquals("Sri Sai Works", sent.get("contractor").getAsString());
        assertEquals(uuid, sent.getAsJsonObject("tp").get("mit_tp1").getAsString());
        // The uploaded image must match the file written above byte for byte.
        assertArrayEquals(photo, server.image(uuid));
        assertEquals(0, db.getUnSyncProjectCount(MOBILE));
        assertTrue(db.getImageListWhichNotSynchronized(token).isEmpty());
        // MainActivity follows: nothing unsynced, the list still there.
        Host.step(Duration.ofMillis(1100));
        assertEquals(View.GONE, unsynced.getVisibility());
        assertEquals(4, ProjectListTest.rows(main).size());
    }

    /** A package of the getpplist shape with no headers and no details. */
    private static final String BARE_PACKAGE = "{\"ppid\":\"%s\",\"projId\":9,\"packageId\":%<s,\"projName\":\"Solar\","
            + "\"packageName\":\"Solar %<s\",\"state\":\"ACTIVE\",\"priority\":\"LOW\",\"formId\":\"F1\"}";
    /** The secondary section: a project whose customField1 is neither TRANSMISSION nor SUBSTATION, and one package. */
    private static final String SECONDARY = "\"secondary\":{\"projs\":{\"projList\":[{\"projId\":9,\"name\":\"Solar\","
            + "\"customField1\":\"SOLAR\",\"details\":{}}]},\"packages\":{\"packagesList\":[" + BARE_PACKAGE + "]}}";

    /** Points the app at a server that answers every request with reply[0], encrypted as the app expects. */
    private static HttpServer replyWith(String[] reply) throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // the app URL is stored.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads reply[0] on every request, so a test can change the reply through the
        // array while the server runs; if encryption throws, it answers 500 with no body (length
        // -1).
        fake.createContext("/", exchange -> {
            try {
                byte[] body = AESCrypt.encrypt("YOUR_AES_KEY", reply[0]).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        fake.start();
        // Sends the app's later requests to this server; commit makes the new URL visible at once.
        Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE).edit()
                .putString("pref_user_app_url", "http://127.0.0.1:" + fake.getAddress().getPort()).commit();
        return fake;
    }

    /**
     * The constructor alone starts the request. The callback only records that it ran, its
     * arguments are ignored, and the assert fails if it does not run within WAIT.
     */
    private static void listPackages(MainActivity main, boolean showProgressDialog) {
        List<String> done = new ArrayList<>();
        new GetProjectListWebService(main, (primary, backup) -> done.add("done"), showProgressDialog);
        assertTrue(Host.idleUntil(() -> !done.isEmpty(), WAIT));
    }

    @Test
    public void packageListPagesWithItsDialogAndStoresOrKeepsTheSyncTime() throws Exception {
        MainActivity main = signIn(MOBILE, PASSWORD);
        DBHelper db = ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
        // A package sync with its progress dialog: all pages stored, then no dialog left open.
        int shown = ShadowDialog.getShownDialogs().size();
        listPackages(main, true);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.size() > shown);
        for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
            assertFalse(dialog.isShowing());
        }

        // %<s reuses the previous argument, so format(BARE_PACKAGE, "201") gives ppid "201",
        // packageId 201 and packageName "Solar 201"; SECONDARY passes "202" on to its embedded
        // BARE_PACKAGE in the same way.
        String[] reply = {"{\"lastSyncTime\":\"7\",\"isMoreData\":false,\"primary\":{\"projs\":{\"projList\":[]},"
                + "\"packages\":{\"packagesList\":[" + String.format(BARE_PACKAGE, "201") + "]}}," + String.format(SECONDARY, "202") + "}"};
        HttpServer fake = replyWith(reply);
        listPackages(main, false);
        assertTrue(ppids(db.getAllProjects(MOBILE, "0")).contains("201"));
        // The primary package joins the "0" set and the secondary one the "1" set, next to 105
        // from the sign-in sync.
        assertEquals(new TreeSet<>(Arrays.asList("105", "202")), ppids(db.getAllProjects(MOBILE, "1")));
        // The stored time is the reply's lastSyncTime "7".
        assertEquals("7", db.getPPDetailsLastSyncTime(MOBILE));

        // A reply without the package sections (an error payload) stores nothing, so the sync time stays.
        reply[0] = "{\"lastSyncTime\":\"8\",\"isMoreData\":false}";
        listPackages(main, false);
        assertEquals("7", db.getPPDetailsLastSyncTime(MOBILE));
        fake.stop(0);
    }

    @Test
    public void submitReplyStoresItsPackagesOrCountsAsNotUpdated() throws Exception {
        signIn(MOBILE, PASSWORD);
        DBHelper db = ((AndraGovernmentApp) Host.app()).getDatabaseHelper();
        String[] reply = {"{\"result\":{\"status\":\"SUCCESS\"},\"lastSyncTime\":\"9\",\"isMoreData\":false,"
                + "\"primary\":{\"projs\":{\"projList\":[]},\"packages\":{\"packagesList\":[]}}," + String.format(SECONDARY, "203") + "}"};
        HttpServer fake = replyWith(reply);
        // A SUCCESS reply that carries package sections counts as updated, stores package 203 and
        // takes the reply's time "9".
        assertEquals("updated", submit());
        assertEquals(new TreeSet<>(Arrays.asList("105", "203")), ppids(db.getAllProjects(MOBILE, "1")));
        assertEquals("9", db.getPPDetailsLastSyncTime(MOBILE));

        // Without the package sections the reply counts as not updated even though its status is
        // SUCCESS, and the time stays at "9".
        reply[0] = "{\"result\":{\"status\":\"SUCCESS\"},\"lastSyncTime\":\"10\"}";
        assertEquals("not updated", submit());
        assertEquals("9", db.getPPDetailsLastSyncTime(MOBILE));
        fake.stop(0);
    }

    /**
     * Sends a minimal payload naming only ppid 103 and returns the first callback recorded; the
     * assert fails if none arrives within WAIT.
     */
    private static String submit() {
        List<String> outcome = new ArrayList<>();
        new ProjectPackageSubmitWebService(Host.app(), "{\"sppd\":{\"pp\":{\"ppid\":\"103\"}}}",
                new ProjectPackageSubmitWebService.ProjectPackageSubmitListener() {
                    @Override
                    public void projectUpdated() {
                        outcome.add("updated");
                    }

                    @Override
                    public void projectNotUpdated() {
                        outcome.add("not updated");
                    }
                }, false);
        assertTrue(Host.idleUntil(() -> !outcome.isEmpty(), WAIT));
        return outcome.get(0);
    }
}
