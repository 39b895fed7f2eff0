package com.velveto.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.host.Host;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

/** Job 9: the sync after sign-in stores config, packages and pictures; the refresh sync sends what is queued. */
public class SyncTest extends AppTestBase {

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
            assertTrue(picture, Host.idleUntil(() -> file.length() > 0, WAIT));
        }

        // Queue a submission with one photo, stored as NewProjectDetailsActivity stores them.
        String token = prefs.getString("token", "");
        String uuid = UUID.randomUUID().toString();
        byte[] photo = Files.readAllBytes(Paths.get("stubs/data/images/a1b2c3d4-0001-4000-8000-000000000001.png"));
        Files.write(Utils.getFileFromUUID(uuid, Host.app()).toPath(), photo);
        db.addImageUpload("103", "1", MOBILE, token, uuid, "1", "", "1");
        JSONObject fv = new JSONObject().put("contractor", "Sri Sai Works")
                .put("tp", new JSONObject().put("mit_tp1", uuid).put("mit_tp2", "").put("mit_tp3", ""))
                .put("issues", new JSONObject().put("new", new JSONObject()).put("existing", new JSONArray()));
        String now = String.valueOf(System.currentTimeMillis());
        JSONObject pp = new JSONObject().put("ppid", "103").put("usid", token).put("dts", now).put("fv", fv);
        db.addSubmitDetailProject("103", "103", "1", MOBILE,
                new JSONObject().put("sppd", new JSONObject().put("pp", pp)).toString(), now, "1", "1");

        View refresh = main.findViewById(R.id.action_refresh);
        TextView unsynced = refresh.findViewById(R.id.refresh_image_un_sync_count);
        Host.step(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, unsynced.getVisibility());
        assertEquals("1", unsynced.getText().toString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertTrue(Host.idleUntil(() -> server.submission("103") != null && !SynchronizationService.isSyncRunning, WAIT));
        JsonObject sent = server.submission("103").getAsJsonObject("fv");
        assertEquals("Sri Sai Works", sent.get("contractor").getAsString());
        assertEquals(uuid, sent.getAsJsonObject("tp").get("mit_tp1").getAsString());
        assertArrayEquals(photo, server.image(uuid));
        assertEquals(0, db.getUnSyncProjectCount(MOBILE));
        assertTrue(db.getImageListWhichNotSynchronized(token).isEmpty());
        // MainActivity follows: nothing unsynced, the list still there.
        Host.step(Duration.ofMillis(1100));
        assertEquals(View.GONE, unsynced.getVisibility());
        assertEquals(4, ProjectListTest.rows(main).size());
    }
}
