/*
 * Keeps the app's offline data in one local SQLite database through a single shared
 * SQLiteOpenHelper. It stores user logins, downloaded project records, locally submitted forms,
 * images queued for upload, images of existing issues still to download, and one global last-sync
 * timestamp. Callers get the instance from getInstance and must call openDatabase before any data
 * method, because all of those methods read and write through the db field that openDatabase sets.
 * Pending work is tracked with text flags, where "1" means still to sync or download and "0" means
 * done; the sync code reads the pending rows and then calls the update methods to flip those
 * flags. Project and submission rows are keyed by ppid together with mobile number, and user rows
 * by mobile number alone.
 */
package com.velveto.projects.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.model.SubmitDetailsModel;
import com.velveto.projects.model.UserTableModel;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.util.Constants;
import com.velveto.projects.util.Utils;
import com.google.gson.Gson;
import com.scottyab.aescrypt.AESCrypt;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each data method runs directly on the shared connection, with no transaction of its own, so a
 * multi-row method such as addProjects commits row by row.
 */
public class DBHelper extends SQLiteOpenHelper
{
    /**
     * Used only by validateCredential to open the "pref_user" SharedPreferences; when the helper
     * comes from getInstance, this is the application context.
     */
    private Context context;
    /**
     * Null until openDatabase runs, so any data method called earlier fails with a
     * NullPointerException.
     */
    private SQLiteDatabase db;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DB_Andhra_Government.sqlite";
    /**
     * Created lazily by getInstance; later calls return this same object and ignore the context
     * they are passed.
     */
    private static DBHelper mInstance = null;

    private static final String TABLE_USERS = "userTable";
    private static final String TABLE_PP_DETAIL = "projectDetailTable";
    private static final String TABLE_SUBMIT_DETAIL = "submitDetailTable";
    private static final String TABLE_IMAGE_UPLOAD = "imageUploadTable";
    private static final String TABLE_EXISTING_ISSUES_IMAGES = "extistingIssueImageTable";
    private static final String TABLE_SYNC_INFO = "lastSyncInfoTable";

    private static final String KEY_ID = "id";
    private static final String KEY_PPID = "ppid";
    private static final String KEY_PACKAGE_ID = "packageId";
    private static final String KEY_PROJECT_ID = "projectId";
    private static final String KEY_MOBILE = "mobileNo";
    /**
     * Holds the same column name as KEY_JSON, so both constants refer to the single "json" column.
     */
    private static final String KEY_JSON_details = "json";
    private static final String KEY_JSON_header = "header";
    private static final String KEY_JSON = "json";
    private static final String KEY_TIME_STAMP = "timeStamp";
    private static final String KEY_JSON_SYNC = "jsonSync";
    private static final String KEY_IMAGE_SYNC = "imageSync";
    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_PROJECT_NAME = "projectName";
    private static final String KEY_STATE = "state";
    private static final String KEY_FORM_ID = "formId";
    private static final String KEY_IS_PRIMARY_OR_SECONDARY = "isPrimary";
    private static final String KEY_IS_PROJECT_OR_PACKAGE = "isProject";
    private static final String KEY_LAST_SYNC_TIME = "lastSyncTime";
    private static final String KEY_PATH_IMAGE = "pathImage";
    private static final String KEY_UUID_IMAGE = "uuidImage";
    private static final String KEY_USID_TOKEN = "usidToken";
    private static final String KEY_IS_SYNC_IMAGE = "isSync";
    private static final String KEY_SUBMIT_LOCAL_ID = "submitLocalId";
    private static final String KEY_IS_EXISTING_ISSUE_IMAGE = "isExistingIssueImage";
    private static final String KEY_IS_IMAGE_DOWNLOADED = "isImageDownloaded";
    private static final String KEY_SYNC_TIME_MILLIS = "lastSyncTimeInMillis";

    public DBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Only the first call's context is used to build the helper; after that, the argument only has
     * to be non-null enough to be ignored.
     */
    public static DBHelper getInstance(Context context)
    {
        // The application context is used so that no Activity context is leaked.
        if (mInstance == null)
        {
            mInstance = new DBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Must run before any other data method. It may create the database file and trigger onCreate
     * or onUpgrade, so it can block on disk I/O.
     */
    public void openDatabase()
    {
        this.db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // isLogin defaults to 1, and isUserLogin treats only the value 0 as a logged-in user, so a
        // new row counts as logged out unless addOrUpdateUser supplies 0.
        String CREATE_USERS_TABLE = "CREATE TABLE IF NOT EXISTS '" + TABLE_USERS + "' ('" + KEY_ID + "' INTEGER PRIMARY KEY  NOT NULL,'" + KEY_MOBILE + "' TEXT,'password' TEXT,'usidToken' TEXT,isLogin INTEGER DEFAULT 1,'ppDetailsLastSyncTime' TEXT,'submitDataLastSyncTime' TEXT)";
        db.execSQL(CREATE_USERS_TABLE);

        String CREATE_PROJECT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PP_DETAIL + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PPID + " TEXT," + KEY_PACKAGE_ID + " TEXT," + KEY_PROJECT_ID + " TEXT," + KEY_MOBILE + " TEXT," + KEY_PACKAGE_NAME + " TEXT," + KEY_PROJECT_NAME + " TEXT," + KEY_STATE + " TEXT," + KEY_PRIORITY + " TEXT," + KEY_IS_PRIMARY_OR_SECONDARY + " INTEGER," + KEY_IS_PROJECT_OR_PACKAGE + " INTEGER," + KEY_JSON + " TEXT," + KEY_JSON_header + " TEXT," + KEY_LAST_SYNC_TIME + " TEXT," + KEY_FORM_ID + " TEXT" + ")";
        db.execSQL(CREATE_PROJECT_TABLE);

        String CREATE_SUBMIT_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SUBMIT_DETAIL + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PPID + " TEXT," + KEY_PACKAGE_ID + " TEXT," + KEY_PROJECT_ID + " TEXT," + KEY_MOBILE + " TEXT," + KEY_JSON + " TEXT," + KEY_TIME_STAMP + " TEXT," + KEY_JSON_SYNC + " TEXT," + KEY_IMAGE_SYNC + " TEXT" + ")";
        db.execSQL(CREATE_SUBMIT_DETAIL_TABLE);

        String CREATE_IMAGE_UPLOAD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE_UPLOAD + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PACKAGE_ID + " TEXT," + KEY_PROJECT_ID + " TEXT," + KEY_MOBILE + " TEXT," + KEY_USID_TOKEN + " TEXT," + KEY_UUID_IMAGE + " TEXT," + KEY_SUBMIT_LOCAL_ID + " TEXT," + KEY_IS_SYNC_IMAGE + " INTEGER," + KEY_IS_EXISTING_ISSUE_IMAGE + " INTEGER" + ")";
        db.execSQL(CREATE_IMAGE_UPLOAD_TABLE);

        String CREATE_EXISTING_ISSUE_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_EXISTING_ISSUES_IMAGES + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_PPID + " TEXT," + KEY_PACKAGE_ID + " TEXT," + KEY_PROJECT_ID + " TEXT," + KEY_MOBILE + " TEXT," + KEY_UUID_IMAGE + " TEXT," + KEY_IS_IMAGE_DOWNLOADED + " INTEGER" + ")";
        db.execSQL(CREATE_EXISTING_ISSUE_IMAGE_TABLE);


        // Holds the single global sync timestamp as epoch milliseconds stored as text, not one
        // value per user or project.
        String CREATE_SYNC_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SYNC_INFO + "(id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SYNC_TIME_MILLIS + " TEXT" + ")";
        db.execSQL(CREATE_SYNC_INFO_TABLE);

        // Seeds the one row that getLastSyncTime reads and updateLastSyncTime rewrites; without
        // it, updateLastSyncTime would find no row and return false.
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SYNC_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
        db.insert(TABLE_SYNC_INFO, null, contentValues);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only the users and project tables are dropped; onCreate then recreates them, while its
        // IF NOT EXISTS clauses leave the other tables and their rows untouched.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PP_DETAIL);
        // Create tables again
        onCreate(db);
    }

    /**
     * Upserts a user keyed by mobile number: if a row with that number exists, all its stored
     * fields are overwritten, otherwise a new row is inserted and SQLite assigns the id.
     */
    public void addOrUpdateUser(UserTableModel model)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_MOBILE, model.mobileNo);
        contentValues.put(KEY_USID_TOKEN, model.usidToken);
        contentValues.put("password", model.password);
        contentValues.put("isLogin", model.isLogin);
        contentValues.put("ppDetailsLastSyncTime", model.ppDetailsLastSyncTime);
        contentValues.put("submitDataLastSyncTime", model.submitDataLastSyncTime);
        // Checking first and then writing is two separate statements, so two calls for the same
        // new number made at once could both insert.
        if (isUserAlreadyExits(model.mobileNo))
        {
            db.update(TABLE_USERS, contentValues, KEY_MOBILE + "=?", new String[]{model.mobileNo});
        }
        else
        {
            db.insert(TABLE_USERS, null, contentValues);
        }
    }

    /**
     * isLogin arrives as text but lands in an INTEGER column, where SQLite's type affinity stores
     * numeric text such as "0" as the integer 0. Nothing happens for an unknown number.
     */
    public void updateUserIsLogin(String mobileNo, String isLogin)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isLogin", isLogin);
        if (isUserAlreadyExits(mobileNo))
        {
            db.update(TABLE_USERS, contentValues, KEY_MOBILE + "=?", new String[]{mobileNo});
        }
    }

    /**
     * Returns false both when no row matches and when the query throws, because the exception is
     * only printed.
     */
    private boolean isUserAlreadyExits(String mobileNo)
    {
        boolean isUserExists = false;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_USERS, new String[]{KEY_MOBILE}, KEY_MOBILE + "=?", new String[]{mobileNo}, null, null, null);
            isUserExists = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return isUserExists;
    }

    /**
     * Builds the model from the first matching row and returns null when no row matches; the
     * cursor is closed on both paths.
     */
    public UserTableModel getUserTableModel(String mobileNo)
    {
        UserTableModel userTableModel;
        Cursor cursor = db.query(TABLE_USERS, null, KEY_MOBILE + "=?", new String[]{String.valueOf(mobileNo)}, null, null, null, null);
        if (cursor != null)
        {
            if (!cursor.moveToFirst())
            {
                cursor.close();
                return null;
            }

            userTableModel = new UserTableModel(cursor.getInt(cursor.getColumnIndex(KEY_ID)), cursor.getString(cursor.getColumnIndex(KEY_MOBILE)), cursor.getString(cursor.getColumnIndex("password")), cursor.getString(cursor.getColumnIndex(KEY_USID_TOKEN)), cursor.getInt(cursor.getColumnIndex("isLogin")), cursor.getString(cursor.getColumnIndex("ppDetailsLastSyncTime")), cursor.getString(cursor.getColumnIndex("submitDataLastSyncTime")));

            cursor.close();
            return userTableModel;
        }
        return null;
    }

    /**
     * Returns the password column exactly as stored, which validateCredential treats as
     * AES-encrypted text, or null when the number is unknown.
     */
    public String getEncryptedPassword(String mobileNo)
    {
        Cursor cursor = db.query(TABLE_USERS, null, KEY_MOBILE + "=?", new String[]{String.valueOf(mobileNo)}, null, null, null, null);
        if (cursor != null)
        {
            String encryptedPassword = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("password")) : null;
            cursor.close();
            return encryptedPassword;
        }
        return null;
    }

    public void putPPDetailsLastSyncTime(String mobileNo, String lastSyncTime)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ppDetailsLastSyncTime", lastSyncTime);
        if (isUserAlreadyExits(mobileNo))
        {
            db.update(TABLE_USERS, contentValues, KEY_MOBILE + "=?", new String[]{mobileNo});
        }
    }

    /**
     * Returns null when no user row matches, or the stored column value (which can itself be null)
     * when one does. There is no catch, so query errors propagate after the finally block closes
     * the cursor.
     */
    public String getPPDetailsLastSyncTime(String mobileNo)
    {
        Cursor cursor = null;
        String ppDetailsLastSyncTime = "";
        try
        {
            cursor = db.query(TABLE_USERS, new String[]{"ppDetailsLastSyncTime"}, KEY_MOBILE + "=?", new String[]{mobileNo}, null, null, null, null);
            if (cursor == null)
            {
                return null;
            }
            // The early return still runs the finally block, so the cursor is closed on this path
            // too.
            if (!cursor.moveToFirst())
            {
                return null;
            }
            ppDetailsLastSyncTime = cursor.getString(cursor.getColumnIndex("ppDetailsLastSyncTime"));
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return ppDetailsLastSyncTime;
    }

    /**
     * Mirrors getPPDetailsLastSyncTime for the submitDataLastSyncTime column, with the same null
     * results and cursor handling.
     */
    public String getSubmitDetailsLastSyncTime(String mobileNo)
    {
        Cursor cursor = null;
        String submitDataLastSyncTime = "";
        try
        {
            cursor = db.query(TABLE_USERS, new String[]{"submitDataLastSyncTime"}, KEY_MOBILE + "=?", new String[]{mobileNo}, null, null, null, null);
            if (cursor == null)
            {
                return null;
            }
            if (!cursor.moveToFirst())
            {
                return null;
            }
            submitDataLastSyncTime = cursor.getString(cursor.getColumnIndex("submitDataLastSyncTime"));
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return submitDataLastSyncTime;
    }

    /**
     * Looks up the user by mobile number, decrypts the stored password, and on a match saves the
     * mobile number and token to preferences. Every failure, including a decryption error, ends in
     * false, because the catch block swallows it even though the method declares Exception.
     */
    public boolean validateCredential(String userName, String password) throws Exception
    {
        boolean isValidate = false;
        Cursor cursor = null;

        try
        {
            cursor = db.query(TABLE_USERS, null, KEY_MOBILE + "=?", new String[]{userName}, null, null, null, null);
            if (cursor == null)
            {
                return false;
            }
            if (!cursor.moveToFirst())
            {
                Utils.displayLog(DBHelper.class, "invalid User");
                return false;
            }
            String mobileNo = cursor.getString(cursor.getColumnIndex(KEY_MOBILE));
            String encryptPass = cursor.getString(cursor.getColumnIndex("password"));
            String usIdToken = cursor.getString(cursor.getColumnIndex("usidToken"));
            // AESCrypt.decrypt uses the shared app key from Constants; if the stored text was not
            // produced with that key, it throws and the catch block turns this into a false
            // result.
            String decryptPass = AESCrypt.decrypt(Constants.KEY_PASSWORD, encryptPass);
            // TextUtils.equals is null-safe, so a null password from the caller fails the check
            // instead of throwing.
            if (TextUtils.equals(mobileNo, userName) && TextUtils.equals(password, decryptPass))
            {
                // Stores the session for other screens: mobile_number and token are written only
                // after a successful match, so a failed login leaves any earlier values in place.
                SharedPreferences pref = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("mobile_number", mobileNo);
                editor.putString("token", usIdToken);
                // commit writes synchronously, so the preferences are on disk before this method
                // returns true.
                editor.commit();
                isValidate = true;
                Utils.displayLog(DBHelper.class, "valid User");
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            // Reached when decryption or a column read fails; isValidate is still false at this
            // point, so the method returns false.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return isValidate;
    }

    /**
     * Scans every user row and returns true as soon as any row has isLogin equal to 0. For
     * example, rows with values 1 and 0 give true, while an empty table or all-1 rows give false.
     */
    public boolean isUserLogin()
    {
        boolean isUserLogin = false;
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_USERS, null);
        if (cursor == null)
        {
            return false;
        }
        if (cursor.moveToFirst())
        {
            do
            {
                int isLogin = cursor.getInt(cursor.getColumnIndex("isLogin"));
                // Closes the cursor before the early return because this method has no finally
                // block.
                if (isLogin == 0)
                {
                    isUserLogin = true;
                    cursor.close();
                    return isUserLogin;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return isUserLogin;
    }

    /**
     * Applies a server batch row by row, keyed by ppid plus mobile number. A "DELETED" state
     * removes the row, an existing row is overwritten, and otherwise a new row is inserted.
     * lastSyncTime is never written here, so updates keep the old value and inserts start with
     * null until addLastSyncTime runs.
     */
    public void addProjects(ArrayList<ProjectModel> projectModels)
    {
        for (int i = 0; i < projectModels.size(); i++)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_PPID, projectModels.get(i).ppId);
            contentValues.put(KEY_PACKAGE_ID, projectModels.get(i).packageId);
            contentValues.put(KEY_PROJECT_ID, projectModels.get(i).projectId);
            contentValues.put(KEY_MOBILE, projectModels.get(i).mobileNo);
            contentValues.put(KEY_PACKAGE_NAME, projectModels.get(i).packageName);
            contentValues.put(KEY_PROJECT_NAME, projectModels.get(i).projectName);

            contentValues.put(KEY_STATE, projectModels.get(i).projectState);
            contentValues.put(KEY_PRIORITY, projectModels.get(i).projectPriority);
            contentValues.put(KEY_IS_PRIMARY_OR_SECONDARY, projectModels.get(i).isPrimary);
            contentValues.put(KEY_IS_PROJECT_OR_PACKAGE, projectModels.get(i).isProject);
            contentValues.put(KEY_JSON, projectModels.get(i).jsonDetails);
            contentValues.put(KEY_JSON_header, projectModels.get(i).jsonHeader);
            contentValues.put(KEY_FORM_ID, projectModels.get(i).formId);

            // TextUtils.equals is exact and case-sensitive, so only the literal "DELETED" removes
            // a row; a deleted entry that was never stored simply deletes nothing.
            if (TextUtils.equals(projectModels.get(i).projectState, "DELETED"))
            {
                db.delete(TABLE_PP_DETAIL, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{projectModels.get(i).ppId, projectModels.get(i).mobileNo});
            }
            else if (isProjectAlreadyExits(projectModels.get(i).ppId, projectModels.get(i).mobileNo))
            {
                // Overwrites all listed columns, including json and header, with the server's
                // values, which replaces any local edit stored through updatePPTable.
                db.update(TABLE_PP_DETAIL, contentValues, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{projectModels.get(i).ppId, projectModels.get(i).mobileNo});
            }
            else
            {
                db.insert(TABLE_PP_DETAIL, null, contentValues);
            }
        }
    }

    /**
     * Replaces only the details JSON of the project row for this ppid and mobile number; no row
     * changes if the pair is unknown.
     */
    public void updatePPTable(String json, String ppid, String mobileNo)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_JSON, json);
        db.update(TABLE_PP_DETAIL, contentValues, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{ppid, mobileNo});
    }

    /**
     * True if at least one row matches the ppid and mobile pair; false on no match or on a query
     * error.
     */
    private boolean isProjectAlreadyExits(String ppid, String mobileNo)
    {
        boolean isProjectExists = false;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_PP_DETAIL, null, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{ppid, mobileNo}, null, null, null);
            if (cursor == null)
            {
                return false;
            }
            isProjectExists = cursor.moveToFirst();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return isProjectExists;
    }

    /**
     * Returns the projects of one user filtered by the isPrimary flag, with each row's details and
     * header JSON parsed into objects. It returns an empty list, never null, when nothing matches.
     */
    public ArrayList<ProjectModel> getAllProjects(String mobileNo, String isPrimaryOrSecondary)
    {
        Gson gson = new Gson();
        ArrayList<ProjectModel> projectModels = new ArrayList<>();

        // isPrimaryOrSecondary is passed as text against an INTEGER column; SQLite's column
        // affinity converts numeric text such as "1" to 1 before comparing, so the match still
        // works.
        Cursor cursor = db.query(TABLE_PP_DETAIL, null, KEY_MOBILE + "=? AND " + KEY_IS_PRIMARY_OR_SECONDARY + "=?", new String[]{mobileNo, isPrimaryOrSecondary}, null, null, null, null);
        if (cursor == null)
        {
            return new ArrayList<>();
        }
        if (cursor.moveToFirst())
        {
            do
            {
                ProjectModel projectModel = new ProjectModel(
                        cursor.getInt(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PPID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_MOBILE)),
                        cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_PROJECT_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_STATE)),
                        cursor.getString(cursor.getColumnIndex(KEY_PRIORITY)),
                        cursor.getInt(cursor.getColumnIndex(KEY_IS_PRIMARY_OR_SECONDARY)),
                        cursor.getInt(cursor.getColumnIndex(KEY_IS_PROJECT_OR_PACKAGE)),
                        cursor.getString(cursor.getColumnIndex(KEY_JSON)),
                        cursor.getString(cursor.getColumnIndex(KEY_JSON_header)),
                        cursor.getString(cursor.getColumnIndex(KEY_FORM_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_LAST_SYNC_TIME)));

                // Gson builds the Details object from the stored JSON text; a null column gives a
                // null details field.
                projectModel.details = gson.fromJson(projectModel.jsonDetails, Details.class);
                // The header column must hold a JSON array, because the parsed array is wrapped
                // straight into headerArrayList on the next line.
                Header[] header = gson.fromJson(projectModel.jsonHeader, Header[].class);
                projectModel.headerArrayList = new ArrayList<>(Arrays.asList(header));


                projectModels.add(projectModel);
            }
            while (cursor.moveToNext());

            cursor.close();
            return projectModels;
        }
        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Writes lastSyncTime on the project row selected by ppid and mobile number, the only method
     * that sets this column.
     */
    public void addLastSyncTime(String ppid, String packageId, String projectId, String mobileNo, String lastSyncTime)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_LAST_SYNC_TIME, lastSyncTime);
        db.update(TABLE_PP_DETAIL, contentValues, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{ppid, mobileNo});
    }

    /**
     * Always inserts a new submission row, unlike the SubmitDetailsModel overload, so calling it
     * twice for one ppid leaves two rows.
     */
    public void addSubmitDetailProject(String ppid, String packageId, String projectId, String mobileNo, String json, String timeStamp, String jsonSync, String imageSync)
    {

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PPID, ppid);
        contentValues.put(KEY_PACKAGE_ID, packageId);
        contentValues.put(KEY_PROJECT_ID, projectId);
        contentValues.put(KEY_MOBILE, mobileNo);
        contentValues.put(KEY_JSON, json);
        contentValues.put(KEY_TIME_STAMP, timeStamp);
        contentValues.put(KEY_JSON_SYNC, jsonSync);
        contentValues.put(KEY_IMAGE_SYNC, imageSync);

        db.insert(TABLE_SUBMIT_DETAIL, null, contentValues);
    }

    /**
     * Upserts the submission for a ppid and mobile pair, so each user keeps one row per project;
     * an update overwrites every column, including both sync flags.
     */
    public void addSubmitDetailProject(SubmitDetailsModel submitDetailsModel)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PPID, submitDetailsModel.ppid);
        contentValues.put(KEY_PACKAGE_ID, submitDetailsModel.packageId);
        contentValues.put(KEY_PROJECT_ID, submitDetailsModel.projectId);
        contentValues.put(KEY_MOBILE, submitDetailsModel.mobileNo);
        contentValues.put(KEY_JSON, submitDetailsModel.json);
        contentValues.put(KEY_TIME_STAMP, submitDetailsModel.timeStamp);
        contentValues.put(KEY_JSON_SYNC, submitDetailsModel.jsonSync);
        contentValues.put(KEY_IMAGE_SYNC, submitDetailsModel.imageSync);

        // When several rows already exist for the pair, for example from the insert-only overload,
        // the update rewrites all of them.
        if (isAlreadySubmitedProjectExits(submitDetailsModel.ppid, submitDetailsModel.mobileNo))
        {
            db.update(TABLE_SUBMIT_DETAIL, contentValues, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{submitDetailsModel.ppid, submitDetailsModel.mobileNo});
        }
        else
        {
            db.insert(TABLE_SUBMIT_DETAIL, null, contentValues);
        }
    }

    /**
     * Counts matching rows and returns false on no match or on a query error.
     */
    private boolean isAlreadySubmitedProjectExits(String ppid, String mobileNo)
    {
        boolean isSubmittedProjectExists = false;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_SUBMIT_DETAIL, new String[]{KEY_PPID, KEY_MOBILE}, KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{ppid, mobileNo}, null, null, null);
            isSubmittedProjectExists = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return isSubmittedProjectExists;
    }

    /**
     * Matches by the local autoincrement id, not by ppid, so the caller needs the id from a
     * SubmitDetailsModel read earlier.
     */
    public void putJsonObjectOfSubmitDetailsTable(String json, String id)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_JSON, json);
        db.update(TABLE_SUBMIT_DETAIL, contentValues, KEY_ID + "=?", new String[]{id});
        Utils.displayLog(getClass(), "UpdatedUUid");
    }

    /**
     * Collects the user's submissions whose jsonSync is "1", meaning not yet sent. If a row fails
     * to read, the exception is printed and the rows gathered so far are returned.
     */
    public ArrayList<SubmitDetailsModel> getJsonFromSubmitDetailsTable(String mobileNo)
    {
        ArrayList<SubmitDetailsModel> submitDetailArrayList = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            // Both filter values bind as text; jsonSync is a TEXT column, so only the exact string
            // "1" matches.
            cursor = db.query(TABLE_SUBMIT_DETAIL, null, KEY_JSON_SYNC + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", mobileNo}, null, null, null);
            if (cursor == null)
            {
                return new ArrayList<>();
            }
            if (cursor.moveToFirst())
            {
                do
                {
                    SubmitDetailsModel submitDetailsModel = new SubmitDetailsModel(cursor.getString(cursor.getColumnIndex(KEY_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_PPID)),
                            cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_PROJECT_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_MOBILE)),
                            cursor.getString(cursor.getColumnIndex(KEY_JSON)),
                            cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)),
                            cursor.getString(cursor.getColumnIndex(KEY_JSON_SYNC)),
                            cursor.getString(cursor.getColumnIndex(KEY_IMAGE_SYNC)));

                    submitDetailArrayList.add(submitDetailsModel);
                }
                while (cursor.moveToNext());

                // Returning inside try still runs the finally block, which closes the cursor on
                // this path.
                return submitDetailArrayList;
            }
            cursor.close();
            return new ArrayList<>();

        }
        catch (Exception e)
        {
            // Falls through to return the partly filled list rather than an empty one.
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return submitDetailArrayList;
    }

    /**
     * Returns the first pending submission (jsonSync "1") for this ppid and user, or null when
     * there is none or the query fails.
     */
    public SubmitDetailsModel getSubmitDetailsModel(String ppid, String mobileNo)
    {
        Cursor cursor = null;
        try
        {
            // A submission whose jsonSync is no longer "1" is invisible here, so once it is marked
            // sent this lookup returns null.
            cursor = db.query(TABLE_SUBMIT_DETAIL, null, KEY_JSON_SYNC + "=? AND " + KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", ppid, mobileNo}, null, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

        if (cursor == null)
        {
            return null;
        }
        try
        {
            if (cursor.moveToFirst())
            {
                return new SubmitDetailsModel(cursor.getString(cursor.getColumnIndex(KEY_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PPID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PACKAGE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_PROJECT_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_MOBILE)),
                        cursor.getString(cursor.getColumnIndex(KEY_JSON)),
                        cursor.getString(cursor.getColumnIndex(KEY_TIME_STAMP)),
                        cursor.getString(cursor.getColumnIndex(KEY_JSON_SYNC)),
                        cursor.getString(cursor.getColumnIndex(KEY_IMAGE_SYNC)));
            }
            cursor.close();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return null;
    }

    /**
     * Queues one image for upload. isSync "1" marks it pending, and submitId holds the local id of
     * its submission row so updateSubmitDetailTable can tell when that submission has no pending
     * images left.
     */
    public void addImageUpload(String projectId, String packageId, String mobileNo, String usidToken, String uuidImage, String isSync, String submitId, String isExistingIssueImage)
    {

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PROJECT_ID, projectId);
        contentValues.put(KEY_PACKAGE_ID, packageId);
        contentValues.put(KEY_MOBILE, mobileNo);
        contentValues.put(KEY_USID_TOKEN, usidToken);
        contentValues.put(KEY_UUID_IMAGE, uuidImage);
        contentValues.put(KEY_IS_SYNC_IMAGE, isSync);
        contentValues.put(KEY_SUBMIT_LOCAL_ID, submitId);
        contentValues.put(KEY_IS_EXISTING_ISSUE_IMAGE, isExistingIssueImage);
        db.insert(TABLE_IMAGE_UPLOAD, null, contentValues);
    }

    /**
     * Returns the uuidImage values of the images still pending (isSync "1") for one token; it
     * gives an empty list when none match, and a partial list if reading fails part way.
     */
    public ArrayList<String> getImageListWhichNotSynchronized(String usidToken)
    {
        ArrayList<String> pathImageList = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            // The filter is the token, not the mobile number, so images queued under an older
            // token only show up after updateUsIdOfImageUploadTable rewrites it.
            cursor = db.query(TABLE_IMAGE_UPLOAD, new String[]{KEY_UUID_IMAGE}, KEY_IS_SYNC_IMAGE + "=? AND " + KEY_USID_TOKEN + "=?", new String[]{"1", usidToken}, null, null, null, null);
            if (cursor == null)
            {
                return new ArrayList<>();
            }
            if (cursor.moveToFirst())
            {
                do
                {
                    pathImageList.add(cursor.getString(cursor.getColumnIndex(KEY_UUID_IMAGE)));
                }
                while (cursor.moveToNext());

                return pathImageList;
            }
            cursor.close();
            return new ArrayList<>();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return pathImageList;
    }

    /**
     * Returns the token of the first row with this image uuid, or an empty string when no row
     * matches or the query fails.
     */
    public String getUsIdTokenFromUUID(String uuidImage)
    {
        String usIdToken = "";
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_IMAGE_UPLOAD, new String[]{KEY_USID_TOKEN}, KEY_UUID_IMAGE + "=?", new String[]{uuidImage}, null, null, null, null);
            if (cursor == null)
            {
                return "";
            }
            if (cursor.moveToFirst())
            {
                usIdToken = cursor.getString(cursor.getColumnIndex(KEY_USID_TOKEN));
                return usIdToken;
            }
            cursor.close();
            return "";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return usIdToken;
    }

    /**
     * Marks every row with this uuid as uploaded by setting isSync to "0"; failures are ignored,
     * and the image then stays pending.
     */
    public void updateImageUploaded(String uuid)
    {
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_IS_SYNC_IMAGE, "0");
            db.update(TABLE_IMAGE_UPLOAD, contentValues, KEY_UUID_IMAGE + "=?", new String[]{uuid});
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Moves all of a user's pending images to the new token, so the next
     * getImageListWhichNotSynchronized call with that token returns them; images already uploaded
     * keep their old token.
     */
    public void updateUsIdOfImageUploadTable(String usIdToken, String mobileNo)
    {
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_USID_TOKEN, usIdToken);
            db.update(TABLE_IMAGE_UPLOAD, contentValues, KEY_IS_SYNC_IMAGE + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", mobileNo});
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Records an existing-issue image only once: the uuid check spans all users and projects, so a
     * repeat uuid is skipped and the existing row's flags are not changed.
     */
    public void addExistingIssueImages(String ppid, String packageId, String projectId, String mobileNo, String uuid, String isDownloadImage)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PPID, ppid);
        contentValues.put(KEY_PROJECT_ID, projectId);
        contentValues.put(KEY_PACKAGE_ID, packageId);
        contentValues.put(KEY_MOBILE, mobileNo);
        contentValues.put(KEY_UUID_IMAGE, uuid);
        contentValues.put(KEY_IS_IMAGE_DOWNLOADED, isDownloadImage);

        // Here isDownloadImage "1" marks the image as still to download, since
        // getExistingImageUUID selects that value and updateExistingImageUUID resets it to "0".
        if (!isAlreadyExitsImage(uuid))
        {
            db.insert(TABLE_EXISTING_ISSUES_IMAGES, null, contentValues);
        }
    }

    /**
     * True when any row already holds this uuid; false on no match or on a query error.
     */
    private boolean isAlreadyExitsImage(String uuid)
    {
        boolean isImageExists = false;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_EXISTING_ISSUES_IMAGES, new String[]{KEY_UUID_IMAGE}, KEY_UUID_IMAGE + "=? ", new String[]{uuid}, null, null, null);
            isImageExists = cursor.getCount() > 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return isImageExists;
    }

    /**
     * Marks an existing-issue image as downloaded by setting the flag to "0"; unknown uuids and
     * errors change nothing.
     */
    public void updateExistingImageUUID(String uuid)
    {
        try
        {
            if (isAlreadyExitsImage(uuid))
            {
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_IS_IMAGE_DOWNLOADED, "0");
                db.update(TABLE_EXISTING_ISSUES_IMAGES, contentValues, KEY_UUID_IMAGE + "=?", new String[]{uuid});
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Returns the uuids of one user's existing-issue images still flagged "1", meaning not yet
     * downloaded; empty when none, partial if reading fails.
     */
    public ArrayList<String> getExistingImageUUID(String mobileNo)
    {
        ArrayList<String> imageUUIDList = new ArrayList<>();

        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_EXISTING_ISSUES_IMAGES, new String[]{KEY_UUID_IMAGE}, KEY_IS_IMAGE_DOWNLOADED + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", mobileNo}, null, null, null, null);
            if (cursor == null)
            {
                return new ArrayList<>();
            }
            if (cursor.moveToFirst())
            {
                do
                {
                    imageUUIDList.add(cursor.getString(cursor.getColumnIndex(KEY_UUID_IMAGE)));
                }
                while (cursor.moveToNext());

                return imageUUIDList;
            }
            cursor.close();
            return new ArrayList<>();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return imageUUIDList;
    }

    /**
     * Counts the user's pending submissions (jsonSync "1"); any failure is swallowed and counts as
     * 0.
     */
    public int getUnSyncProjectCount(String mobileNo)
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_SUBMIT_DETAIL, null, KEY_JSON_SYNC + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", mobileNo}, null, null, null);
            if (cursor == null)
            {
                return 0;
            }
            if (cursor.moveToFirst())
            {
                // getCount gives the full size of the result set, not the position, so three
                // pending rows return 3.
                return cursor.getCount();
            }
            cursor.close();
            return 0;
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the global sync time as epoch milliseconds in text form, or "0" when the table is
     * empty or the query fails, which makes every stored time count as newer.
     */
    public String getLastSyncTime()
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_SYNC_INFO, null, null, null, null, null, null, null);

            if (cursor == null)
            {
                return "0";
            }
            if (cursor.moveToFirst())
            {
                // Reads only the first row; onCreate seeds exactly one row, and updateLastSyncTime
                // rewrites every row, so they all hold the same value.
                return cursor.getString(cursor.getColumnIndex(KEY_SYNC_TIME_MILLIS));
            }
            cursor.close();
            return "0";

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
        return "0";
    }

    /**
     * Stamps the current time on the sync row and reports whether any row changed; false means the
     * seed row is missing.
     */
    public boolean updateLastSyncTime()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SYNC_TIME_MILLIS, String.valueOf(System.currentTimeMillis()));
        // The null where clause applies the update to every row in the table.
        if (db.update(TABLE_SYNC_INFO, contentValues, null, null) > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Clears a submission's imageSync flag once none of its linked images is still pending. For
     * example, submission 5 with two queued images stays "1" after one upload (one pending left)
     * and becomes "0" after the second, when the count reaches zero.
     */
    public void updateSubmitDetailTable()
    {
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_SUBMIT_DETAIL, null, KEY_IMAGE_SYNC + "=?", new String[]{"1"}, null, null, null);
            if (cursor == null)
            {
                return;
            }
            if (cursor.moveToFirst())
            {
                // One ContentValues is reused for every matching row because the new value is the
                // same "0" each time.
                ContentValues contentValues = new ContentValues();
                contentValues.put(KEY_IMAGE_SYNC, "0");
                do
                {
                    String submitId = cursor.getString(cursor.getColumnIndex(KEY_ID));
                    // Links images to the submission through submitLocalId, which must equal the
                    // submission's local id as passed to addImageUpload.
                    Cursor imageCursor = db.query(TABLE_IMAGE_UPLOAD, null, KEY_IS_SYNC_IMAGE + "=? AND " + KEY_SUBMIT_LOCAL_ID + "=?", new String[]{"1", submitId}, null, null, null);
                    if (imageCursor != null)
                    {
                        // Mark the submission as image-synced once it has no pending images left
                        if (imageCursor.getCount() <= 0)
                        {
                            db.update(TABLE_SUBMIT_DETAIL, contentValues, KEY_ID + "=?", new String[]{submitId});
                        }
                        if (!imageCursor.isClosed())
                        {
                            imageCursor.close();
                        }
                    }
                }
                while (cursor.moveToNext());
            }
            // The explicit return still runs the finally block, which closes the outer cursor.
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns true when this ppid and user have a submission still flagged jsonSync "1", and false
     * when they have none or the query fails.
     */
    public boolean isSubmitDetailSync(String ppid, String mobileNo)
    {
        boolean isSynced = false;
        Cursor cursor = null;
        try
        {
            cursor = db.query(TABLE_SUBMIT_DETAIL, null, KEY_JSON_SYNC + "=? AND " + KEY_PPID + "=? AND " + KEY_MOBILE + "=?", new String[]{"1", ppid, mobileNo}, null, null, null);
            // A null cursor or zero rows both lead to false.
            if (cursor != null && cursor.getCount() > 0)
            {
                isSynced = true;
                return isSynced;
            }
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                try
                {
                    cursor.close();
                }
                catch (Exception e)
                {

                }
            }
        }
    }
}
