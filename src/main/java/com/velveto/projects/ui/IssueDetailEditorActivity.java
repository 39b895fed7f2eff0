/*
 * Edits one issue: a ProjectIssueModel arrives as the "issueModel" intent extra, and the screen
 * shows its description plus three image slots, each with a thumbnail and a label. One shared
 * preview, image description, delete button and retake button follow whichever slot is selected.
 * Tapping an empty slot (with permissions) builds an ImagePickerUtils for a new file, and
 * onActivityResult sends request code 11 to it. The picker reports back through
 * imageSelectionListener, which resizes the image, records its UUID and location in the model, and
 * updates the slot's views. Done returns the edited model as a RESULT_OK extra, and permission
 * results that arrive before fragments resume are queued and replayed in onResumeFragments.
 */
package com.velveto.projects.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.velveto.projects.ImageUtils.ImagePickerUtils;
import com.velveto.projects.ImageUtils.ImageSelectionListener;
import com.velveto.projects.ImageUtils.ImageUtil;
import com.velveto.projects.R;
import com.velveto.projects.fonts.RobotoEditText;
import com.velveto.projects.fonts.RobotoTextView;
import com.velveto.projects.model.ProjectIssueModel;
import com.velveto.projects.util.LocationUtil;
import com.velveto.projects.util.PermissionUtils;
import com.velveto.projects.util.UIUtils;
import com.velveto.projects.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Slot index 0..2 is shared by the model's issueImageUris, issueImageDescriptions, latitudes and
 * longitudes lists and by imageNameDisplayed, so each list is expected to hold at least three
 * entries.
 */
public class IssueDetailEditorActivity extends BaseActivity implements View.OnClickListener {

    private RobotoEditText edtIssueDescription, edtImageDescription;

    private RobotoTextView lblCameraImage1Name, lblCameraImage2Name, lblCameraImage3Name;
    private ImageView ivCameraImage1, ivCameraImage2, ivCameraImage3, ivCameraImagePreview;
    private ImageView ivCameraImageDelete, ivCameraImageRetake;

    /**
     * Mutated in place by every slot action and returned whole by the done button; nothing checks
     * its list sizes before get or set.
     */
    private ProjectIssueModel issueModel;
    private File capturedFile;
    /**
     * Label text per slot, rebuilt as three empty strings each time initializeComponent runs and
     * then filled for slots whose thumbnail file exists.
     */
    private ArrayList<String> imageNameDisplayed;

    /**
     * whichImageIsSelectedAtLast picks the slot that the preview, description watcher, delete and
     * retake act on. lastClickedCameraViewId is the thumbnail view id that asked for a capture,
     * and onSuccess maps it back to a slot. Both go into the saved state.
     */
    private int whichImageIsSelectedAtLast = 0, lastClickedCameraViewId = 0;

    /**
     * Replaced on every capture request and null until the first one; it is saved as a Parcelable
     * so a camera result can be processed after recreation.
     */
    private ImagePickerUtils imagePickerUtils;

    /**
     * Permission results are handled straight away only after onResumeFragments has run; before
     * that the latest result is held in the three fields below.
     */
    private boolean mFragmentsResumed = false;
    private int[] mQueuedPermissionGrantResults = null;
    private int mQueuedPermissionRequestCode = 0;
    private String[] mQueuedPermissions = null;

    /**
     * Created in initializeComponent and asked for the current fix when a captured image arrives,
     * so each photo can carry coordinates.
     */
    private LocationUtil locationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_detail_editor_new);
        // With a saved state, onRestoreInstanceState initializes the screen
        if (savedInstanceState == null) {
            initializeComponent(null);
        }
    }

    private void initializeComponent(Bundle savedInstanceState) {
        updateActionBar();

        if (savedInstanceState != null) {
            // Restore path: the model and selection come from the bundle written by
            // onSaveInstanceState, not from the intent, so unsaved edits survive recreation.
            issueModel = savedInstanceState.getParcelable("issueModel");
            whichImageIsSelectedAtLast = savedInstanceState.getInt("whichImageIsSelectedAtLast");
            lastClickedCameraViewId = savedInstanceState.getInt("lastClickedCameraViewId");
            imagePickerUtils = savedInstanceState.getParcelable("imagePickerUtils");
            if (imagePickerUtils != null) {
                // Passes this instance and its listener to the restored picker; onActivityResult
                // later calls processResultFromCamera on it, and results must reach the new views.
                imagePickerUtils.update(this, imageSelectionListener);
            }
        } else {
            // A missing extra leaves issueModel null, and the setText call below would then throw.
            issueModel = getIntent().getParcelableExtra("issueModel");
        }

        imageNameDisplayed = new ArrayList<>();
        imageNameDisplayed.add("");
        imageNameDisplayed.add("");
        imageNameDisplayed.add("");

        edtIssueDescription = findViewById(R.id.activity_issue_detail_editor_edt_description);
        // The hint combines the issue name with " description", e.g. "Crack description".
        edtIssueDescription.setText(issueModel.issueValue);
        ((TextInputLayout) findViewById(R.id.activity_issue_detail_editor_til_description)).setHint(issueModel.issueName + " description");
        edtImageDescription = findViewById(R.id.activity_issue_detail_editor_img_description);
        // Single-line text with sentence capitalisation; with IME_ACTION_DONE the keyboard shows a
        // Done key instead of a newline.
        edtImageDescription.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edtImageDescription.setShowSoftInputOnFocus(true);
        }
        edtImageDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        lblCameraImage1Name = findViewById(R.id.activity_issue_detail_editor_camera_image1_name);
        lblCameraImage2Name = findViewById(R.id.activity_issue_detail_editor_camera_image2_name);
        lblCameraImage3Name = findViewById(R.id.activity_issue_detail_editor_camera_image3_name);

        ivCameraImage1 = findViewById(R.id.activity_issue_detail_editor_camera_image1);
        ivCameraImage2 = findViewById(R.id.activity_issue_detail_editor_camera_image2);
        ivCameraImage3 = findViewById(R.id.activity_issue_detail_editor_camera_image3);

        ivCameraImagePreview = findViewById(R.id.activity_issue_detail_editor_preview_image);
        ivCameraImageDelete = findViewById(R.id.activity_issue_detail_editor_delete_image);
        ivCameraImageRetake = findViewById(R.id.activity_issue_detail_editor_retake_image);

        ivCameraImage1.setOnClickListener(this);
        ivCameraImage2.setOnClickListener(this);
        ivCameraImage3.setOnClickListener(this);

        ivCameraImageDelete.setOnClickListener(this);
        ivCameraImageRetake.setOnClickListener(this);

        //region Loading the image if set
        if (!TextUtils.isEmpty(issueModel.issueImageUris.get(0))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issueModel.issueImageUris.get(0), this);
            if (capturedFile.exists()) {
                ivCameraImage1.setImageURI(Uri.fromFile(capturedFile));
                ivCameraImagePreview.setImageURI(Uri.fromFile(Utils.getFileFromUUID(issueModel.issueImageUris.get(0), this)));
                edtImageDescription.setText(issueModel.issueImageDescriptions.get(0));
                imageNameDisplayed.set(0, "Image 1");
                lblCameraImage1Name.setText(imageNameDisplayed.get(0));
            } else {
                updateVisibilityOfDeleteAndRetake(View.GONE);
            }
        } else {
            updateVisibilityOfDeleteAndRetake(View.GONE);
        }

        // Slots 1 and 2 only get their thumbnail and label here; their full image and description
        // appear when the user selects them.
        if (!TextUtils.isEmpty(issueModel.issueImageUris.get(1))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issueModel.issueImageUris.get(1), this);
            if (capturedFile.exists()) {
                ivCameraImage2.setImageURI(Uri.fromFile(capturedFile));
                imageNameDisplayed.set(1, "Image 2");
                lblCameraImage2Name.setText(imageNameDisplayed.get(1));
            }
        }

        if (!TextUtils.isEmpty(issueModel.issueImageUris.get(2))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issueModel.issueImageUris.get(2), this);
            if (capturedFile.exists()) {
                ivCameraImage3.setImageURI(Uri.fromFile(capturedFile));
                imageNameDisplayed.set(2, "Image 3");
                lblCameraImage3Name.setText(imageNameDisplayed.get(2));
            }
        }
        //endregion

        findViewById(R.id.activity_issue_detail_editor_btn_done).setOnClickListener(this);

        locationUtil = new LocationUtil(this);
        // Location is started when the screen opens so a fix may already be available when a photo
        // comes back.
        locationUtil.handlePermissionAndStartLocation();

        // After recreation, the preview, delete and retake and the description show the selected
        // slot, as onClick left them.
        if (savedInstanceState != null) {
            // showSelectedSlot sets the description before the watcher below exists, so restoring
            // does not write anything back into the model.
            showSelectedSlot();
            edtImageDescription.requestFocus();
        }

        // Added after the initial setText calls so loading text does not trigger writes. Later
        // setText calls in showSelectedSlot and delete do trigger it, but the slot index is
        // updated first, so the text written back matches that slot.
        edtImageDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "rust" while slot 2 is selected stores "rust" at issueImageDescriptions
                // index 2.
                issueModel.issueImageDescriptions.set(whichImageIsSelectedAtLast, s.toString());
            }
        });

        Utils.setAnalyticTracker(this, "New Issue Detail");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The issue description lives only in the edit text until done, so it is copied into the
        // model before the model is saved.
        issueModel.issueValue = edtIssueDescription.getText().toString();
        outState.putParcelable("issueModel", issueModel);
        outState.putInt("whichImageIsSelectedAtLast", whichImageIsSelectedAtLast);
        outState.putInt("lastClickedCameraViewId", lastClickedCameraViewId);
        outState.putParcelable("imagePickerUtils", imagePickerUtils);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Because onCreate skips initialization when state exists, this call is the only setup on
        // recreation, and the watcher and listeners are attached exactly once.
        initializeComponent(savedInstanceState);
    }

    /**
     * Shows the selected slot: its full image with delete and retake, or the camera placeholder
     * for an empty slot, and its description.
     */
    private void showSelectedSlot() {
        // With a stored name, the full-size file (not the thumbnail) fills the preview and delete
        // and retake are shown. An empty slot shows the camera placeholder and hides both buttons.
        if (!TextUtils.isEmpty(issueModel.issueImageUris.get(whichImageIsSelectedAtLast))) {
            capturedFile = Utils.getFileFromUUID(issueModel.issueImageUris.get(whichImageIsSelectedAtLast), this);
            if (capturedFile.exists()) {
                ivCameraImagePreview.setImageURI(Uri.fromFile(capturedFile));
                updateVisibilityOfDeleteAndRetake(View.VISIBLE);
            }
        } else {
            ivCameraImagePreview.setImageResource(R.drawable.ic_image_camera_alt);
            updateVisibilityOfDeleteAndRetake(View.GONE);
        }
        // This also fires the description watcher, which writes the same text back into the slot
        // it came from.
        edtImageDescription.setText(issueModel.issueImageDescriptions.get(whichImageIsSelectedAtLast));
    }

    private void updateVisibilityOfDeleteAndRetake(int viewVisibility) {
        ivCameraImageDelete.setVisibility(viewVisibility);
        ivCameraImageRetake.setVisibility(viewVisibility);
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates started in initializeComponent.
        locationUtil.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                UIUtils.hideSoftKeyboard(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        UIUtils.hideSoftKeyboard(this);
        // Permissions are checked again on every click; the result only decides whether a capture
        // may start, while selecting and deleting still work without it.
        boolean isPermissionEnabled = PermissionUtils.refreshPermissions(this, true);
        switch (v.getId()) {
            //region image select actions
            case R.id.activity_issue_detail_editor_camera_image1:
                // A filled slot is only shown. An empty slot also starts a capture, and
                // showSelectedSlot still runs, so the placeholder is visible until the image
                // returns.
                whichImageIsSelectedAtLast = 0;

                if (isPermissionEnabled && TextUtils.isEmpty(issueModel.issueImageUris.get(0))) {
                    getImageForView(ivCameraImage1.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            case R.id.activity_issue_detail_editor_camera_image2:
                whichImageIsSelectedAtLast = 1;
                if (isPermissionEnabled && TextUtils.isEmpty(issueModel.issueImageUris.get(1))) {
                    getImageForView(ivCameraImage2.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            case R.id.activity_issue_detail_editor_camera_image3:
                whichImageIsSelectedAtLast = 2;
                if (isPermissionEnabled && TextUtils.isEmpty(issueModel.issueImageUris.get(2))) {
                    getImageForView(ivCameraImage3.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            //endregion
            case R.id.activity_issue_detail_editor_delete_image:
                // Delete resets all four parallel entries for the slot, with coordinates back to
                // 0. No file on disk is removed here, only the model's reference to it.
                issueModel.latitudes.set(whichImageIsSelectedAtLast, 0d);
                issueModel.longitudes.set(whichImageIsSelectedAtLast, 0d);
                issueModel.issueImageUris.set(whichImageIsSelectedAtLast, "");
                issueModel.issueImageDescriptions.set(whichImageIsSelectedAtLast, "");
                // This fires the watcher, which stores "" again for the same slot.
                edtImageDescription.setText("");
                ivCameraImagePreview.setImageURI(null);
                ivCameraImagePreview.setImageResource(R.drawable.ic_image_camera_alt);
                ImageView iv = null;
                RobotoTextView lbl = null;
                // Maps the slot index to its thumbnail and label; an index outside 0..2 would
                // match no case and leave both null, so the checks below skip them.
                switch (whichImageIsSelectedAtLast) {
                    case 0:
                        iv = ivCameraImage1;
                        lbl = lblCameraImage1Name;
                        break;
                    case 1:
                        iv = ivCameraImage2;
                        lbl = lblCameraImage2Name;
                        break;
                    case 2:
                        iv = ivCameraImage3;
                        lbl = lblCameraImage3Name;
                        break;
                }
                if (iv != null) {
                    iv.setImageURI(null);
                    iv.setImageResource(R.drawable.ic_image_camera_alt);
                }
                if (lbl != null) {
                    lbl.setText("");
                    imageNameDisplayed.set(whichImageIsSelectedAtLast, "");
                }
                updateVisibilityOfDeleteAndRetake(View.GONE);
                break;
            case R.id.activity_issue_detail_editor_retake_image:
                // Retake reuses the selected slot's thumbnail id, so onSuccess overwrites that
                // slot's name with the new capture's UUID. The previous file stays on disk and the
                // delete step is not needed first.
                if (isPermissionEnabled) {
                    ImageView imageView = null;
                    switch (whichImageIsSelectedAtLast) {
                        case 0:
                            imageView = ivCameraImage1;
                            break;
                        case 1:
                            imageView = ivCameraImage2;
                            break;
                        case 2:
                            imageView = ivCameraImage3;
                            break;
                    }
                    if (imageView != null) {
                        getImageForView(imageView.getId());
                    }
                }
                break;
            case R.id.activity_issue_detail_editor_btn_done:
                // Takes the typed description and returns the model to the caller under the same
                // "issueModel" key it arrived with.
                issueModel.issueValue = edtIssueDescription.getText().toString();
                Intent data = new Intent();
                data.putExtra("issueModel", issueModel);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private void getImageForView(int viewId) {
        // Must be set before the picker is built, since onSuccess reads it to decide which slot
        // gets the image.
        lastClickedCameraViewId = viewId;

        // Each capture targets a new file in the app images directory named by a random UUID plus
        // ".png", so a retake never overwrites the earlier file.
        imagePickerUtils = new ImagePickerUtils(this, 1, 11, 0,
                new File(Utils.getAppImagesDirectoryName(this) + UUID.randomUUID() + ".png"),
                imageSelectionListener);
    }

    ImageSelectionListener imageSelectionListener = new ImageSelectionListener() {
        @Override
        public void onSuccess(String filePath) {

        }

        @Override
        public void onSuccess(Uri uri) {
            // The file is resized in place to the configured imageSize before any view loads it.
            ImageUtil.resizeImageTo(new File(uri.getPath()),
                    Utils.getConfigurableModel(IssueDetailEditorActivity.this).content.imageSize,
                    getApplicationContext());
            // Clearing first makes the ImageView reload even if it is given the same Uri it
            // already shows.
            ivCameraImagePreview.setImageURI(null);
            ivCameraImagePreview.setImageURI(uri);
            // Focus and the keyboard go to the image description so the user can caption the new
            // photo straight away.
            edtImageDescription.requestFocusFromTouch();
            UIUtils.showSoftKeyboard(IssueDetailEditorActivity.this, edtImageDescription);
            updateVisibilityOfDeleteAndRetake(View.VISIBLE);
            // With no fix yet, the slot keeps its previous coordinates: 0 after a delete, or those
            // of the image being replaced on a retake.
            Location loc = locationUtil.getLocation();
            if (loc != null) {
                issueModel.latitudes.set(whichImageIsSelectedAtLast, loc.getLatitude());
                issueModel.longitudes.set(whichImageIsSelectedAtLast, loc.getLongitude());
            }
            // The slot thumbnail uses the small copy derived from the captured file, while the
            // preview above shows the full image.
            Uri smallPreviewUri = Utils.getUriOfThumbnailFileFromOriginalFileUri(uri, getApplicationContext());
            // The slot is chosen by the clicked view id, while coordinates above used
            // whichImageIsSelectedAtLast; both are set together by a click, so they name the same
            // slot.
            switch (lastClickedCameraViewId) {
                case R.id.activity_issue_detail_editor_camera_image1:
                    // Only the UUID is stored; initializeComponent and showSelectedSlot turn it
                    // back into full and thumbnail files through Utils.
                    issueModel.issueImageUris.set(0, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage1.setImageURI(null);
                    ivCameraImage1.setImageURI(smallPreviewUri);
                    imageNameDisplayed.set(0, "Image 1");
                    lblCameraImage1Name.setText(imageNameDisplayed.get(0));
                    break;
                case R.id.activity_issue_detail_editor_camera_image2:
                    issueModel.issueImageUris.set(1, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage2.setImageURI(null);
                    ivCameraImage2.setImageURI(smallPreviewUri);
                    imageNameDisplayed.set(1, "Image 2");
                    lblCameraImage2Name.setText(imageNameDisplayed.get(1));
                    break;
                case R.id.activity_issue_detail_editor_camera_image3:
                    issueModel.issueImageUris.set(2, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage3.setImageURI(null);
                    ivCameraImage3.setImageURI(smallPreviewUri);
                    imageNameDisplayed.set(2, "Image 3");
                    lblCameraImage3Name.setText(imageNameDisplayed.get(2));
                    break;
            }
        }

        @Override
        public void onFailure() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves the model and views unchanged; only a cancelled
        // location-settings request gets handling.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    try {
                        // Any exception while turning the camera result into an image shows a
                        // retry dialog instead of crashing, and no slot is changed.
                        imagePickerUtils.processResultFromCamera(1, data);
                    } catch (Exception e) {
                        Utils.displayAlertDialog(IssueDetailEditorActivity.this, getString(R.string.app_name),
                                getString(R.string.unable_to_process_image_result_retry), getString(android.R.string.ok),
                                false, "", null);
                        e.printStackTrace();
                    }
                    break;
                case LocationUtil.REQUEST_CHECK_SETTINGS:
                    // After the user enables location in the settings dialog, the permission and
                    // settings check runs again to start updates.
                    locationUtil.handlePermissionAndStartLocation();
                    break;
            }
        } else {
            if (requestCode == LocationUtil.REQUEST_CHECK_SETTINGS) {
                if (locationUtil != null) {
                    // Tells the location helper that the user declined enabling location.
                    locationUtil.locationNotEnabled();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Before fragments resume, the result is stored instead; a second early result replaces
        // the first, so only the latest one is replayed.
        if (mFragmentsResumed) {
            PermissionUtils.handlePermissionResult(this, locationUtil, requestCode, permissions, grantResults);
        } else {
            // hold on to the request parameters for the time when the fragments are resumed.
            mQueuedPermissionGrantResults = grantResults;
            mQueuedPermissionRequestCode = requestCode;
            mQueuedPermissions = permissions;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is never cleared in this class, so later permission results are handled
        // immediately.
        mFragmentsResumed = true;

        if (mQueuedPermissionGrantResults != null) {
            PermissionUtils.handlePermissionResult(this, locationUtil, mQueuedPermissionRequestCode, mQueuedPermissions, mQueuedPermissionGrantResults);
            // Clearing the grant results marks the queued request as handled, so a later resume
            // does not replay it.
            mQueuedPermissionGrantResults = null;
        }
    }
}
