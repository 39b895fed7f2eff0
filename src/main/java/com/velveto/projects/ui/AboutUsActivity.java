/*
 * Shows the about description and version from configurableModel as HTML, and closes on the close
 * button or the home arrow.
 */
package com.velveto.projects.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velveto.projects.R;
import com.velveto.projects.util.Utils;

/**
 * Shows the about text and version from configurableModel.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initializeComponents();
    }

    private void initializeComponents() {
        // Must run before the fields below are read, because it loads configurableModel.
        updateActionBar();
        TextView txtDescription = findViewById(R.id.activity_about_us_txt_description);
        TextView txtVersion = findViewById(R.id.activity_about_us_txt_version);
        // Html.fromHtml renders any markup the configured description contains.
        txtDescription.setText(Html.fromHtml(configurableModel.content.about.desc));
        txtVersion.setText(Html.fromHtml("<b>Version : </b>" + configurableModel.content.about.ver));
        findViewById(R.id.activity_about_us_btn_close).setOnClickListener(this);

        // Reports this screen to analytics under the name About Us.
        Utils.setAnalyticTracker(AboutUsActivity.this, "About Us");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The home case still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Only the close button is registered with this listener.
        if (view.getId() == R.id.activity_about_us_btn_close) {
            finish();
        }
    }
}
