/*
 * Lists the issues of a Details object passed in by the caller, handing the resolution flags and
 * extra issue names from the intent on to ExistingIssuesAdapter. Mark complete returns the
 * possibly edited Details as RESULT_OK under the same extra key it arrived with, while cancel and
 * the up button just finish. Edited issues come back through onActivityResult and replace the
 * entry at their position in both the model and the adapter. Details is carried across recreation
 * in the saved-state bundle.
 */
package com.velveto.projects.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velveto.projects.R;
import com.velveto.projects.adapter.ExistingIssuesAdapter;
import com.velveto.projects.fonts.RobotoButton;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.projectmodel.Issue;
import com.velveto.projects.util.Utils;

import java.util.ArrayList;

public class ExistingIssueActivity extends BaseActivity implements ExistingIssuesAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * Only results returned with this request code update the list in onActivityResult.
     */
    public static final int REQUEST_CODE_EDIT_EXISTING_ISSUE_DETAIL_ACTIVITY = 111;

    /**
     * KEY_INTENT_ISSUE and KEY_INTENT_POSITION are the keys used to read the edited issue and its
     * list index from a returned intent.
     */
    public static final String KEY_INTENT_ISSUE = "issue";
    public static final String KEY_INTENT_ISSUE_NAME = "issueName";
    public static final String KEY_INTENT_POSITION = "position";

    private ExistingIssuesAdapter existingIssuesAdapter;
    /**
     * The working copy: it is filled from the intent or saved state in initializeComponent,
     * changed in onActivityResult, and returned on mark complete.
     */
    private Details details = null;


    private ArrayList<String> newIssuesNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_issue);
        // On first creation the intent supplies the data. On recreation, setup waits for
        // onRestoreInstanceState, which runs after onCreate with the saved bundle, so the views
        // are set up exactly once in either case.
        if (savedInstanceState == null) {
            initializeComponent(null);
        }
    }

    private void initializeComponent(Bundle savedInstanceState) {
        updateActionBar();
        if (savedInstanceState != null) {
            details = savedInstanceState.getParcelable("details");
        } else {
            details = getIntent().getParcelableExtra("detailModel-issueList-existing");
        }

        // May be null if the caller left it out; it is passed to the adapter as it is.
        newIssuesNames = getIntent().getStringArrayListExtra("newIssuesFromDynamicField");

        boolean isDescResolution = getIntent().getBooleanExtra("isDescResolution",false);
        boolean isImgResolution = getIntent().getBooleanExtra("isPicResolution",false);

        String nameOfIssuesField = getIntent().getStringExtra("nameOfIssuesField");
        // The label is replaced only when the caller supplies a field name; otherwise the layout
        // text stays.
        if (nameOfIssuesField != null) {
            RobotoButton lblExistingIssue = findViewById(R.id.activity_existing_issue_lbl_existing_issue);
            lblExistingIssue.setText(nameOfIssuesField);
        }

        findViewById(R.id.activity_existing_issue_btn_cancel).setOnClickListener(this);
        findViewById(R.id.activity_existing_issue_btn_mark_complete).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.activity_existing_issue_recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With no issues list, no adapter is attached, so the list shows nothing and
        // existingIssuesAdapter stays null.
        if (details.issues != null) {
            existingIssuesAdapter = new ExistingIssuesAdapter(ExistingIssueActivity.this, details,newIssuesNames,
                    isDescResolution, isImgResolution);
            recyclerView.setAdapter(existingIssuesAdapter);
            existingIssuesAdapter.setOnItemClickListener(this);
        }
        Utils.setAnalyticTracker(ExistingIssueActivity.this, "Existing Issues List");
    }

    @Override
    public void onItemClick(int position, View view, Details details) {

    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current Details, including edits applied in onActivityResult, so they survive
        // recreation.
        outState.putParcelable("details", details);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initializeComponent(savedInstanceState);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_existing_issue_btn_cancel:
                finish();
                break;

            case R.id.activity_existing_issue_btn_mark_complete:
                Intent markCompletedIntent = new Intent();
                // Uses the same key as the incoming extra, so the caller reads the result back
                // under the key it sent.
                markCompletedIntent.putExtra("detailModel-issueList-existing", details);
                setResult(RESULT_OK, markCompletedIntent);
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT_EXISTING_ISSUE_DETAIL_ACTIVITY) {
                Issue issue = data.getParcelableExtra(KEY_INTENT_ISSUE);
                // A missing position defaults to -1, and then the update is skipped, as it is for
                // a null issue. For example, position 2 replaces the third issue in both places.
                int position = data.getIntExtra(KEY_INTENT_POSITION, -1);

                if (position != -1 && issue != null) {
                    details.issues.set(position, issue);
                    existingIssuesAdapter.updateItem(position, issue);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
