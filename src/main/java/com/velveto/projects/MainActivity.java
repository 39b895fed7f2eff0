/*
 * Shows the signed-in user's projects from the local database as two lists, a primary list read
 * with flag "0" and a secondary list read with flag "1", each shown in its own tab and fragment. A
 * load runs through updateComponents, which may wait for a location fix, and then
 * updateProjectList. That method reads both lists, applies any location-search filter, sorts them
 * by the configured sortCriteria and rebuilds the tabs. Sync-service broadcasts, search-screen
 * results and resuming after a pause all re-enter this path; a load that arrives while the
 * activity is paused is deferred through isDataUpdated. A toolbar action view shows the unsynced
 * count and the time since the last sync, kept current by a Handler that reschedules itself at a
 * step matching the elapsed time.
 */
package com.velveto.projects;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.configurablemodel.ConfigurableModel;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.dynamicfiedsmodels.DynamicFieldModel;
import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.dynamicfiedsmodels.Search;
import com.velveto.projects.fonts.RobotoTextView;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.model.UserTableModel;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.ui.AboutUsActivity;
import com.velveto.projects.ui.HelpActivity;
import com.velveto.projects.ui.LocationSearch;
import com.velveto.projects.ui.LoginActivity;
import com.velveto.projects.ui.PrimaryFragment;
import com.velveto.projects.ui.RecoverPasswordActivity;
import com.velveto.projects.ui.ReportABugActivity;
import com.velveto.projects.ui.SecondaryFragment;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.LocationUtil;
import com.velveto.projects.util.PermissionUtils;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.GetProjectListWebService;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.scottyab.aescrypt.AESCrypt;

import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Its updateProjects callback ignores the lists it is given and reloads both lists from the
 * database through updateComponents.
 */
public class MainActivity extends AppCompatActivity implements GetProjectListWebService.ProjectListener {

    /**
     * Set in onPause and cleared in onPostResume; while it is true, updateComponents records a
     * pending load instead of running one.
     */
    private boolean isActivityPaused = false;

    /**
     * mandal, tank and panchayat hold the filter values returned by the search screen in
     * onActivityResult, and are compared against project header values.
     */
    private String mandal;
    private String tank;
    /**
     * The three wsname keys come from the first three search entries of the first form, in reverse
     * order: entry 0 becomes dyn_wsname3, the outermost filter level, and entry 2 becomes
     * dyn_wsname1, the innermost.
     */
    private String dyn_wsname3;
    private String dyn_wsname2;
    private String dyn_wsname1;
    /**
     * Holds the wsname of the level the user picked on the search screen, which decides how many
     * header matches a project needs to pass the filter.
     */
    private String searchDropdown;
    private boolean hasSearchFilter = false;
    /**
     * Marks a load that was skipped while paused, so onPostResume can run it once.
     */
    private boolean isDataUpdated = false;
    /**
     * When true, the next updateProjectList dismisses the progress dialog, even if both lists are
     * empty.
     */
    private boolean isStopProgressDialog = false;
    /**
     * 1 means only the primary list has items, 2 only the secondary, 3 both; the tab listener sets
     * it and the search screen receives it.
     */
    private int priORsec;
    private ProgressDialog progressDialog;
    private ArrayList<ProjectModel> projectModels = new ArrayList<>();
    /**
     * The Temp lists are scratch buffers for filtering; they are emptied after each copy back, so
     * they never carry items between loads.
     */
    private ArrayList<ProjectModel> projectModelsTemp = new ArrayList<>();
    private ArrayList<ProjectModel> backupProjectModels = new ArrayList<>();
    private ArrayList<ProjectModel> backupProjectModelsTemp = new ArrayList<>();
    private SharedPreferences sharedPreferences;
    private String panchayat;
    /**
     * True only after the search screen returns a filter; a refresh click or a reset result clears
     * it so the next load is unfiltered.
     */
    private boolean coming_from_location_search = false;
    public static final int REQUEST_CODE = 2112;
    private SyncCompleteBroadcastReceiver handleSyncReceiver;
    private LocationUtil locationUtil;
    private DBHelper dbHelper;
    private TabLayout tabLayout;
    private RobotoTextView unSyncProjectCount;
    private RobotoTextView syncTimeInfo;
    private ImageView imgSyncAnimation;
    /**
     * Must exist before onPostResume runs, because getLastSyncInfo posts to it.
     */
    private Handler syncInfoUpdateHandler;
    private ConfigurableModel configurableModel;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        initializeComponents();
    }

    private void initializeComponents() {
        // The dialog stays up until updateProjectList sees isStopProgressDialog set. With an empty
        // database, that only happens after a sync_pp_details broadcast.
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.fetch_data));
        progressDialog.show();
        // Relies on the application object being the app's own Application subclass, which owns
        // the shared database helper.
        dbHelper = ((AndraGovernmentApp) getApplicationContext()).getDatabaseHelper();
        handleSyncReceiver = new SyncCompleteBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.main.andhra_app_sync_started");
        filter.addAction("com.action.main.sync_pp_details");
        filter.addAction("com.action.main.sync_submit_details");
        // Registered here and unregistered in onDestroy, so sync events reach this activity for
        // its whole lifetime, including while paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(handleSyncReceiver, filter);
        configurableModel = Utils.getConfigurableModel(getApplicationContext());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(configurableModel.content.proj.title);
            if (!TextUtils.isEmpty(configurableModel.content.proj.subtitle)) {
                actionBar.setSubtitle(configurableModel.content.proj.subtitle);
            }
        }

        sharedPreferences = getSharedPreferences("pref_user", MODE_PRIVATE);
        tabLayout = findViewById(R.id.sliding_tabs);
        // Requires the dynamic-field JSON to be stored already, with at least three search entries
        // in the first form; otherwise the model lookups or get(2) throw.
        String jsonFormFields = getSharedPreferences("pref_user", MODE_PRIVATE).getString("pref_user_dynamic_field_json", "");
        DynamicFieldModel dynamicFieldModel = new Gson().fromJson(jsonFormFields, DynamicFieldModel.class);
        ArrayList<Search> searches = dynamicFieldModel.content.forms.form.get(0).search;
        dyn_wsname3 = searches.get(0).wsname;
        dyn_wsname2 = searches.get(1).wsname;
        dyn_wsname1 = searches.get(2).wsname;
        // Selecting a tab swaps the fragment in the shared container. priORsec is recomputed from
        // which lists currently hold items.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With both lists present, position 0 shows the primary fragment and position 1
                // the secondary one.
                if (projectModels.size() > 0 && backupProjectModels.size() > 0) {
                    priORsec = 3;
                    if (tab.getPosition() == 0) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new PrimaryFragment()).commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new SecondaryFragment()).commitAllowingStateLoss();
                    }
                } else {
                    // With a single tab, position 0 holds whichever list is non-empty.
                    if (projectModels.size() > 0) {
                        priORsec = 1;
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new PrimaryFragment()).commitAllowingStateLoss();
                    } else if (backupProjectModels.size() > 0) {
                        priORsec = 2;
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new SecondaryFragment()).commitAllowingStateLoss();
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs the first load; isActivityPaused is still false here, so it is not deferred.
        updateComponents();
        syncInfoUpdateHandler = new Handler();

        Utils.setAnalyticTracker(this, "Project Listing");
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data) {
        super.onActivityReenter(requestCode, data);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs the one load that was skipped while paused; several skipped loads collapse into
        // this single refresh.
        if (isActivityPaused && isDataUpdated) {
            isActivityPaused = false;
            isDataUpdated = false;
            updateComponents();
        }
        isActivityPaused = false;
        isDataUpdated = false;
        // updateSyncInfo does nothing until the options menu has created its views.
        updateSyncInfo();
        // Runs the tick at once; each tick posts the next one through getLastSyncInfo.
        startRepeatingTask();
        // The spinner follows the service's static running flag, because sync events broadcast
        // while paused may have changed it.
        if (SynchronizationService.isSyncRunning)
            startRefreshAnimation();
        else stopRefreshAnimation();
    }

    @Override
    protected void onPause() {
        isActivityPaused = true;
        // Stops the timer ticks so no UI updates are posted while the activity is not visible.
        stopRepeatingTask();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        // A custom action view replaces the icon, and its clicks go to the listener below rather
        // than to onOptionsItemSelected.
        MenuItemCompat.setActionView(menuItem, R.layout.refresh_image);
        View actionView = MenuItemCompat.getActionView(menuItem);
        unSyncProjectCount = actionView.findViewById(R.id.refresh_image_un_sync_count);
        syncTimeInfo = actionView.findViewById(R.id.refresh_image_sync_time_info);
        imgSyncAnimation = actionView.findViewById(R.id.refresh_image_to_rotate);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a sync, then clears the lists and the search flag so the reload shows
                // every project, unfiltered.
                startSyncService();
                projectModels.clear();
                backupProjectModels.clear();
                coming_from_location_search = false;
                updateComponents();
            }
        });
        // The menu may be built after onPostResume, when the views were still null, so the spinner
        // state is applied again here.
        if (SynchronizationService.isSyncRunning)
            startRefreshAnimation();
        else stopRefreshAnimation();
        return true;
    }

    private void startRefreshAnimation() {
        // Returns silently until onCreateOptionsMenu has found the image.
        if (imgSyncAnimation == null)
            return;
        updateSyncInfo();
        Animation rotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate_refresh);
        // Keeps spinning until stopRefreshAnimation clears it.
        rotation.setRepeatCount(Animation.INFINITE);
        imgSyncAnimation.startAnimation(rotation);
    }

    private void stopRefreshAnimation() {
        if (imgSyncAnimation == null)
            return;
        imgSyncAnimation.clearAnimation();
        updateSyncInfo();
    }

    private void startSyncService() {
        startRefreshAnimation();
        Intent intent = new Intent(MainActivity.this, SynchronizationService.class);
        // Lets the service tell a start from this screen apart from other starts.
        intent.putExtra("isStartedFromMainActivity", true);
        startService(intent);
    }

    private void updateSyncInfo() {
        // Guards calls made before the menu exists, such as the first onPostResume.
        if (unSyncProjectCount == null || syncTimeInfo == null)
            return;
        if (dbHelper != null) {
            // The count is queried once for the test and again for the text; a zero count hides
            // the badge.
            if (dbHelper.getUnSyncProjectCount(sharedPreferences.getString("mobile_number", "")) > 0) {
                unSyncProjectCount.setVisibility(View.VISIBLE);
                unSyncProjectCount.setText(String.valueOf(dbHelper.getUnSyncProjectCount(sharedPreferences.getString("mobile_number", ""))));
            } else {
                unSyncProjectCount.setVisibility(View.GONE);
            }
            // Besides returning the label, this call posts the next refresh of this method.
            String syncInfo = getLastSyncInfo();
            if (TextUtils.isEmpty(syncInfo)) {
                syncTimeInfo.setVisibility(View.GONE);
            } else {
                syncTimeInfo.setVisibility(View.VISIBLE);
                syncTimeInfo.setText(syncInfo);
            }
        } else {
            unSyncProjectCount.setVisibility(View.GONE);
            syncTimeInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        String url;
        switch (item.getItemId()) {
            case R.id.action_refresh:
                startSyncService();
                break;
            case R.id.action_dashborad:
                // Opens the configured dashboard with the encrypted, URL-encoded login blob as
                // parameter l. If encryption failed, string concatenation appends the text "null".
                // Only the base URL is logged, not the credential part.
                url = configurableModel.content.links.dashboard + "/dblogin?l=" + getEncryptedJson();
                Utils.displayLog(getClass(), configurableModel.content.links.dashboard + "/dblogin");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.action_transaction:
                // Same scheme as the dashboard, aimed at the configured transaction-log link.
                url = configurableModel.content.links.translog + "/dbtrans?l=" + getEncryptedJson();
                Utils.displayLog(getClass(), configurableModel.content.links.translog + "/dbtrans");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
            case R.id.action_change_password:
                intent = new Intent(this, RecoverPasswordActivity.class);
                intent.putExtra("isFromLogin", false);
                startActivity(intent);
                break;
            case R.id.action_sign_out:
                // The dialog cannot be cancelled. Confirming clears the token, isMoreData and
                // batchno, updates the stored user row, then opens the login screen and finishes
                // this activity.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.logout_successfully)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                SharedPreferences.Editor editor = getSharedPreferences("pref_user", MODE_PRIVATE).edit();
                                editor.putString("token", "");
                                editor.putBoolean("isMoreData", false);
                                editor.putInt("batchno", 0);
                                editor.apply();
                                String mobileNumber = getSharedPreferences("pref_user", MODE_PRIVATE).getString("mobile_number", "");
                                // The user row is touched only when a mobile number is stored and
                                // the database has a row for it.
                                if (!TextUtils.isEmpty(mobileNumber)) {
                                    UserTableModel userTableModel = dbHelper.getUserTableModel(mobileNumber);
                                    if (userTableModel != null) {
                                        userTableModel.isLogin = 1;
                                        dbHelper.addOrUpdateUser(userTableModel);
                                    }
                                }
                                Utils.setAnalyticTracker(MainActivity.this, "Logout");
                                startActivity(intent);
                                finish();
                            }
                        }).create().show();
                break;

            case R.id.action_search:
                intent = new Intent(this, LocationSearch.class);
                Bundle bundle = new Bundle();
                // The search screen gets the list state and, when both tabs exist, which tab is
                // showing, so the chosen filter applies to the list in view.
                bundle.putInt("PRIorSEC", priORsec);
                if (priORsec == 3)
                    bundle.putInt("index", tabLayout.getSelectedTabPosition());
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.action_report_a_bug:
                intent = new Intent(this, ReportABugActivity.class);
                startActivity(intent);
                break;
            case R.id.action_help:
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.action_about_us:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Decrypts the stored password with Constants.KEY_PASSWORD, builds
     * {"login":{"mn","pwd","dept"}}, encrypts it with AESCrypt and URL-encodes it as UTF-8. Any
     * exception is printed and null is returned.
     */
    private String getEncryptedJson() {
        String encryptedJson = null;
        try {
            String mobileNumber = sharedPreferences.getString("mobile_number", "");
            String password = AESCrypt.decrypt(Constants.KEY_PASSWORD,
                    dbHelper.getEncryptedPassword(mobileNumber));
            JSONObject rootObject = new JSONObject();
            JSONObject loginObject = new JSONObject();
            loginObject.put("mn", mobileNumber);
            loginObject.put("pwd", password);
            loginObject.put("dept", getString(R.string.app_type));
            rootObject.put("login", loginObject);
            encryptedJson = AESCrypt.encrypt("AESCRYPT_SECRET_PLACEHOLDER", rootObject.toString());
            encryptedJson = URLEncoder.encode(encryptedJson, "UTF-8");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedJson;
    }

    /**
     * Both arguments are ignored; the lists are always reread from the database.
     */
    @Override
    public void updateProjects(ArrayList<ProjectModel> projectModels, ArrayList<ProjectModel> backupProjectModels) {
        updateComponents();
    }

    /**
     * Defers the load while paused. Otherwise a new LocationUtil is built each time, and both of
     * its callbacks hop to the UI thread before calling updateProjectList.
     */
    private void updateComponents() {
        if (isActivityPaused) {
            isDataUpdated = true;
            return;
        }
        locationUtil = new LocationUtil(this, new LocationUtil.LocationUpdateListener() {
            @Override
            public void onLocationUpdated(final Location location) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProjectList(location);
                    }
                });
            }

            @Override
            public void onLocationUpdateFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProjectList(null);
                    }
                });
            }
        });
        // Matching is case-insensitive. The three GPS-based criteria wait for a fix or a failure,
        // which passes null. PRIORITY and any other value load at once with a null location.
        if (configurableModel.content.sortCriteria.equalsIgnoreCase("GPS")) {
            locationUtil.handlePermissionAndStartLocation(true);
        } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("PRIORITY")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProjectList(null);
                }
            });
        } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("GPS,PRIORITY")) {
            locationUtil.handlePermissionAndStartLocation(true);
        } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("PRIORITY,GPS")) {
            locationUtil.handlePermissionAndStartLocation(true);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProjectList(null);
                }
            });
        }
    }

    /**
     * Reloads both lists, filters one list when a search is active, sorts both lists and rebuilds
     * the tabs. It then dismisses the dialog, or shows the empty text.
     */
    private void updateProjectList(Location location) {
        isDataUpdated = false;

        String mobileNumber = sharedPreferences.getString("mobile_number", "");
        // The second argument picks the list: "0" for primary, "1" for secondary.
        projectModels = dbHelper.getAllProjects(mobileNumber, "0");
        backupProjectModels = dbHelper.getAllProjects(mobileNumber, "1");
        if (coming_from_location_search) {
            // Keep only the projects whose location headers match the chosen search filter
            int selectedTabPosition = tabLayout.getSelectedTabPosition();
            // On tab 0, primary is filtered when priORsec is 1 or 3. With priORsec 2, tab 0 is the
            // lone secondary tab, so secondary is filtered. Any other position, including -1 when
            // no tab is selected, filters the secondary list.
            if (selectedTabPosition == 0) {
                if (priORsec == 1 || priORsec == 3) {
                    // Mandal level: a project passes if any header keyed by dyn_wsname3 equals
                    // mandal.
                    if (searchDropdown.equals(dyn_wsname3)) {
                        for (ProjectModel projectModel : projectModels) {
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    projectModelsTemp.add(projectModel);
                                    break;
                                }
                            }
                        }
                    } else if (searchDropdown.equals(dyn_wsname2)) {
                        // Panchayat level: the mandal must match first and then the panchayat.
                        // mandalIndex only serves as a found flag. Headers {M1, P1} pass for
                        // mandal M1 and panchayat P1, but fail for mandal M2 even though P1
                        // matches.
                        for (ProjectModel projectModel : projectModels) {
                            int mandalIndex = -1;
                            int i = 0;
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    mandalIndex = i;
                                    break;
                                }
                                i++;
                            }
                            if (mandalIndex != -1) {
                                for (Header header : projectModel.headerArrayList) {
                                    if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                        projectModelsTemp.add(projectModel);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Any other level needs all three headers to match: mandal, then
                        // panchayat, then tank under dyn_wsname1.
                        for (ProjectModel projectModel : projectModels) {
                            int mandalIndex = -1;
                            int i = 0;
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    mandalIndex = i;
                                    break;
                                }
                                i++;
                            }
                            if (mandalIndex != -1) {
                                int panchayatIndex = -1;
                                i = 0;
                                for (Header header : projectModel.headerArrayList) {
                                    if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                        panchayatIndex = i;
                                        break;
                                    }
                                    i++;
                                }
                                if (panchayatIndex != -1) {
                                    for (Header header : projectModel.headerArrayList) {
                                        if (header.wsname.equals(dyn_wsname1) && header.value.equals(tank)) {
                                            projectModelsTemp.add(projectModel);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Copies the survivors back into the same list object and empties the scratch
                    // buffer for the next load.
                    projectModels.clear();
                    projectModels.addAll(projectModelsTemp);
                    projectModelsTemp.clear();
                } else if (priORsec == 2) {
                    if (searchDropdown.equals(dyn_wsname3)) {
                        for (ProjectModel projectModel : backupProjectModels) {
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    backupProjectModelsTemp.add(projectModel);
                                    break;
                                }
                            }
                        }
                    } else if (searchDropdown.equals(dyn_wsname2)) {
                        for (ProjectModel projectModel : backupProjectModels) {
                            int mandalIndex = -1;
                            int i = 0;
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    mandalIndex = i;
                                    break;
                                }
                                i++;
                            }
                            if (mandalIndex != -1) {
                                for (Header header : projectModel.headerArrayList) {
                                    if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                        backupProjectModelsTemp.add(projectModel);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        for (ProjectModel projectModel : backupProjectModels) {
                            int mandalIndex = -1;
                            int i = 0;
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                    mandalIndex = i;
                                    break;
                                }
                                i++;
                            }
                            if (mandalIndex != -1) {
                                int panchayatIndex = -1;
                                i = 0;
                                for (Header header : projectModel.headerArrayList) {
                                    if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                        panchayatIndex = i;
                                        break;
                                    }
                                    i++;
                                }
                                if (panchayatIndex != -1) {
                                    for (Header header : projectModel.headerArrayList) {
                                        if (header.wsname.equals(dyn_wsname1) && header.value.equals(tank)) {
                                            backupProjectModelsTemp.add(projectModel);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    backupProjectModels.clear();
                    backupProjectModels.addAll(backupProjectModelsTemp);
                    backupProjectModelsTemp.clear();
                }

            } else {
                // Position 1 only exists when both lists have items, and it always shows the
                // secondary list.
                if (searchDropdown.equals(dyn_wsname3)) {
                    for (ProjectModel projectModel : backupProjectModels) {
                        for (Header header : projectModel.headerArrayList) {
                            if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                backupProjectModelsTemp.add(projectModel);
                                break;
                            }
                        }
                    }
                } else if (searchDropdown.equals(dyn_wsname2)) {
                    for (ProjectModel projectModel : backupProjectModels) {
                        int mandalIndex = -1;
                        int i = 0;
                        for (Header header : projectModel.headerArrayList) {
                            if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                mandalIndex = i;
                                break;
                            }
                            i++;
                        }
                        if (mandalIndex != -1) {
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                    backupProjectModelsTemp.add(projectModel);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    for (ProjectModel projectModel : backupProjectModels) {
                        int mandalIndex = -1;
                        int i = 0;
                        for (Header header : projectModel.headerArrayList) {
                            if (header.wsname.equals(dyn_wsname3) && header.value.equals(mandal)) {
                                mandalIndex = i;
                                break;
                            }
                            i++;
                        }
                        if (mandalIndex != -1) {
                            int panchayatIndex = -1;
                            i = 0;
                            for (Header header : projectModel.headerArrayList) {
                                if (header.wsname.equals(dyn_wsname2) && header.value.equals(panchayat)) {
                                    panchayatIndex = i;
                                    break;
                                }
                                i++;
                            }
                            if (panchayatIndex != -1) {
                                for (Header header : projectModel.headerArrayList) {
                                    if (header.wsname.equals(dyn_wsname1) && header.value.equals(tank)) {
                                        backupProjectModelsTemp.add(projectModel);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                backupProjectModels.clear();
                backupProjectModels.addAll(backupProjectModelsTemp);
                backupProjectModelsTemp.clear();
            }
        }
        String primaryTitle = "Primary";
        String secondaryTitle;
        // If the primary name cannot be read, both titles fall back to "Primary" and "Secondary".
        // If only the secondary read fails, the configured primary name is kept.
        try {
            primaryTitle = configurableModel.content.tabs.primary.name;
            secondaryTitle = configurableModel.content.tabs.secondary.name;
        } catch (Exception e) {
            e.printStackTrace();
            secondaryTitle = "Secondary";
        }
        // The selection and tab count are captured before removeAllTabs, which resets both, so the
        // rebuild can restore the user's tab.
        int lastSelectedPosition = tabLayout.getSelectedTabPosition();
        int lastTabCount = tabLayout.getTabCount();
        tabLayout.removeAllTabs();

        if (projectModels != null && backupProjectModels != null) {
            // Both lists empty hides the tabs, but isStopProgressDialog is not set here, so the
            // dialog stays unless a broadcast set it.
            if (projectModels.size() == 0 && backupProjectModels.size() == 0) {
                tabLayout.setVisibility(View.GONE);
            } else {
                isStopProgressDialog = true;
                findViewById(R.id.activity_main_txt_no_packages).setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                // The sort branches mirror the criteria branches in updateComponents, so GPS modes
                // get the location that was requested there.
                if (configurableModel.content.sortCriteria.equalsIgnoreCase("GPS")) {
                    sortBasedOnGps(location);
                } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("PRIORITY")) {
                    sortBasedOnPriority();
                } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("GPS,PRIORITY")) {
                    sortBasedOnGPSAndPriority(location);
                } else if (configurableModel.content.sortCriteria.equalsIgnoreCase("PRIORITY,GPS")) {
                    sortBasedOnPriorityAndGPS(location);
                } else {
                    sortAlphabetically();
                }
            }
            // Tabs are added unselected, then the earlier position is restored. If nothing was
            // selected (-1) or the tab count shrank, tab 0 is used instead. Example: two tabs
            // before with position 1 selected gives position 1 again. Selecting runs the listener,
            // which sets priORsec to 3.
            if (projectModels.size() > 0 && backupProjectModels.size() > 0) {
                isStopProgressDialog = true;
                tabLayout.addTab(tabLayout.newTab().setText(primaryTitle), false);
                tabLayout.addTab(tabLayout.newTab().setText(secondaryTitle), false);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new PrimaryFragment()).commitAllowingStateLoss();
                TabLayout.Tab tab;
                if (lastSelectedPosition == -1 || tabLayout.getTabCount() < lastTabCount) {
                    tab = tabLayout.getTabAt(0);
                } else {
                    tab = tabLayout.getTabAt(lastSelectedPosition);
                }
                if (tab != null)
                    tab.select();
            } else if (projectModels != null && projectModels.size() > 0) {
                isStopProgressDialog = true;
                // Adding the first tab without the flag selects it, which runs the listener and
                // sets priORsec to 1; the select() call that follows is a reselect.
                tabLayout.addTab(tabLayout.newTab().setText(primaryTitle));
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new PrimaryFragment()).commitAllowingStateLoss();
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) tab.select();
            } else if (backupProjectModels != null && backupProjectModels.size() > 0) {
                isStopProgressDialog = true;
                // Added unselected and then selected, so the listener runs and sets priORsec to 2.
                tabLayout.addTab(tabLayout.newTab().setText(secondaryTitle), false);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new SecondaryFragment()).commitAllowingStateLoss();
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) tab.select();
            }
        }
        // Both lists can only be empty here when a sync_pp_details broadcast forced the flag. The
        // two replaces leave the secondary fragment in the container, and the no-packages text is
        // shown.
        if (isStopProgressDialog) {
            Utils.dismissProgressDialog(progressDialog);
            isStopProgressDialog = false;
            if (projectModels != null && backupProjectModels != null && projectModels.size() == 0 && backupProjectModels.size() == 0) {
                try {
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new PrimaryFragment()).commitAllowingStateLoss();
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, new SecondaryFragment()).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tabLayout.setVisibility(View.GONE);
                findViewById(R.id.activity_main_txt_no_packages).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each sort sets mode, and location where used, only on element 0 before Collections.sort,
     * which uses ProjectModel's natural order. Modes: 0 from priority, 1 GPS, 2 GPS and priority,
     * 3 priority and GPS, 4 here. An empty list is left as is.
     */
    private void sortAlphabetically() {
        if (projectModels.size() > 0) {
            projectModels.get(0).setSortMode(4);
            Collections.sort(projectModels);
        }
        if (backupProjectModels.size() > 0) {
            backupProjectModels.get(0).setSortMode(4);
            Collections.sort(backupProjectModels);
        }
    }

    private void sortBasedOnGps(Location currentLocation) {
        // Without a fix, both lists keep database order, and only a log line is written.
        if (currentLocation != null) {
            if (projectModels.size() > 0) {
                projectModels.get(0).setLocation(currentLocation);
                projectModels.get(0).setSortMode(1);
                Collections.sort(projectModels);
            }
            if (backupProjectModels.size() > 0) {
                backupProjectModels.get(0).setLocation(currentLocation);
                backupProjectModels.get(0).setSortMode(1);
                Collections.sort(backupProjectModels);
            }
        } else {
            Utils.displayLog(this, "current location is null");
        }
    }

    private void sortBasedOnPriority() {
        if (projectModels.size() > 0) {
            projectModels.get(0).setSortMode(0);
            Collections.sort(projectModels);
        }
        if (backupProjectModels.size() > 0) {
            backupProjectModels.get(0).setSortMode(0);
            Collections.sort(backupProjectModels);
        }
    }

    private void sortBasedOnGPSAndPriority(Location currentLocation) {
        // Without a fix, this falls back to a priority-only sort rather than database order.
        if (currentLocation == null) {
            Utils.displayLog(this, "current location is null");
            sortBasedOnPriority();
        } else {
            if (projectModels.size() > 0) {
                projectModels.get(0).setLocation(currentLocation);
                projectModels.get(0).setSortMode(2);
                Collections.sort(projectModels);
            }
            if (backupProjectModels.size() > 0) {
                backupProjectModels.get(0).setLocation(currentLocation);
                backupProjectModels.get(0).setSortMode(2);
                Collections.sort(backupProjectModels);
            }
        }
    }

    private void sortBasedOnPriorityAndGPS(Location currentLocation) {
        // Falls back to priority order when there is no fix, like the GPS-then-priority sort.
        if (currentLocation == null) {
            Utils.displayLog(this, "current location is null");
            sortBasedOnPriority();
        } else {
            if (projectModels.size() > 0) {
                projectModels.get(0).setLocation(currentLocation);
                projectModels.get(0).setSortMode(3);
                Collections.sort(projectModels);
            }
            if (backupProjectModels.size() > 0) {
                backupProjectModels.get(0).setLocation(currentLocation);
                backupProjectModels.get(0).setSortMode(3);
                Collections.sort(backupProjectModels);
            }
        }
    }

    /**
     * Returns the field itself, so callers see the order and filtering of the latest load.
     */
    public ArrayList<ProjectModel> getBackupProjectModels() {
        return backupProjectModels;
    }

    public ArrayList<ProjectModel> getProjectModels() {
        return projectModels;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(handleSyncReceiver);
        // locationUtil is always set by the load that runs during onCreate.
        locationUtil.stopLocationUpdates();
        super.onDestroy();
    }

    public class SyncCompleteBroadcastReceiver extends BroadcastReceiver {

        /**
         * submit_details reloads and stops the spinner. pp_details forces the dialog away even
         * with empty lists. sync_started starts the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.action.main.sync_submit_details")) {
                updateComponents();
                stopRefreshAnimation();
            } else if (intent.getAction().equals("com.action.main.sync_pp_details")) {
                isStopProgressDialog = true;
                updateComponents();
            } else if (intent.getAction().equals("com.action.main.andhra_app_sync_started")) {
                startRefreshAnimation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // 1221: search screen asked to reset all filters
            if (resultCode == Constants.LOCATIONSEARCH_CODE_ALL) {
                projectModels.clear();
                backupProjectModels.clear();
                coming_from_location_search = false;
                updateComponents();
            } else {
                // No extras leaves the previous filter state in place, and the reload below
                // reapplies it.
                if (data != null) {
                    if (data.getExtras() != null) {

                        Bundle extras = data.getExtras();
                        searchDropdown = extras.getString("dropdown");
                        // Each deeper level also reads the outer values, because the filter checks
                        // mandal, then panchayat, then tank.
                        if (searchDropdown.equals(dyn_wsname3)) {          // mandal
                            mandal = extras.getString(dyn_wsname3);
                        } else if (searchDropdown.equals(dyn_wsname2)) {  // panchayat
                            mandal = extras.getString(dyn_wsname3);
                            panchayat = extras.getString(dyn_wsname2);
                        } else {                                          // tank
                            mandal = extras.getString(dyn_wsname3);
                            panchayat = extras.getString(dyn_wsname2);
                            tank = extras.getString(dyn_wsname1);
                        }
                        // A missing extra reads as false, which turns the filter off for the next
                        // load.
                        coming_from_location_search = extras.getBoolean("coming_from_location_search");
                        hasSearchFilter = true;
                    }
                }
                // Reloads in every case other than the reset code, even when no data came back.
                updateComponents();
            }
        } else if (requestCode == LocationUtil.REQUEST_CHECK_SETTINGS) {
            // Result of the location settings request
            if (resultCode == RESULT_OK) {
                // The location settings dialog was accepted, so updates can start; any other
                // result is reported to LocationUtil as not enabled.
                locationUtil.enableLocationAndRequestLocationUpdates();
            } else {
                locationUtil.locationNotEnabled();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Permission results that arrive before fragments resume are held here and replayed in
     * onResumeFragments; a later result overwrites an earlier queued one.
     */
    private boolean mFragmentsResumed;
    private int[] mQueuedPermissionGrantResults = null;
    private int mQueuedPermissionRequestCode = 0;
    private String[] mQueuedPermissions = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Results go to PermissionUtils together with the current LocationUtil, so a granted
        // location permission can resume the pending location request.
        if (mFragmentsResumed) {
            PermissionUtils.handlePermissionResult(MainActivity.this, locationUtil, requestCode, permissions, grantResults);
        } else {
            this.mQueuedPermissionGrantResults = grantResults;
            this.mQueuedPermissionRequestCode = requestCode;
            this.mQueuedPermissions = permissions;
        }

    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mFragmentsResumed = true;
        // Replays the held result once, then clears it so it is not handled again.
        if (mQueuedPermissionGrantResults != null) {
            PermissionUtils.handlePermissionResult(MainActivity.this, locationUtil, mQueuedPermissionRequestCode, mQueuedPermissions, mQueuedPermissionGrantResults);
            mQueuedPermissionGrantResults = null;
        }
    }

    /**
     * Elapsed time is now minus the stored sync time, in milliseconds. A missing or unparsable
     * value leaves 0, which gives "0s". The label uses the largest unit that fits, and the next
     * refresh is set to one step of that unit.
     */
    private String getLastSyncInfo() {
        long lastSyncTime = 0L;
        long delayMillis = 1000L;
        try {
            lastSyncTime = System.currentTimeMillis() - Long.parseLong(dbHelper.getLastSyncTime());
        } catch (Exception ignore) {
        }
        long seconds = lastSyncTime / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        long months = days / 30;
        long years = months / 12;
        String syncInfo;
        // Example: 5,400,000 ms gives 5,400 s, 90 m and 1 h, so the label is "1h" and the next
        // refresh comes in one hour.
        if (seconds < 60) {
            syncInfo = seconds + "s";
            delayMillis = 1000L;
        } else if (minutes < 60) {
            syncInfo = minutes + "m";
            delayMillis = 60 * 1000L;
        } else if (hours < 24) {
            syncInfo = hours + "h";
            delayMillis = 60 * 60 * 1000L;
        } else if (days < 30) {
            syncInfo = days + "d";
            delayMillis = 24 * 60 * 60 * 1000L;
        } else {
            if (months < 12) {
                syncInfo = months + "mo";
                // For months and years the next refresh is 1,999,999,999 ms, about 23 days, which
                // stays within int range.
                delayMillis = 2 * 1000000000L - 1;
            } else {
                syncInfo = years + "y";
                delayMillis = 2 * 1000000000L - 1;
            }
        }
        // Every call posts a new callback, so several can be pending; stopRepeatingTask removes
        // them all.
        syncInfoUpdateHandler.postDelayed(updateSyncInfoRunnable, delayMillis);
        return syncInfo;
    }

    /**
     * Each run calls updateSyncInfo, which calls getLastSyncInfo and posts this runnable again,
     * forming the loop.
     */
    private Runnable updateSyncInfoRunnable = new Runnable() {

        @Override
        public void run() {
            updateSyncInfo();
        }
    };

    private void startRepeatingTask() {
        // Runs synchronously on the UI thread, so the label updates before the first delay starts.
        updateSyncInfoRunnable.run();
    }

    private void stopRepeatingTask() {
        // Removes every pending post of the runnable, ending the loop until the next onPostResume.
        syncInfoUpdateHandler.removeCallbacks(updateSyncInfoRunnable);
    }

}
