/*
 * Collects static helpers: alert and progress dialogs, info logging, reading a ConfigurableModel
 * from JSON in preferences, image paths under the app's external pictures folder, screen-view
 * analytics and day suffixes. The image helpers share one layout: an image is named by a UUID plus
 * .png, and its thumbnail has the same name in a .Thumbnail subfolder.
 */
package com.velveto.projects.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.velveto.projects.AnalyticsTrackers;
import com.velveto.projects.R;
import com.velveto.projects.configurablemodel.ConfigurableModel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.File;

public class Utils {

    /**
     * Gates all displayLog overloads, which log at info level tagged with the caller's simple
     * class name or the given tag. Because it is a compile-time constant, setting it false skips
     * every log call.
     */
    public static final boolean isLogEnabled = true;

    /**
     * The dialog is non-cancelable, so only its buttons close it. The title, the message and each
     * button are added only when their text is non-empty, and the cancel button also needs
     * showCancelButton. A null listener makes the buttons just close the dialog.
     */
    public static void displayAlertDialog(Context context, String dialogTitle,
                                          String dialogMessage, String okButtonText, boolean showCancelButton,
                                          String cancelButtonText, final DialogListener dialogListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setCancelable(false);

        if (!TextUtils.isEmpty(dialogTitle))
            builder.setTitle(Html.fromHtml("<font color='#0091EA'>" + dialogTitle + "</font>"));

        if (!TextUtils.isEmpty(dialogMessage)) builder.setMessage(dialogMessage);
        if (!TextUtils.isEmpty(okButtonText))
            builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogListener != null) dialogListener.handleOk();
                }
            });

        if (showCancelButton && !TextUtils.isEmpty(cancelButtonText))
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dialogListener != null) dialogListener.handleCancel();
                }
            });

        builder.show();
    }

    public static void dismissProgressDialog(ProgressDialog progressDialog) {

        // Only dismiss the ProgressDialog while its Activity is still alive.
        if (progressDialog != null && progressDialog.isShowing()) {
            Activity activity = null;
            // Unwraps the dialog's context to reach the Activity behind it. The cast throws
            // ClassCastException if the context is not a ContextWrapper.
            Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                activity = (Activity) context;
                // isDestroyed exists only from API 17, so older versions check isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                } else {
                    if (!activity.isFinishing()) progressDialog.dismiss();
                }
            } else {
                progressDialog.dismiss();
            }
        }
    }

    public static void displayLog(Activity activity, String message) {
        if (isLogEnabled) Log.i(activity.getClass().getSimpleName(), message);
    }

    public static void displayLog(Fragment fragment, String message) {
        if (isLogEnabled) Log.i(fragment.getClass().getSimpleName(), message);
    }

    public static void displayLog(Class cls, String message) {
        if (isLogEnabled) Log.i(cls.getSimpleName(), message);
    }

    public static void displayLog(String classSimpleName, String message) {
        if (isLogEnabled) Log.i(classSimpleName, message);
    }

    public static ConfigurableModel getConfigurableModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        String configurableJsonFile = preferences.getString("pref_user_configurable_data_json", "");
        Gson gson = new Gson();
        Log.e("Sync Json ", configurableJsonFile);
        // An empty stored string makes Gson return null, so callers get null until the JSON has
        // been saved.
        return gson.fromJson(configurableJsonFile, ConfigurableModel.class);
    }

    public static String getAppImagesDirectoryName(Context context) {
        // mkdir creates only the last folder level and does nothing if that folder exists. The
        // path is rebuilt for the return value and ends in a slash, so a file name can be
        // appended.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/.Field Office Images/").mkdir();
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/.Field Office Images/";
    }

    public static String getAppImagesThumbDirectoryName(Context context) {
        // Because mkdir makes only one level, the .Thumbnail folder is created only if the images
        // folder already exists, for example after getAppImagesDirectoryName has run.
        new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/.Field Office Images/.Thumbnail/").mkdir();
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/.Field Office Images/.Thumbnail/";
    }

    public static File getFileFromUUID(String uuid, Context context) {
        return new File(getAppImagesDirectoryName(context) + uuid + ".png");
    }

    public static File getThumbnailFileFromUUID(String uuid, Context context) {
        return new File(getAppImagesThumbDirectoryName(context) + uuid + ".png");
    }

    public static Uri getUriOfThumbnailFileFromOriginalFileUri(Uri fileUri, Context context) {
        // Maps an original image Uri to its thumbnail by keeping the name before the extension:
        // .../abc.jpg gives .Thumbnail/abc.png.
        return Uri.fromFile(new File(getAppImagesThumbDirectoryName(context) + getUUIDFromCapturedFile(fileUri) + ".png"));
    }

    public static Uri getUriOfThumbnailFileFromUuId(String uuid, Context context) {
        return Uri.fromFile(getThumbnailFileFromUUID(uuid, context));
    }

    public static String getUUIDFromCapturedFile(Uri fileUri) {
        File file = new File(fileUri.getPath());
        String fileNameWithExtension = file.getName();
        // Cuts at the last dot, so a.b.png gives a.b. A name with no dot makes lastIndexOf return
        // -1, and substring then throws.
        return fileNameWithExtension.substring(0, fileNameWithExtension.lastIndexOf("."));
    }

    public static String checkNullability(String value) {
        // Treats null and the literal text null in any letter case as missing and returns an empty
        // string. Any other value, including an empty one, comes back unchanged.
        return !(value == null || value.equalsIgnoreCase("null")) ? value : "";
    }

    public static void setAnalyticTracker(Context context, String className) {
        Tracker tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        SharedPreferences preferences = context.getSharedPreferences("pref_user", Context.MODE_PRIVATE);
        // With no stored number, the client id becomes the empty string.
        String phoneNumber = preferences.getString("mobile_number", "");

        tracker.setClientId(phoneNumber);// set googleAnalytics fields
        tracker.setScreenName(className);// Set screen name.
        tracker.send(new HitBuilders.ScreenViewBuilder().build()); // Send a screen view.
    }

    /**
     * Returns the English ordinal suffix for a day of the month. Every day not listed, including
     * 11, 12 and 13, keeps the default th, so 12 gives 12th and 22 gives 22nd.
     */
    public static String getSuffix(int day) {
        String suffix = "th";
        switch (day) {
            case 1:
            case 31:
                suffix = "st";
                break;
            case 2:
                suffix = "nd";
                break;

            case 21:
                suffix = "st";
                break;

            case 3:
            case 23:
                suffix = "rd";
                break;

            case 22:
                suffix = "nd";
                break;
        }

        return suffix;
    }
}
