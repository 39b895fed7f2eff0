package com.velveto.projects.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.velveto.projects.R;
import com.velveto.projects.configurablemodel.Loganissue;
import com.velveto.projects.util.DialogListener;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.ReportABugWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BaseActivity} subclass.
 * This activity is to allow user to send the bug to the developer
 * This allows the user to specify bug details
 */
public class ReportABugActivity extends BaseActivity implements View.OnClickListener, ReportABugWebService.ReportAIssueListener {

    /**
     * This variables refers to the issue list taken from the
     * configurable model
     */
    private List<Loganissue> loganissues;

    /**
     * This variable refers to the list of issues to select the particular
     * issue name from the list
     */
    private Spinner issueSpinner;

    /**
     * This variable refers to bug description
     */
    private EditText edtBugDescription;

    /**
     * This method is trigger when activity is called. In this method
     * local variables are initialized, component initialization takes
     * place
     *
     * @param savedInstanceState this parameter receives the instance state of activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting up ContentView of the particular activity
        setContentView(R.layout.activity_report_a_bug);

        // Initializing component present on the activity
        initializeComponents();
    }

    /**
     * This method initialize all the view component required for the
     * report a bug activity
     */
    private void initializeComponents() {
        // Updating Action Bar of the Activity
        updateActionBar();

        // Getting the issue types from the configurable model
        loganissues = configurableModel.content.loganissue;
        List<String> issueNames = new ArrayList<>();
        for (Loganissue loganissue : loganissues)
            issueNames.add(loganissue.getType());

        // Creating Array Adapter for the spinner
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, issueNames); // passing array 'of type name' in constructor of ArrayAdapter with default spinner layout.

        // getting and setting adapter for spinner
        issueSpinner = findViewById(R.id.activity_report_a_bug_spinner_issues);
        edtBugDescription = findViewById(R.id.activity_report_a_bug_edt_description);
        issueSpinner.setAdapter(arrayAdapter);

        // setting on click listener to submit button
        findViewById(R.id.activity_report_a_bug_btn_submit).setOnClickListener(this);

        /* setting analytic tracker */
        Utils.setAnalyticTracker(this, "Report Bug");
    }

    /**
     * This is overriding base activity method for to override the lifecycle
     * callbacks events
     *
     * @param item this parameter specifies the id of the current menu item
     * @return this method returns the item id of current option menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If condition to check for the current option menu
        // item in the action bar who's option has been selected
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // returning item id of the current option menu item
        // who's option has been selected
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is used to deal with onClick event of various component
     * present on the interface
     *
     * @param v this parameter refers to the view present in the application
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_report_a_bug_btn_submit) {

            String strBugDesc = edtBugDescription.getText().toString().trim();
            if (TextUtils.isEmpty(Utils.checkNullability(strBugDesc))) {
                Utils.displayAlertDialog(this, getString(R.string.app_name),
                        getString(R.string.bug_description_not_entered), getString(R.string.ok),
                        false, "", null);
            } else {

                String id = loganissues.get(issueSpinner.getSelectedItemPosition()).getId();
                new ReportABugWebService(this, id, strBugDesc, this);
            }
        }
    }

    @Override
    public void reportedSuccessful(String issue) {
        Utils.displayAlertDialog(ReportABugActivity.this, getString(R.string.app_name)
                , getString(R.string.report_a_bug_submitted, issue), getString(R.string.ok),
                false, "", new DialogListener() {
                    @Override
                    public void handleOk() {
                        ReportABugActivity.this.finish();
                    }

                    @Override
                    public void handleCancel() {

                    }
                });
    }

    @Override
    public void reportedUnSuccessful() {
        Utils.displayAlertDialog(ReportABugActivity.this, getString(R.string.app_name)
                , getString(R.string.report_a_bug_not_submitted), getString(R.string.ok),
                false, "", null);
    }
}
