/*
 * An Android screen for closing an existing issue: it shows the issue's original description and
 * up to three original photos, and collects a closing description plus up to three resolution
 * photos (slots 0 to 2), each with its own description and coordinates. A camera tap records the
 * slot and builds an ImagePickerUtils. The camera result comes back through onActivityResult with
 * request code 11, and ImagePickerUtils then calls imageSelectionListener.onSuccess, which fills
 * the slot. Mark complete sets isResolved and returns the edited issue with the adapter position
 * through setResult. Selection state, the picker and the issue are saved to the Bundle and
 * restored through onRestoreInstanceState. Permission results that arrive before fragments resume
 * are held until onResumeFragments.
 */
package com.velveto.projects.ui;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velveto.projects.ImageUtils.ImagePickerUtils;
import com.velveto.projects.ImageUtils.ImageSelectionListener;
import com.velveto.projects.ImageUtils.ImageUtil;
import com.velveto.projects.R;
import com.velveto.projects.fonts.RobotoEditText;
import com.velveto.projects.fonts.RobotoTextView;
import com.velveto.projects.projectmodel.Issue;
import com.velveto.projects.util.LocationUtil;
import com.velveto.projects.util.PermissionUtils;
import com.velveto.projects.util.UIUtils;
import com.velveto.projects.util.Utils;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * All buttons and camera slots share the single onClick below, which dispatches on the view id.
 */
public class ExistingIssueDetailActivity extends BaseActivity implements View.OnClickListener {

    //region Variables
    private LocationUtil locationUtil;
    /**
     * Edited in place and returned whole on completion. Its per-slot lists are indexed 0 to 2 by
     * every slot operation; initializeComponent replaces them with three-entry lists when they are
     * null or empty.
     */
    private Issue issue;
    private RobotoTextView lblCameraImage1Name, lblCameraImage2Name, lblCameraImage3Name;
    private RobotoEditText edtImageDescription, edtIssueDescription;
    private ImageView ivCameraImage1, ivCameraImage2, ivCameraImage3, ivCameraImagePreview, ivCameraImageDelete, ivCameraImageRetake;
    /**
     * Current slot index (0, 1 or 2), set by the three camera taps. The description watcher,
     * showSelectedSlot, delete, retake and the coordinates stored in onSuccess all read it.
     */
    private int whichImageIsSelectedAtLast = 0;
    /**
     * View id of the camera ImageView whose capture is pending. onSuccess switches on it to choose
     * the slot that receives the new image id.
     */
    private int lastClickedCameraViewId = 0;
    /**
     * Sent back with the result so the caller can locate the issue. It is -1 when the intent has
     * no "position" extra.
     */
    private int adapterPosition = 0;
    /**
     * Per-slot labels such as "Image 2", or "" for an empty slot. They are rebuilt on every
     * initialisation rather than saved.
     */
    private ArrayList<String> imageNameDisplayed;
    /**
     * Built anew for each capture and parcelled across recreation. It stays null until the first
     * capture starts.
     */
    private ImagePickerUtils imagePickerUtils;
    /**
     * Scratch holder reused for every thumbnail or full-image lookup; it only keeps the most
     * recent file checked.
     */
    private File capturedFile = null;
    /**
     * When false, the resolution-photo section is hidden and only the closing description can be
     * entered.
     */
    private boolean isPictureResolution;
    //endregion

    //region Overrided Functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_existing_issue_detail);
        // After recreation the views are bound by onRestoreInstanceState, which runs after
        // onCreate and passes the saved Bundle to initializeComponent.
        if (savedInstanceState == null) {
            initializeComponent(null);
        }
        Utils.setAnalyticTracker(this, "Existing Issue Detail");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key written here is read back under the same name in initializeComponent.
        outState.putInt("whichImageIsSelectedAtLast", whichImageIsSelectedAtLast);
        outState.putInt("lastClickedCameraViewId", lastClickedCameraViewId);
        outState.putInt("adapterPosition", adapterPosition);
        outState.putBoolean("isPictureResolution", isPictureResolution);
        // imagePickerUtils may still be null here if no capture was started; getParcelable then
        // returns null and the update call below is skipped.
        outState.putParcelable("imagePickerUtils", imagePickerUtils);
        outState.putParcelable("issue", issue);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initializeComponent(savedInstanceState);
    }
    //endregion

    /**
     * Initialize component
     *
     * @param savedInstanceState
     */
    private void initializeComponent(Bundle savedInstanceState) {
        updateActionBar();
        // The restore path takes every value from the Bundle. A fresh start takes the issue and
        // flag from the launching intent.
        if (savedInstanceState != null) {
            issue = savedInstanceState.getParcelable("issue");
            whichImageIsSelectedAtLast = savedInstanceState.getInt("whichImageIsSelectedAtLast");
            lastClickedCameraViewId = savedInstanceState.getInt("lastClickedCameraViewId");
            adapterPosition = savedInstanceState.getInt("adapterPosition");
            isPictureResolution = savedInstanceState.getBoolean("isPictureResolution");
            imagePickerUtils = savedInstanceState.getParcelable("imagePickerUtils");
            if (imagePickerUtils != null) {
                // The parcelled picker must be re-bound to this new activity and listener before
                // processResultFromCamera can deliver a result to it.
                imagePickerUtils.update(this, imageSelectionListener);
            }
        } else {
            issue = getIntent().getParcelableExtra("issue");
            // The intent extra is named "isPicResolution", while the saved-state key is
            // "isPictureResolution".
            isPictureResolution = getIntent().getBooleanExtra("isPicResolution", false);
        }
        // This runs on both paths, so the intent's position overrides the value just restored from
        // the Bundle.
        adapterPosition = getIntent().getIntExtra("position", -1);
        imageNameDisplayed = new ArrayList<>();
        imageNameDisplayed.add("");
        imageNameDisplayed.add("");
        imageNameDisplayed.add("");
        if (!isPictureResolution) {
            findViewById(R.id.activity_existing_issue_detail_rl).setVisibility(View.GONE);
        }
        // Lists that are null or empty become three entries so that get and set at indexes 0 to 2
        // work. A 0.0 coordinate marks a slot with no location. Lists that already have entries
        // are kept unchanged.
        if (issue.pics.issueImages == null || issue.pics.issueImages.size() == 0) {
            issue.pics.issueImages = new ArrayList<>();
            issue.pics.issueImages.add("");
            issue.pics.issueImages.add("");
            issue.pics.issueImages.add("");

        }
        // Null original-photo ids become "" so that the isEmpty checks and showImage below always
        // receive a string.
        if (issue.pics.pic1 == null) {
            issue.pics.pic1 = "";
        }
        if (issue.pics.pic2 == null) {
            issue.pics.pic2 = "";
        }
        if (issue.pics.pic3 == null) {
            issue.pics.pic3 = "";
        }
        if (issue.pics.issueImageDescriptions == null || issue.pics.issueImageDescriptions.size() == 0) {
            issue.pics.issueImageDescriptions = new ArrayList<>();
            issue.pics.issueImageDescriptions.add("");
            issue.pics.issueImageDescriptions.add("");
            issue.pics.issueImageDescriptions.add("");
        }
        if (issue.pics.latitudes == null || issue.pics.latitudes.size() == 0 ) {
            issue.pics.latitudes = new ArrayList<>();
            issue.pics.latitudes.add(0.0);
            issue.pics.latitudes.add(0.0);
            issue.pics.latitudes.add(0.0);
        }
        if (issue.pics.longitudes == null || issue.pics.longitudes.size() == 0) {
            issue.pics.longitudes = new ArrayList<>();
            issue.pics.longitudes.add(0.0);
            issue.pics.longitudes.add(0.0);
            issue.pics.longitudes.add(0.0);
        }

        RobotoTextView lblIssueDescription = findViewById(R.id.activity_existing_issue_detail_description);
        lblIssueDescription.setText(issue.desc);
        edtIssueDescription = findViewById(R.id.activity_existing_issue_detail_edt_description);
        // Restores any closing description typed before recreation; that text lives on the issue
        // through the watcher further down.
        if (!TextUtils.isEmpty(issue.newDescription)) {
            edtIssueDescription.setText(issue.newDescription);
        }
        // When the caller passes an issue name, the hint reads, for example, "Leak closing
        // description".
        String issueName = getIntent().getStringExtra("issueName");
        if (issueName != null) {
            TextInputLayout til_description = findViewById(R.id.activity_existing_issue_detail_til_description);
            til_description.setHint(issueName + " closing description");
        }
        edtImageDescription = findViewById(R.id.activity_existing_issue_detail_img_description);

        lblCameraImage1Name = findViewById(R.id.activity_existing_issue_detail_camera_image1_name);
        lblCameraImage2Name = findViewById(R.id.activity_existing_issue_detail_camera_image2_name);
        lblCameraImage3Name = findViewById(R.id.activity_existing_issue_detail_camera_image3_name);

        LinearLayout ll_old_images = findViewById(R.id.activity_existing_issue_detail_ll_old_images);
        LinearLayout ll_images = findViewById(R.id.activity_existing_issue_detail_ll_images);
        // Cleared again by a pic2 or pic3 thumbnail that exists. For example, if pic1 is empty and
        // pic2's thumbnail is on disk, it ends false and the original images stay visible. A
        // missing thumbnail for pic2 or pic3 never sets it to true.
        boolean isNoPhotoSourceImage = false;
        ImageView pic1 = findViewById(R.id.activity_existing_issue_detail_image1);
        if (!TextUtils.isEmpty(issue.pics.pic1)) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.pic1, this);
            if (capturedFile.exists()) {
                pic1.setImageURI(Uri.fromFile(capturedFile));
            } else {
                isNoPhotoSourceImage = true;
            }
            // The tap-to-enlarge listener is attached whenever an id is present, even if the
            // thumbnail file is missing.
            showImage(pic1, issue.pics.pic1, issueName, issue.desc, issue.pics.pic1desc);
        } else {
            // Removing and re-adding places the view last in ll_old_images. INVISIBLE, unlike
            // GONE, still reserves its space.
            ll_old_images.removeView(pic1);
            ll_old_images.addView(pic1);
            pic1.setVisibility(View.INVISIBLE);
            isNoPhotoSourceImage = true;
        }

        ImageView pic2 = findViewById(R.id.activity_existing_issue_detail_image2);
        if (!TextUtils.isEmpty(issue.pics.pic2)) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.pic2, this);
            if (capturedFile.exists()) {
                pic2.setImageURI(Uri.fromFile(capturedFile));
                isNoPhotoSourceImage = false;
            }
            showImage(pic2, issue.pics.pic2, issueName, issue.desc, issue.pics.pic2desc);
        } else {
            ll_old_images.removeView(pic2);
            ll_old_images.addView(pic2);
            pic2.setVisibility(View.INVISIBLE);
        }


        ImageView pic3 = findViewById(R.id.activity_existing_issue_detail_image3);
        if (!TextUtils.isEmpty(issue.pics.pic3)) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.pic3, this);
            if (capturedFile.exists()) {
                pic3.setImageURI(Uri.fromFile(capturedFile));
                isNoPhotoSourceImage = false;
            }
            showImage(pic3, issue.pics.pic3, issueName, issue.desc, issue.pics.pic3desc);
        } else {
            ll_old_images.removeView(pic3);
            ll_old_images.addView(pic3);
            pic3.setVisibility(View.INVISIBLE);
        }

        // With no original thumbnail to show, both the original description and the image row are
        // hidden.
        if (isNoPhotoSourceImage) {
            lblIssueDescription.setVisibility(View.GONE);
            ll_images.setVisibility(View.GONE);
        }

        ivCameraImage1 = findViewById(R.id.activity_existing_issue_detail_camera_image1);
        ivCameraImage2 = findViewById(R.id.activity_existing_issue_detail_camera_image2);
        ivCameraImage3 = findViewById(R.id.activity_existing_issue_detail_camera_image3);

        ivCameraImagePreview = findViewById(R.id.activity_existing_issue_detail_preview_image);
        ivCameraImageDelete = findViewById(R.id.activity_existing_issue_detail_delete_image);
        ivCameraImageRetake = findViewById(R.id.activity_existing_issue_detail_retake_image);

        ivCameraImage1.setOnClickListener(this);
        ivCameraImage2.setOnClickListener(this);
        ivCameraImage3.setOnClickListener(this);
        ivCameraImageDelete.setOnClickListener(this);
        ivCameraImageRetake.setOnClickListener(this);


        // Slot 0 also fills the preview, the description field and the label, because slot 0 is
        // selected by default. Slots 1 and 2 only get a thumbnail and label. Delete and retake are
        // hidden when slot 0 has no image.
        if (!TextUtils.isEmpty(issue.pics.issueImages.get(0))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.issueImages.get(0), this);
            if (capturedFile.exists()) {
                ivCameraImage1.setImageURI(Uri.fromFile(capturedFile));
                // The preview loads the full-size file, while the slot button shows the thumbnail.
                ivCameraImagePreview.setImageURI(Uri.fromFile(Utils.getFileFromUUID(issue.pics.issueImages.get(0), this)));
                edtImageDescription.setText(issue.pics.issueImageDescriptions.get(0));
                imageNameDisplayed.set(0, "Image 1");
                lblCameraImage1Name.setText(imageNameDisplayed.get(0));
            } else {
                updateVisibilityOfDeleteAndRetake(View.GONE);
            }
        } else {
            updateVisibilityOfDeleteAndRetake(View.GONE);
        }

        if (!TextUtils.isEmpty(issue.pics.issueImages.get(1))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.issueImages.get(1), this);
            if (capturedFile.exists()) {
                ivCameraImage2.setImageURI(Uri.fromFile(capturedFile));
                imageNameDisplayed.set(1, "Image 2");
                lblCameraImage2Name.setText(imageNameDisplayed.get(1));
            }
        }

        if (!TextUtils.isEmpty(issue.pics.issueImages.get(2))) {
            capturedFile = Utils.getThumbnailFileFromUUID(issue.pics.issueImages.get(2), this);
            if (capturedFile.exists()) {
                ivCameraImage3.setImageURI(Uri.fromFile(capturedFile));
                imageNameDisplayed.set(2, "Image 3");
                lblCameraImage3Name.setText(imageNameDisplayed.get(2));
            }
        }

        findViewById(R.id.activity_existing_issue_detail_btn_cancel).setOnClickListener(this);
        findViewById(R.id.activity_existing_issue_detail_btn_mark_complete).setOnClickListener(this);

        // Location updates start here so that onSuccess can tag each captured photo with
        // coordinates.
        locationUtil = new LocationUtil(this);
        locationUtil.handlePermissionAndStartLocation();

        // After recreation, the preview, delete and retake and the shared description field show
        // the selected slot, as onClick left them, not necessarily slot 0.
        if (savedInstanceState != null) {
            showSelectedSlot();
            edtImageDescription.requestFocus();
        }

        // Added after the setText calls above, so those calls do not trigger writes. Later,
        // showSelectedSlot's setText writes the slot's own text back to the same index, because
        // the index is updated before that call.
        edtImageDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit goes to the currently selected slot, so switching slots swaps which
                // description is being edited.
                issue.pics.issueImageDescriptions.set(whichImageIsSelectedAtLast, s.toString());
            }
        });

        edtIssueDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke is mirrored to the issue, so the closing description survives
                // recreation through the parcelled issue.
                issue.newDescription = s.toString();
            }
        });
    }

    /**
     * Shows the selected slot: its full image with delete and retake, or the camera placeholder
     * for an empty slot, and its description.
     */
    private void showSelectedSlot() {
        // For a slot with an id whose full file no longer exists, the preview and buttons keep
        // their previous state; only the description is updated.
        if (TextUtils.isEmpty(issue.pics.issueImages.get(whichImageIsSelectedAtLast))) {
            ivCameraImagePreview.setImageResource(R.drawable.ic_image_camera_alt);
            updateVisibilityOfDeleteAndRetake(View.GONE);
        } else {
            capturedFile = Utils.getFileFromUUID(issue.pics.issueImages.get(whichImageIsSelectedAtLast), this);
            if (capturedFile.exists()) {
                ivCameraImagePreview.setImageURI(Uri.fromFile(capturedFile));
                updateVisibilityOfDeleteAndRetake(View.VISIBLE);
            }
        }
        edtImageDescription.setText(issue.pics.issueImageDescriptions.get(whichImageIsSelectedAtLast));
    }

    /**
     * Updates visibility of delete and retake image.
     *
     * @param visibility to be set
     */
    private void updateVisibilityOfDeleteAndRetake(int visibility) {
        // Delete and retake always share one visibility, because both act only on a filled slot.
        ivCameraImageDelete.setVisibility(visibility);
        ivCameraImageRetake.setVisibility(visibility);
    }

    //region Override functions

    @Override
    protected void onDestroy() {
        // Stops the updates started by handlePermissionAndStartLocation in initializeComponent.
        locationUtil.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen without setting a result, so the caller receives
                // no edited issue.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        UIUtils.hideSoftKeyboard(this);
        // The permission state only gates starting a capture or retake; cancel, complete and
        // delete go ahead regardless.
        boolean isPermissionEnabled = PermissionUtils.refreshPermissions(this, true);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.activity_existing_issue_detail_btn_cancel:
                finish();
                break;
            case R.id.activity_existing_issue_detail_btn_mark_complete:
                // This is the only place isResolved is set. Cancel and back finish without a
                // result.
                issue.isResolved = true;
                intent = new Intent();
                intent.putExtra("issue", issue);
                intent.putExtra("position", adapterPosition);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.activity_existing_issue_detail_camera_image1:
                // The slot is chosen before showSelectedSlot so the preview and watcher target it.
                // A capture starts only for an empty slot, and tapping a filled slot just displays
                // it. The capture completes asynchronously, so the placeholder shows until
                // onSuccess.
                whichImageIsSelectedAtLast = 0;
                if (isPermissionEnabled && TextUtils.isEmpty(issue.pics.issueImages.get(0))) {
                    getImageForView(ivCameraImage1.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            case R.id.activity_existing_issue_detail_camera_image2:
                whichImageIsSelectedAtLast = 1;
                if (isPermissionEnabled && TextUtils.isEmpty(issue.pics.issueImages.get(1))) {
                    getImageForView(ivCameraImage2.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            case R.id.activity_existing_issue_detail_camera_image3:
                whichImageIsSelectedAtLast = 2;
                if (isPermissionEnabled && TextUtils.isEmpty(issue.pics.issueImages.get(2))) {
                    getImageForView(ivCameraImage3.getId());
                }
                showSelectedSlot();
                edtImageDescription.clearFocus();
                break;
            // Only the slot's id, description and coordinates are cleared here. The image file
            // stays on disk.
            case R.id.activity_existing_issue_detail_delete_image:
                // The slot's coordinates are reset to the 0.0 "no location" value.
                issue.pics.latitudes.set(whichImageIsSelectedAtLast, 0.0);
                issue.pics.longitudes.set(whichImageIsSelectedAtLast, 0.0);
                issue.pics.issueImageDescriptions.set(whichImageIsSelectedAtLast, "");
                edtImageDescription.setText("");
                // Clearing the URI first makes sure the view drops the previous photo before the
                // placeholder is set.
                ivCameraImagePreview.setImageURI(null);
                ivCameraImagePreview.setImageResource(R.drawable.ic_image_camera_alt);
                issue.pics.issueImages.set(whichImageIsSelectedAtLast, "");
                ImageView ivCameraImage = null;
                RobotoTextView lblCameraImageName = null;
                // Maps the slot index to its button and label. With an index outside 0 to 2, both
                // stay null and are skipped.
                switch (whichImageIsSelectedAtLast) {
                    case 0:
                        ivCameraImage = ivCameraImage1;
                        lblCameraImageName = lblCameraImage1Name;
                        break;
                    case 1:
                        ivCameraImage = ivCameraImage2;
                        lblCameraImageName = lblCameraImage2Name;
                        break;
                    case 2:
                        ivCameraImage = ivCameraImage3;
                        lblCameraImageName = lblCameraImage3Name;
                        break;
                }
                if (ivCameraImage != null) {
                    ivCameraImage.setImageURI(null);
                    ivCameraImage.setImageResource(R.drawable.ic_image_camera_alt);
                }
                if (lblCameraImageName != null) {
                    lblCameraImageName.setText("");
                    imageNameDisplayed.set(whichImageIsSelectedAtLast, "");
                }
                updateVisibilityOfDeleteAndRetake(View.GONE);
                break;
            case R.id.activity_existing_issue_detail_retake_image:
                // A retake reuses the slot's own view id, so onSuccess overwrites the same slot's
                // image id. The description is kept, and so are the old coordinates if no location
                // is available.
                if (isPermissionEnabled) {
                    ivCameraImage = null;
                    switch (whichImageIsSelectedAtLast) {
                        case 0:
                            ivCameraImage = ivCameraImage1;
                            break;
                        case 1:
                            ivCameraImage = ivCameraImage2;
                            break;
                        case 2:
                            ivCameraImage = ivCameraImage3;
                            break;
                    }
                    if (ivCameraImage != null) {
                        getImageForView(ivCameraImage.getId());
                    }
                }
                break;
        }
    }

    /**
     * Starts the intent to capture photo
     *
     * @param viewId of camera button
     */
    private void getImageForView(int viewId) {
        // The target view id is recorded so that onSuccess knows which slot to fill.
        lastClickedCameraViewId = viewId;
        // Each capture writes to a new file in the app images directory, named with a random UUID
        // and ending in .png. Request code 11 is the value onActivityResult checks, and the 1
        // passed here is passed again to processResultFromCamera.
        imagePickerUtils = new ImagePickerUtils(this,
                1,
                11
                , 0,
                new File(Utils.getAppImagesDirectoryName(this)
                        + UUID.randomUUID() + ".png")
                , imageSelectionListener);
    }

    /**
     * {@link ImageSelectionListener} to handle events when image selection (or Capture) failed
     * or successful.
     */
    ImageSelectionListener imageSelectionListener = new ImageSelectionListener() {
        @Override
        public void onSuccess(Uri uri) {
            // The captured file is resized in place to the configured imageSize before it is
            // displayed.
            ImageUtil.resizeImageTo(new File(uri.getPath()), Utils.getConfigurableModel(ExistingIssueDetailActivity.this).content.imageSize, getApplicationContext());

            // Resetting to null first makes ImageView reload even if the new URI equals the one it
            // already shows.
            ivCameraImagePreview.setImageURI(null);
            ivCameraImagePreview.setImageURI(uri);
            edtImageDescription.requestFocusFromTouch();
            UIUtils.showSoftKeyboard(ExistingIssueDetailActivity.this, edtImageDescription);
            updateVisibilityOfDeleteAndRetake(View.VISIBLE);

            // When no fix is available, the slot keeps its previous coordinates (0.0 for a new
            // slot). Coordinates use whichImageIsSelectedAtLast, while the image id below uses
            // lastClickedCameraViewId; onClick sets both for the same slot.
            Location location = locationUtil.getLocation();
            if (location != null) {
                issue.pics.latitudes.set(whichImageIsSelectedAtLast, location.getLatitude());
                issue.pics.longitudes.set(whichImageIsSelectedAtLast, location.getLongitude());
            }
            // Thumbnail of the captured image
            Uri thumbnailUri = Utils.getUriOfThumbnailFileFromOriginalFileUri(uri, getApplicationContext());
            switch (lastClickedCameraViewId) {
                case R.id.activity_existing_issue_detail_camera_image1:
                    // The stored value is the id taken from the captured file. Thumbnail and
                    // full-image lookups later resolve this id back to files.
                    issue.pics.issueImages.set(0, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage1.setImageURI(null);
                    ivCameraImage1.setImageURI(thumbnailUri);
                    imageNameDisplayed.set(0, "Image 1");
                    lblCameraImage1Name.setText(imageNameDisplayed.get(0));
                    break;
                case R.id.activity_existing_issue_detail_camera_image2:
                    issue.pics.issueImages.set(1, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage2.setImageURI(null);
                    ivCameraImage2.setImageURI(thumbnailUri);
                    imageNameDisplayed.set(1, "Image 2");
                    lblCameraImage2Name.setText(imageNameDisplayed.get(1));
                    break;
                case R.id.activity_existing_issue_detail_camera_image3:
                    issue.pics.issueImages.set(2, Utils.getUUIDFromCapturedFile(uri));
                    ivCameraImage3.setImageURI(null);
                    ivCameraImage3.setImageURI(thumbnailUri);
                    imageNameDisplayed.set(2, "Image 3");
                    lblCameraImage3Name.setText(imageNameDisplayed.get(2));
                    break;
            }
        }

        // Path-based results are ignored; this screen only handles the Uri variant.
        @Override
        public void onSuccess(String path) {
            // Not implemented
        }

        // A failed capture leaves the slot, its labels and its buttons unchanged.
        @Override
        public void onFailure() {
            // Not implemented
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK only matter for the location-settings request; a cancelled
        // camera capture is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    try {
                        // If processing throws, an alert asks the user to retry, and the slot
                        // stays unchanged.
                        imagePickerUtils.processResultFromCamera(1, data);
                    } catch (Exception e) {
                        Utils.displayAlertDialog(ExistingIssueDetailActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.unable_to_process_image_result_retry),
                                getString(android.R.string.ok),
                                false, "", null);
                        e.printStackTrace();
                    }
                    break;
                case LocationUtil.REQUEST_CHECK_SETTINGS:
                    // After the user accepts the location-settings prompt, the permission check
                    // and location updates start again.
                    locationUtil.handlePermissionAndStartLocation();
                    break;
            }
        } else {
            switch (requestCode) {
                case LocationUtil.REQUEST_CHECK_SETTINGS:
                    if (locationUtil != null) {
                        // A declined location-settings prompt is reported to LocationUtil.
                        locationUtil.locationNotEnabled();
                    }
                    break;
            }
        }
    }

    /**
     * Holds a permission result that arrived before fragments resumed. Only the most recent result
     * is kept.
     */
    private int[] mQueuedPermissionGrantResults = null;
    private int mQueuedPermissionRequestCode = 0;
    private String[] mQueuedPermissions = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once onResumeFragments sets mFragmentsResumed to true, it stays true in this class, so
        // later results are handled immediately.
        if (mFragmentsResumed) {
            PermissionUtils.handlePermissionResult(this, locationUtil, requestCode, permissions
                    , grantResults);
        } else {
            mQueuedPermissionGrantResults = grantResults;
            mQueuedPermissionRequestCode = requestCode;
            mQueuedPermissions = permissions;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mFragmentsResumed = true;
        // The queued result is replayed once and then cleared, so a later resume does not handle
        // it again.
        if (mQueuedPermissionGrantResults != null) {
            PermissionUtils.handlePermissionResult(this, locationUtil, mQueuedPermissionRequestCode,
                    mQueuedPermissions, mQueuedPermissionGrantResults);
            mQueuedPermissionGrantResults = null;
        }
    }

    private boolean mFragmentsResumed = false;

    //region Show image
    /**
     * Open dialog activity to display original image with its description.
     *
     * @param imageView
     * @param imageUri
     * @param issueLabel
     * @param issueDescription
     * @param issueImageDescription
     */
    public void showImage(ImageView imageView, final String imageUri, final String issueLabel, final String issueDescription, final String issueImageDescription) {
        // The listener is attached only when checkNullability yields a non-empty id. Otherwise the
        // view keeps no click action.
        if (!TextUtils.isEmpty(Utils.checkNullability(imageUri))) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), DialogActivity.class);
                    i.putExtra("imageUri", imageUri);
                    i.putExtra("issueLabel", issueLabel);
                    // The issue description is added only when it is non-empty. The image
                    // description is always added and may be null.
                    if (!TextUtils.isEmpty(issueDescription)) {
                        i.putExtra("issueDescription", issueDescription);
                    }
                    i.putExtra("issueImageDescription", issueImageDescription);
                    startActivity(i);
                }
            });
        }
    }
    //endregion

}
//endregion
