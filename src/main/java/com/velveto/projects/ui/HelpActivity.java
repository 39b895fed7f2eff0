/*
 * Shows help text, phone, email and user manual from the configurable model. The close button and
 * the action-bar up control both finish the screen.
 */
package com.velveto.projects.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initializeComponents();
    }

    private void initializeComponents() {
        // Must run first, because it loads configurableModel, which the setText calls below read.
        updateActionBar();
        TextView txtDescription = findViewById(R.id.activity_help_txt_description);
        TextView txtPhone = findViewById(R.id.activity_help_txt_phone);
        TextView txtEmail = findViewById(R.id.activity_help_txt_email);
        TextView txtUserManual = findViewById(R.id.activity_help_user_manual);
        // Each value is appended after a bold HTML label, so the model text is parsed as HTML too.
        // The user manual is rendered as HTML with no label.
        txtDescription.setText(Html.fromHtml("<b>Description : </b>" + configurableModel.content.help.desc));
        txtPhone.setText(Html.fromHtml("<b>Phone : </b>" + configurableModel.content.help.phone));
        txtEmail.setText(Html.fromHtml("<b>Email : </b>" + configurableModel.content.help.email));
        txtUserManual.setText((Html.fromHtml(configurableModel.content.help.userManual)));
        findViewById(R.id.activity_help_btn_close).setOnClickListener(this);

        Utils.setAnalyticTracker(HelpActivity.this,"Help");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Up finishes the activity but still passes the item to the superclass for its default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_help_btn_close) {
            finish();
        }
    }
}
