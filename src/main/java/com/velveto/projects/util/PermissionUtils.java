package com.velveto.projects.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.velveto.projects.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helpers that request runtime permissions, show a rationale or settings dialog, and react to
 * permission callbacks by the request codes below.
 */
public class PermissionUtils {

    /**
     * handlePermissionResult switches on these same values, so each code must stay distinct.
     */
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 101;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 102;
    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 103;

    /**
     * Requests the given permission.
     * If a rationale should be shown (e.g. the permission has been denied previously), a dialog
     * will prompt the user to grant the permission, otherwise it is requested directly.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode,
                                         String permission, boolean finishActivity, boolean dismissOnPause,
                                         String message) {
        // True only after an earlier denial without "Do not ask again"; the dialog then asks for
        // the permission only when OK is pressed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            RationaleDialog.newInstance(requestCode, finishActivity, dismissOnPause, permission,
                    message)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }

    }

    /**
     * Looks up one permission in the parallel arrays of a permission callback; only the first
     * match counts. Returns false when it is absent, including a cancelled request with empty
     * arrays.
     */
    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                // grantResults[i] belongs to grantPermissions[i]; the arrays must have equal
                // length.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Dispatches a permission callback by request code; unknown codes do nothing. locationUtil is
     * used only for the location code.
     */
    public static void handlePermissionResult(final AppCompatActivity activity, final LocationUtil locationUtil, int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionUtils.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (!isPermissionGranted(permissions, grantResults, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If no rationale should be shown, the user has checked 'Do not ask again'.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        // Permission denied with checking "Do not ask again".
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,activity.getString(R.string.err_storage_permission_permanently_denied), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                break;

            case CAMERA_PERMISSION_REQUEST_CODE:
                if (!isPermissionGranted(permissions, grantResults, Manifest.permission.CAMERA)) {
                    // If no rationale should be shown, the user has checked 'Do not ask again'.
                    if (!(ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA))) {
                        // Permission denied with checking "Do not ask again".
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,activity.getString(R.string.err_camera_permission_permanently_denied), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                break;

            case ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE:
                if (isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Runs on a new Timer thread, not the caller's thread; a delay of 0 starts it
                    // at once, and the timer ends its thread after this one task.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            locationUtil.handlePermissionAndStartLocation();
                            timer.cancel();
                        }
                    }, 0);
                } else {
                    // Permission was denied or request was cancelled
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // A rationale may still be shown, so location is only reported as
                        // unavailable, again off the caller's thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                locationUtil.locationNotEnabled();
                                timer.cancel();
                            }
                        }, 0);
                    } else {
                        // Permission denied with checking "Do not ask again".
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Permanent denial: both the location callback and the toast run
                                // on the main thread.
                                locationUtil.locationNotEnabled();

                                Toast.makeText(activity,activity.getString(R.string.err_location_permission_permanently_denied), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
                break;
        }
    }

    // Refreshes permissions.
    public static boolean refreshPermissions(AppCompatActivity activity, boolean requestAnyMissingPermissions) {
        // Reads the current grant state without prompting the user.
        boolean isStorageGranted = (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        boolean isCameraGranted = (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        boolean isLocationGranted = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        // Each missing permission gets its own request and code, but only the first missing one is
        // asked for: a request started while another is pending is cancelled with empty results.
        // The next refresh asks for the next one. None finishes the activity, and each rationale
        // dialog closes when the host pauses.
        if (requestAnyMissingPermissions) {
            if (!isStorageGranted)
                PermissionUtils.requestPermission(activity,
                        PermissionUtils.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, false, true,
                        activity.getString(R.string.msg_storage_permission_rationale_dialog));
            else if (!isCameraGranted)
                PermissionUtils.requestPermission(activity,
                        PermissionUtils.CAMERA_PERMISSION_REQUEST_CODE,
                        Manifest.permission.CAMERA, false, true,
                        activity.getString(R.string.msg_camera_permission_rationale_dialog));
            else if (!isLocationGranted)
                PermissionUtils.requestPermission(activity,
                        PermissionUtils.ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE,
                        Manifest.permission.ACCESS_FINE_LOCATION, false, true,
                        activity.getString(R.string.msg_location_permission_rationale_dialog));
        }

        // Location is requested above but not counted; true only when storage and camera are both
        // granted.
        return isStorageGranted && isCameraGranted;

    }

    /**
     * Dialog to prompt users to grant a permission.
     */
    public static class RationaleDialog extends DialogFragment {

        /**
         * Bundle keys that newInstance writes and onCreateDialog reads, so each pair must match.
         * Arguments survive re-creation of the fragment, unlike constructor fields.
         */
        private static final String ARGUMENT_PERMISSION_REQUEST_CODE = "requestCode";

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        private static final String ARGUMENT_DISMISS_ON_PAUSE = "dismissOnPause";

        private static final String ARGUMENT_PERMISSION = "permission";

        private static final String ARGUMENT_RATIONALE_MESSAGE = "rationaleMessage";

        /**
         * Finish the Activity?
         */
        private boolean mFinishActivity = false;

        /**
         * Dismiss dialog onPause?
         */
        private boolean dismissOnPause = false;

        /**
         * Creates a new instance of a dialog prompting the user with a rationale to grant a
         * permission.
         *
         * @param finishActivity when set true, the hosting Activity will finish when the dialog
         *                       is dismissed.
         * @param rationale      message to display for the permission
         */
        public static RationaleDialog newInstance(int requestCode, boolean finishActivity,
                                                  boolean dismissOnPause,
                                                  String permission, String rationale) {
            Bundle arguments = new Bundle();
            arguments.putInt(ARGUMENT_PERMISSION_REQUEST_CODE, requestCode);
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            arguments.putBoolean(ARGUMENT_DISMISS_ON_PAUSE, dismissOnPause);
            arguments.putString(ARGUMENT_PERMISSION, permission);
            arguments.putString(ARGUMENT_RATIONALE_MESSAGE, rationale);
            RationaleDialog dialog = new RationaleDialog();
            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Bundle arguments = getArguments();
            // getArguments() is set only by newInstance, so the dialog must be built through it.
            final int requestCode = arguments.getInt(ARGUMENT_PERMISSION_REQUEST_CODE);
            mFinishActivity = arguments.getBoolean(ARGUMENT_FINISH_ACTIVITY);
            dismissOnPause = getArguments().getBoolean(ARGUMENT_DISMISS_ON_PAUSE);
            final String permission = arguments.getString(ARGUMENT_PERMISSION);
            String message = arguments.getString(ARGUMENT_RATIONALE_MESSAGE);

            // Not cancelable, so it closes only through OK, Cancel or a dismissal on pause.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK clears the finish flag so the dismissal that follows keeps the
                            // activity open. Cancel keeps the flag, so with finishActivity true,
                            // Cancel finishes the activity.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission},
                                    requestCode);
                            mFinishActivity = false;
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
        }

        @Override
        public void onPause() {
            super.onPause();
            // With dismissOnPause the dialog closes whenever the fragment pauses, and onDismiss
            // then runs with the flag as it stands.
            if (dismissOnPause) {
                dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Every dismissal path finishes the host activity while the flag is still set.
            if (mFinishActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * Dialog telling users a permission was denied, offering to open the app settings.
     */
    public static class PermissionDeniedDialog extends DialogFragment {

        private static final String ARGUMENT_FINISH_ACTIVITY = "finish";

        private static final String ARGUMENT_DISMISS_ON_PAUSE = "dismissOnPause";

        private static final String ARGUMENT_MESSAGE = "message";
        /**
         * Finish the Activity?
         */
        private boolean mFinishActivity = false;

        /**
         * Dismiss dialog onPause?
         */
        private boolean dismissOnPause = false;

        /**
         * Creates a new instance of a dialog telling the user a permission was denied.
         *
         * @param finishActivity when set true, the hosting Activity will finish when the dialog
         *                       is dismissed.
         * @param message          message to display
         */
        public static PermissionDeniedDialog newInstance(boolean finishActivity,
                                                         boolean dismissOnPause, String message) {
            Bundle arguments = new Bundle();
            arguments.putBoolean(ARGUMENT_FINISH_ACTIVITY, finishActivity);
            arguments.putBoolean(ARGUMENT_DISMISS_ON_PAUSE, dismissOnPause);
            arguments.putString(ARGUMENT_MESSAGE, message);

            PermissionDeniedDialog dialog = new PermissionDeniedDialog();
            dialog.setArguments(arguments);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Read from the arguments so the values survive re-creation of the fragment.
            mFinishActivity = getArguments().getBoolean(ARGUMENT_FINISH_ACTIVITY);
            dismissOnPause = getArguments().getBoolean(ARGUMENT_DISMISS_ON_PAUSE);
            String message = getArguments().getString(ARGUMENT_MESSAGE);

            // Unlike RationaleDialog this one stays cancelable, so back or an outside touch also
            // dismisses it and may finish the activity.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleared before leaving for settings, so the dismissal caused by this
                            // click leaves the host activity open.
                            mFinishActivity = false;

                            // Opens this app's system details page through a "package:" URI of its
                            // own package name, where the user can grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (dismissOnPause) {
                dismiss();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mFinishActivity) {
                getActivity().finish();
            }
        }
    }
}
