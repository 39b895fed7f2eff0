/*
 * Sets up the support action bar from the configurable model that Utils returns, and keeps that
 * model in a public field that subclasses read after calling updateActionBar.
 */
package com.velveto.projects.ui;

import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.velveto.projects.configurablemodel.ConfigurableModel;
import com.velveto.projects.util.Utils;

public class BaseActivity extends AppCompatActivity {


    public ConfigurableModel configurableModel;

    /**
     * Update the ActionBar
     */
    public void updateActionBar() {
        // The no-argument form always shows the back/up control.
        updateActionBar(true);
    }

    public void updateActionBar(boolean doHaveBackButton) {
        // The model is fetched again on every call, so a subclass must call updateActionBar before
        // it reads configurableModel.
        configurableModel = Utils.getConfigurableModel(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(doHaveBackButton);
            actionBar.setDisplayShowHomeEnabled(doHaveBackButton);
            actionBar.setTitle(configurableModel.content.proj.title);
            // An empty or null subtitle leaves the action bar's current subtitle unchanged.
            if (!TextUtils.isEmpty(configurableModel.content.proj.subtitle)) {
                actionBar.setSubtitle(configurableModel.content.proj.subtitle);
            }
        }
    }
}
