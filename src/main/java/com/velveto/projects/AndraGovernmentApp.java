package com.velveto.projects;

import android.app.Application;

import com.velveto.projects.db.DBHelper;

/**
 * Opens the DBHelper singleton once for the process and initialises the analytics trackers.
 * Every screen, service and web service reaches the database through getDatabaseHelper().
 */
public class AndraGovernmentApp extends Application {

    private DBHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Every DBHelper method uses the database that only openDatabase() sets.
        dbHelper = DBHelper.getInstance(this);
        dbHelper.openDatabase();
        AnalyticsTrackers.initialize(this);
    }

    public DBHelper getDatabaseHelper() {
        return dbHelper;
    }
}
