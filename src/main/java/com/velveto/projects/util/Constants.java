/*
 * Holds the preference file name, preference keys, field-type names, labels and numeric codes that
 * other classes read as static fields. The splash screen opens PREF_USER as its preferences file
 * and, inside it, reads the token key and fills the two JSON keys from raw resources when the
 * dynamic-field key is absent. Most fields are final; APP_URL_VISIBILITY and PREF_USER_IS_LOGIN
 * are not, so any code can reassign them for the rest of the process.
 */
package com.velveto.projects.util;

public class Constants {
    /**
     * Name of the private preferences file; the splash screen opens it with MODE_PRIVATE both to
     * store the seeded JSON and to read the token.
     */
    public static final String PREF_USER = "pref_user";
    public static final String PREF_USER_PROJECT_TYPE = "project_type";
    /**
     * Not final and without an initializer, so it starts as false and holds whatever value was
     * last assigned anywhere in the process.
     */
    public static boolean APP_URL_VISIBILITY;
    /**
     * Unlike the other keys this one is not final, so a reassignment would change the key that
     * every later read and write uses.
     */
    public static String PREF_USER_IS_LOGIN = "pref_user_is_login";

    public static final String PREF_USER_DYNAMIC_LAST_SYNC_TIME =
            "pref_user_dynamic_last_sync_time";
    public static final String PREF_USER_CONFIGURABLE_LAST_SYNC_TIME =
            "pref_user_configurable_last_sync_time";
    public static final String PREF_USER_MOBILE_NUMBER = "mobile_number";


    public static final String PREF_USER_PPDETAILS_LAST_SYNC_TIME =
            "pref_user_ppdetails_last_sync_time";

    /**
     * The splash screen loads both raw JSON resources only while this key is absent, and it stores
     * this key and PREF_USER_CONFIGURABLE_DATA_JSON in the same commit.
     */
    public static final String PREF_USER_DYNAMIC_FIELD_JSON = "pref_user_dynamic_field_json";

    public static final String PREF_USER_CONFIGURABLE_DATA_JSON =
            "pref_user_configurable_data_json";

    public static final String MITANK = "MI Tank";

    public static final String PREF_USER_DYNAMIC_CONFIGURABLE_ENABLE_DISABLE =
            "pref_user_dynamic_configurable_enable_disable";

    public static final String FIELD_TYPE_STRING = "string";
    public static final String FIELD_TYPE_INTEGER = "integer";
    public static final String FIELD_TYPE_DATE = "date";
    public static final String FIELD_TYPE_IMAGE = "image";
    public static final String FIELD_TYPE_GPS = "gps";
    public static final String FIELD_TYPE_CURRENCY = "currency";
    public static final String FIELD_TYPE_ISSUES = "issues";
    public static final String FIELD_TYPE_DOUBLE = "double";
    public static final String FIELD_STATE_DELETED = "DELETED";
    public static final String IS_MORE_DATA = "isMoreData";
    public static final String DYNAMICFIELD = "dynfields";
    public static final String APPCONFIG = "appconfig";
    public static final String DROPDOWN = "dropdown";
    public static final String BATCH_NO = "batchno";
    public static final String COMING_FROM_LOCATION_SEARCH = "coming_from_location_search";
    public static final Long LOC_UPDATE_WAIT_TIME = 60000L;
    public static final String MANDAL = "Mandal";
    public static final String PANCHAYAT = "Panchayat";


    /**
     * An empty or missing value under this key sends the splash screen to LoginActivity; any other
     * value opens MainActivity.
     */
    public static final String PREF_USER_TOKEN = "token";
    public static final String DEMOAPPURL = "https://www.google.com";
    public static final String CURRENT_STORAGE = "mit_cs";
    public static final String ALL_SELECTED = "all";
    public static final String TRANSPLANTATION_ACREAGE = "mit_ta";

    public static final int LOCATIONSEARCH_CODE = 2112;
    public static final int LOCATIONSEARCH_CODE_ALL = 1221;

    public static final int LOC_NOT_FOUND = -1;
    public static final int LOC_FOUND = 1;
    public static final String KEY_PASSWORD = "YOUR_KEY_PASSWORD";

    public static final String PREF_USER_APP_URL = "pref_user_app_url";
    public static final String PROJECT_NAME = "Project: ";
    public static final String PROJECT_TYPE = "Project Type: ";
    public static final String PREF_USER_PROJECT_NAME = "project_name";

    public static final String PROGRAM_NAME = "Program: ";
    public static final String PACKAGE_NAME = "Package: ";

    public static final String PROJECT_TYPE1 = "IRRIGATIONTYPE_1";
    public static final String PROJECT_TYPE2 = "TRANSMISSION";
    public static final String PROJECT_TYPE3 = "SUBSTATION";
    public static final String PROJECT_TYPE4 = "Minor Irrigation Tank";
}
