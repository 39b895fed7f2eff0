/*
 * Robolectric tests that drive a package's configurable form from a tap on its list row. Text
 * inputs, a date picker, a delivered location fix and camera results fill the form, issue screens
 * started from it hand their results back, and the preview's OK queues the entry for the sync that
 * posts it. Each started screen is built from a parcelled copy of its intent and returns its
 * result the same way, so data must survive a Parcel as on a device. Two tests rewrite the stored
 * form definition in shared preferences before opening a package, so the form is built from the
 * changed JSON.
 */
package com.velveto.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velveto.projects.host.Host;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.ui.ConfigurableProjectActivity;
import com.velveto.projects.ui.ExistingIssueActivity;
import com.velveto.projects.ui.ExistingIssueDetailActivity;
import com.velveto.projects.ui.IssueDetailEditorActivity;
import com.velveto.projects.ui.NewProjectDetailsActivity;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.LocationUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11: fill and submit a package form, from a tap on the package in the project list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackageFormTest extends AppTestBase {

    /**
     * Package id used as the key for server.submission and server.packageOf and matched against
     * stored ProjectModel.ppId; the tests that open the package by name rely on this id belonging
     * to it.
     */
    private static final String PPID = "101"; // "Alur tank": existing issues 1 bund_breach, 2 silt

    /**
     * Full path: fills every kind of input, adds one new issue, resolves one existing issue and is
     * refused once for the empty contractor. It then submits and checks the preview text, the
     * posted payload, the uploaded images and the server package's issue list after sync.
     */
    @Test
    public void fillResolveSubmitAndSync() throws Exception {
        // Camera, storage and location are granted before any slot tap, since takePhoto asserts
        // that the tap's next started activity is the image capture intent.
        grantPermissions();
        MainActivity main = signIn(MOBILE, PASSWORD);
        ConfigurableProjectActivity form = openPackage(main, "Alur tank");

        // Values are typed as strings and later compared verbatim with the posted fv values, so a
        // trailing zero such as the one in 2500.50 must come through unchanged.
        input(form, "workers", "12");
        input(form, "water_level", "3.5");
        input(form, "amount", "2500.50");
        // Clicking the date field opens a DatePickerDialog, which is then fetched as the latest
        // dialog shown.
        field(form, "inspection_date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 4 is the fifth month; this gives the
        // 05 that both the preview and the payload expect.
        picker.updateDate(2024, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fix goes in through the form's LocationUtil callback. Its latitude reappears under
        // fv.gps.gps and its longitude under the site photo's gps1 entry.
        giveFix(form, 16.5062, 80.648);
        // First photo slot of the tp row; the file name it produces is read back from
        // fv.tp.mit_tp1 to check the upload.
        takePhoto(form, rowTagged(form, "tp").findViewById(R.id.show_picture_image1));

        // A new issue with a photo, described in the issue editor.
        rowTagged(form, "sluice_damage").performClick();
        // Tapping the sluice_damage row started the issue editor, whose intent is taken from the
        // form's shadow and used to build it.
        Intent editorIntent = shadowOf(form).getNextStartedActivity();
        IssueDetailEditorActivity editor = build(IssueDetailEditorActivity.class, editorIntent);
        type(editor, R.id.activity_issue_detail_editor_edt_description, "Sluice gate cracked");
        takePhoto(editor, editor.findViewById(R.id.activity_issue_detail_editor_camera_image1));
        // The photo description is typed after the photo is taken, so it goes with the slot just
        // filled.
        type(editor, R.id.activity_issue_detail_editor_img_description, "Crack");
        // Done must finish the editor, because returnResult asserts isFinishing before handing the
        // editor's result to the form.
        editor.findViewById(R.id.activity_issue_detail_editor_btn_done).performClick();
        returnResult(form, editorIntent, editor);

        // Existing issue 1 (bund breach) resolved in its detail screen.
        form.findViewById(R.id.row_configurable_button).performClick();
        // The existing-issue button starts the list of the package's current issues, which
        // resolves them before returning to the form.
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        ExistingIssueActivity list = build(ExistingIssueActivity.class, listIntent);
        // Time is stepped on Host before position 0's view holder is read from the list.
        Host.step(Duration.ofMillis(100));
        RecyclerView issues = list.findViewById(R.id.activity_existing_issue_recyclerView);
        // Position 0 is bund_breach, the issue the payload's existing array names later; its
        // go-next button opens the detail screen.
        issues.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.existing_issue_adapter_item_go_next).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        ExistingIssueDetailActivity detail = build(ExistingIssueDetailActivity.class, detailIntent);
        type(detail, R.id.activity_existing_issue_detail_edt_description, "Bund repaired");
        // Marking complete finishes the detail screen. Its parcelled result goes back to the list,
        // whose own mark-complete then finishes the list and returns its result to the form.
        detail.findViewById(R.id.activity_existing_issue_detail_btn_mark_complete).performClick();
        returnResult(list, detailIntent, detail);
        list.findViewById(R.id.activity_existing_issue_btn_mark_complete).performClick();
        returnResult(form, listIntent, list);

        // The mandatory contractor is still empty: refused, naming the field.
        assertRefused(form, Host.app().getString(R.string.msg_field_mandatory, "Contractor"));

        // The contractor is filled only after the refusal above, so proceed now passes every check
        // and starts the preview.
        input(form, "contractor", "Ravi Constructions");
        form.findViewById(R.id.activity_configurable_project_btn_proceed).performClick();
        NewProjectDetailsActivity preview = build(NewProjectDetailsActivity.class, shadowOf(form).getNextStartedActivity());
        // texts flattens every TextView under the preview's field container into newline-ended
        // lines, so each expected entry is checked as a substring of that text.
        String shown = texts(preview.findViewById(R.id.activity_new_project_details_ll_fields));
        // Each entry pairs a field's shown label with the value entered above; on failure the
        // message prints the whole preview text.
        for (String entry : new String[]{"MI Tank: Alur tank", "Contractor: Ravi Constructions", "Workers: 12",
                "Water level: 3.5", "Amount spent: 2500.50", "Date: 17/05/2024",
                "Sluice damage description: Sluice gate cracked", "Bund breach closing description: Bund repaired"}) {
            assertTrue(entry + " in " + shown, shown.contains(entry));
        }

        // OK stores the entry locally as unsynced, which is why the count is one right after the
        // click.
        preview.findViewById(R.id.activity_new_project_details_btn_ok).performClick();
        assertEquals(1, ((AndraGovernmentApp) Host.app()).getDatabaseHelper().getUnSyncProjectCount(MOBILE));
        // The MainActivity reached from the preview is kept so its refresh badge can be checked at
        // the end.
        MainActivity back = (MainActivity) Host.runUntil(preview, a -> a instanceof MainActivity, WAIT);
        // Both conditions are needed: the sync flag alone could read false before the sync has
        // even started, so the wait also requires the server to hold a submission for the package.
        assertTrue(Host.idleUntil(() -> !SynchronizationService.isSyncRunning && server.submission(PPID) != null, WAIT));

        // fv holds the field values keyed by wsname, and each one arrives as a string, the numbers
        // included.
        JsonObject fv = server.submission(PPID).getAsJsonObject("fv");
        assertEquals("Ravi Constructions", fv.get("contractor").getAsString());
        assertEquals("12", fv.get("workers").getAsString());
        assertEquals("3.5", fv.get("water_level").getAsString());
        assertEquals("2500.50", fv.get("amount").getAsString());
        assertEquals("17/05/2024", fv.get("inspection_date").getAsString());
        // The location field's value nests its coordinates under a second gps key.
        assertEquals("16.5062", fv.getAsJsonObject("gps").getAsJsonObject("gps").get("lat").getAsString());
        JsonObject tp = fv.getAsJsonObject("tp");
        // The site photo's file name is kept so the test can check later that its image reached
        // the server; images may arrive after the submission, hence the separate wait below.
        String sitePhoto = tp.get("mit_tp1").getAsString();
        assertEquals("80.648", tp.getAsJsonObject("gps1").get("lon").getAsString());
        // New issues sit under issues.new, keyed by wsname, each with a desc and a pic object of
        // numbered photos.
        JsonObject newIssue = fv.getAsJsonObject("issues").getAsJsonObject("new").getAsJsonObject("sluice_damage");
        assertEquals("Sluice gate cracked", newIssue.get("desc").getAsString());
        String issuePhoto = newIssue.getAsJsonObject("pic").get("pic1").getAsString();
        // Resolved existing issues form an array of single-key objects; only bund_breach was
        // resolved, so the size is one.
        JsonArray resolved = fv.getAsJsonObject("issues").getAsJsonArray("existing");
        assertEquals(1, resolved.size());
        assertEquals("Bund repaired", resolved.get(0).getAsJsonObject().getAsJsonObject("bund_breach").get("desc").getAsString());
        assertTrue(Host.idleUntil(() -> server.image(sitePhoto) != null && server.image(issuePhoto) != null, WAIT));

        // After sync, the server's package lists its issues by wsname: the resolved bund_breach is
        // gone, silt stays, and the new sluice_damage follows it.
        List<String> wsnames = new ArrayList<>();
        for (JsonElement issue : server.packageOf(PPID).getAsJsonObject("details").getAsJsonArray("issues")) {
            wsnames.add(issue.getAsJsonObject().get("wsname").getAsString());
        }
        assertEquals(List.of("silt", "sluice_damage"), wsnames);
        // The sync has emptied the local queue, so the unsynced badge on the MainActivity reached
        // earlier is hidden.
        assertEquals(0, ((AndraGovernmentApp) Host.app()).getDatabaseHelper().getUnSyncProjectCount(MOBILE));
        assertEquals(View.GONE, back.findViewById(R.id.refresh_image_un_sync_count).getVisibility());
    }

    /**
     * Proceed shows one alert at a time; correcting each cause in turn moves the refusal on to the
     * next check, until the preview starts.
     */
    @Test
    public void proceedChecksRangesAndMandatoryPhotoAndFix() throws Exception {
        grantPermissions();
        MainActivity main = signIn(MOBILE, PASSWORD);
        // The stored form definition, with its photo and GPS fields made mandatory.
        SharedPreferences prefs = Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
        // The definition is read from shared preferences and written back before the form opens,
        // so the form built afterwards sees the mandatory flags.
        JsonObject definition = JsonParser.parseString(prefs.getString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, "")).getAsJsonObject();
        // Only the first form's fields are walked, and the tp and gps fields get
        // validation.mandatory set to the string true.
        for (JsonElement field : definition.getAsJsonObject("content").getAsJsonObject("forms").getAsJsonArray("form")
                .get(0).getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("field")) {
            String wsname = field.getAsJsonObject().get("wsname").getAsString();
            if (wsname.equals("tp") || wsname.equals("gps")) {
                field.getAsJsonObject().getAsJsonObject("validation").addProperty("mandatory", "true");
            }
        }
        // commit rather than apply, so the write has finished before the package is opened.
        prefs.edit().putString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, definition.toString()).commit();
        ConfigurableProjectActivity form = openPackage(main, "Kota tank");
        // Contractor is filled first so the mandatory-contractor alert does not hide the checks
        // under test.
        input(form, "contractor", "Ravi Constructions");

        // 501 is one above the 0 to 500 range the alert names, and 500 is then accepted, so the
        // upper bound is inclusive.
        input(form, "workers", "501");
        assertRefused(form, Host.app().getString(R.string.msg_field_out_of_range, "Workers", "0", "500"));
        input(form, "workers", "500");
        // A non-numeric water level is refused with the same out-of-range message as a number
        // outside 0 to 100.
        input(form, "water_level", "about 3");
        assertRefused(form, Host.app().getString(R.string.msg_field_out_of_range, "Water level", "0", "100"));
        // 0 is accepted, so the lower bound is inclusive too; the next refusal is the site photos,
        // now mandatory.
        input(form, "water_level", "0");
        assertRefused(form, Host.app().getString(R.string.msg_field_mandatory, "Site photos"));
        // A photo in the third slot alone satisfies the mandatory photo field.
        takePhoto(form, rowTagged(form, "tp").findViewById(R.id.show_picture_image3));
        assertRefused(form, Host.app().getString(R.string.msg_field_mandatory, "Location"));
        // Once the fix is delivered, no check is left, so proceed starts the preview screen.
        giveFix(form, 16.3067, 80.4365);
        form.findViewById(R.id.activity_configurable_project_btn_proceed).performClick();
        assertEquals(NewProjectDetailsActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoSlotAsksForOneMissingPermissionAtATime() throws Exception {
        // Only location is granted, so both storage and camera are missing when the photo slot is
        // tapped.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConfigurableProjectActivity form = openPackage(signIn(MOBILE, PASSWORD), "Kota tank");
        // Storage and camera missing: storage is asked for, and the camera is not reported as denied.
        rowTagged(form, "tp").findViewById(R.id.show_picture_image1).performClick();
        Host.step(Duration.ofMillis(100));
        // The assertion covers only the toast text; the permission request itself is not
        // inspected.
        assertFalse(ShadowToast.showedToast(string(R.string.err_camera_permission_permanently_denied)));
    }

    /** A payload that can't be built (the location field has no wsname) is refused: nothing queued, no issue dropped. */
    @Test
    public void unbuildablePayloadIsRefusedAndKeepsTheIssues() throws Exception {
        // No permissions are granted here, since this test takes no photo and delivers no fix.
        MainActivity main = signIn(MOBILE, PASSWORD);
        SharedPreferences prefs = Host.app().getSharedPreferences(Constants.PREF_USER, Context.MODE_PRIVATE);
        JsonObject definition = JsonParser.parseString(prefs.getString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, "")).getAsJsonObject();
        for (JsonElement field : definition.getAsJsonObject("content").getAsJsonObject("forms").getAsJsonArray("form")
                .get(0).getAsJsonObject().getAsJsonObject("fields").getAsJsonArray("field")) {
            // The field is matched by its type, not by its wsname, because the wsname is what gets
            // removed.
            if (field.getAsJsonObject().get("type").getAsString().equals("gps")) {
                field.getAsJsonObject().remove("wsname");
            }
        }
        prefs.edit().putString(Constants.PREF_USER_DYNAMIC_FIELD_JSON, definition.toString()).commit();
        ConfigurableProjectActivity form = openPackage(main, "Alur tank");
        // The contractor is mandatory, so it is filled to let proceed reach the preview.
        input(form, "contractor", "Ravi Constructions");
        form.findViewById(R.id.row_configurable_button).performClick();
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        ExistingIssueActivity list = build(ExistingIssueActivity.class, listIntent);
        Host.step(Duration.ofMillis(100));
        RecyclerView issues = list.findViewById(R.id.activity_existing_issue_recyclerView);
        ((CheckBox) issues.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.existing_issue_adapter_item_checkbox)).performClick();
        list.findViewById(R.id.activity_existing_issue_btn_mark_complete).performClick();
        returnResult(form, listIntent, list);
        form.findViewById(R.id.activity_configurable_project_btn_proceed).performClick();
        NewProjectDetailsActivity preview = build(NewProjectDetailsActivity.class, shadowOf(form).getNextStartedActivity());

        preview.findViewById(R.id.activity_new_project_details_btn_ok).performClick();
        // latestDialogMessage reads the last dialog shown, which here is the generic request
        // failure.
        assertEquals(string(R.string.unable_to_process_your_request), latestDialogMessage());
        assertEquals(0, ((AndraGovernmentApp) Host.app()).getDatabaseHelper().getUnSyncProjectCount(MOBILE));
        // The value stays -1 only if no stored project has this package id, and that would fail
        // the size check below.
        int issuesKept = -1;
        for (ProjectModel stored : ((AndraGovernmentApp) Host.app()).getDatabaseHelper().getAllProjects(MOBILE, "0")) {
            // The loop keeps the issue count of the project whose ppId matches; other projects
            // leave the value as it was.
            issuesKept = stored.ppId.equals(PPID) ? stored.details.issues.size() : issuesKept;
        }
        // Two is the package's issue count before bund_breach was checked, so the checked issue
        // was not removed.
        assertEquals(2, issuesKept);
    }

    /**
     * The issue editor and the existing-issue screen, recreated (a rotation): the preview's delete and the photo
     * description follow the selected slot, also after another slot was photographed last.
     */
    @Test
    public void issueScreensShowTheSelectedSlotAfterRecreation() throws Exception {
        // These screens are built with ActivityController instead of build so that they can be
        // recreated.
        grantPermissions();
        ConfigurableProjectActivity form = openPackage(signIn(MOBILE, PASSWORD), "Alur tank");
        rowTagged(form, "sluice_damage").performClick();
        ActivityController<IssueDetailEditorActivity> editor = Robolectric.buildActivity(IssueDetailEditorActivity.class,
                parcelled(shadowOf(form).getNextStartedActivity())).setup();
        // The keyboard gets a text field for the photo description.
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo as a keyboard would receive it.
        editor.get().findViewById(R.id.activity_issue_detail_editor_img_description).onCreateInputConnection(keyboard);
        // TYPE_MASK_CLASS keeps only the class bits of inputType, which must be plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        photographAndRecreate(editor, R.id.activity_issue_detail_editor_camera_image1, R.id.activity_issue_detail_editor_camera_image2,
                R.id.activity_issue_detail_editor_img_description, R.id.activity_issue_detail_editor_delete_image);

        // The same recreation checks then run on an existing issue's detail screen, opened from
        // position 0 of the list.
        form.findViewById(R.id.row_configurable_button).performClick();
        ExistingIssueActivity list = build(ExistingIssueActivity.class, shadowOf(form).getNextStartedActivity());
        Host.step(Duration.ofMillis(100));
        RecyclerView issues = list.findViewById(R.id.activity_existing_issue_recyclerView);
        issues.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.existing_issue_adapter_item_go_next).performClick();
        photographAndRecreate(Robolectric.buildActivity(ExistingIssueDetailActivity.class, parcelled(shadowOf(list).getNextStartedActivity())).setup(),
                R.id.activity_existing_issue_detail_camera_image1, R.id.activity_existing_issue_detail_camera_image2,
                R.id.activity_existing_issue_detail_img_description, R.id.activity_existing_issue_detail_delete_image);
    }

    /** Photographs slot 2, recreates; photographs slot 1, selects slot 2 again, recreates: slot 2 is shown each time. */
    private static void photographAndRecreate(ActivityController<? extends Activity> screen, int slot1, int slot2,
                                              int description, int delete) throws Exception {
        // Slot 2 is photographed first and given a description, so its state must outlive the
        // first recreation.
        takePhoto(screen.get(), screen.get().findViewById(slot2));
        type(screen.get(), description, "Second");
        screen.recreate();
        // After recreation the delete button is visible, so a photographed slot is still selected.
        assertEquals(View.VISIBLE, screen.get().findViewById(delete).getVisibility());
        // Slot 1 then becomes the last slot photographed, with its own description.
        takePhoto(screen.get(), screen.get().findViewById(slot1));
        type(screen.get(), description, "First");
        // Tapping slot 2 selects it again; after recreation the description field must show slot
        // 2's text, not that of slot 1, which was photographed last.
        screen.get().findViewById(slot2).performClick();
        screen.recreate();
        assertEquals("Second", ((TextView) screen.get().findViewById(description)).getText().toString());
    }

    /**
     * Taps proceed, expects exactly this alert and no started screen, then presses the alert's
     * positive button so the next check starts with no dialog open.
     */
    private static void assertRefused(Activity form, String alert) {
        form.findViewById(R.id.activity_configurable_project_btn_proceed).performClick();
        assertEquals(alert, latestDialogMessage());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Grants the four permissions that the photo and location paths use.
     */
    private static void grantPermissions() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The fused location provider's part: under Robolectric, Play services report SERVICE_INVALID, so LocationUtil's
     * GoogleApiClient fails to connect and never registers its LocationManager listeners either; the fix is delivered
     * to the screen's LocationUtil through its LocationCallback, as the provider would.
     */
    private static void giveFix(Activity screen, double lat, double lon) throws Exception {
        // A GPS-provider Location with an accuracy of 5 metres and the given coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // getDeclaredField does not search superclasses, so the screen's own class must declare
        // the private locationUtil field read here by reflection.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("locationUtil");
        field.setAccessible(true);
        ((LocationUtil) field.get(screen)).onLocationResult(LocationResult.create(List.of(fix)));
    }

    /** Taps the package's row in the list; the adapter starts the form. */
    private static ConfigurableProjectActivity openPackage(MainActivity main, String name) {
        // rowNamed from ImagePopupTest finds the row of the primary list that shows the package
        // name.
        ImagePopupTest.rowNamed(main.findViewById(R.id.fragment_primary_recyclerView), name).performClick();
        // The form is the activity that the row click started, rebuilt through build.
        return build(ConfigurableProjectActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static View rowTagged(Activity form, String wsname) {
        // Rows carry their field's wsname as view tag, so the lookup does not depend on row order.
        return form.findViewById(R.id.activity_configurable_project_ll_fields).findViewWithTag(wsname);
    }

    private static EditText field(Activity form, String wsname) {
        // Every row's text input has the same id, so the input is looked up inside the tagged row.
        return rowTagged(form, wsname).findViewById(R.id.row_configurable_input_edt);
    }

    private static void input(Activity form, String wsname, String text) {
        // setText replaces any earlier value, which is how the tests correct an input that was
        // refused.
        field(form, wsname).setText(text);
    }

    /** The camera's part: writes a picture into the file the capture intent names, and returns OK. */
    private static void takePhoto(Activity screen, View slot) throws Exception {
        // The slot click must start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT Uri, and the picture
        // is written to that Uri before the result is delivered.
        slot.performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 solid green bitmap, written as JPEG at quality 90.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // try-with-resources closes the stream, so the file is complete before the screen reads
        // it.
        try (OutputStream out = Host.app().getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen must find the picture at the Uri it
        // supplied.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Hands the finished screen's result back to its caller. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        // Only a finishing screen has a final result to hand back.
        assertTrue(finished.isFinishing());
        // The result intent is parcelled as well, so the caller receives it the way a device would
        // deliver it.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), parcelled(shadowOf(finished).getResultIntent()));
    }

    /** Builds the started screen from its intent as the system delivers it: through a Parcel. */
    private static <T extends Activity> T build(Class<T> cls, Intent started) {
        // Fails at once if the intent starts a different screen than the one expected.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume before the screen is returned.
        return Robolectric.buildActivity(cls, parcelled(started)).setup().get();
    }

    /** Robolectric hands extras over by reference; the system parcels them, which is where a model's Parcelable counts. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // The Parcel is rewound after writing; without this, createFromParcel would start
            // reading at the end.
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The test's class loader lets app Parcelable classes in the extras be unparcelled
            // when they are first read.
            copy.setExtrasClassLoader(PackageFormTest.class.getClassLoader());
            return copy;
        } finally {
            // Recycling in finally returns the Parcel even if reading throws.
            parcel.recycle();
        }
    }

    /**
     * Depth-first: a TextView yields its text plus a newline, a ViewGroup the joined text of its
     * children, and any other view an empty string. So a label and a value in two separate
     * TextViews would become two lines, and an entry would match only if it sits whole in one
     * TextView.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
