/*
 * Builds a data-entry screen from the dynamic-fields JSON kept in shared preferences, using the
 * form whose id matches the package's formId. The Field objects and ProjectIssueModels hold all
 * entered state: row views write into them and are rebuilt from them, and onSaveInstanceState
 * stores them so that onRestoreInstanceState can rerun initializeComponent with the bundle. A
 * camera capture records its target field and slot in pendingField and pendingSlot before it
 * starts, so the listener knows where the photo goes. Issue editing and existing-issue screens
 * return through onActivityResult, and proceed validates every field before forwarding.
 */
package com.velveto.projects.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.projects.ImageUtils.ImagePickerUtils;
import com.velveto.projects.ImageUtils.ImageSelectionListener;
import com.velveto.projects.ImageUtils.ImageUtil;
import com.velveto.projects.R;
import com.velveto.projects.dynamicfiedsmodels.DynamicFieldModel;
import com.velveto.projects.dynamicfiedsmodels.Field;
import com.velveto.projects.dynamicfiedsmodels.Form;
import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.dynamicfiedsmodels.Issue;
import com.velveto.projects.model.ProjectIssueModel;
import com.velveto.projects.model.ProjectModel;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.util.LocationUtil;
import com.velveto.projects.util.PermissionUtils;
import com.velveto.projects.util.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Data-entry form of one package, built from the dynamic-fields form of its formId. Each Field
 * carries what the user enters; proceed hands the fields, the new issues and the package's
 * existing-issue Details to NewProjectDetailsActivity, which previews and submits them.
 */
public class ConfigurableProjectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request codes are distinct from each other and from LocationUtil.REQUEST_CHECK_SETTINGS,
     * so onActivityResult can route each result.
     */
    private static final int REQUEST_CODE_CAMERA = 11;
    private static final int REQUEST_CODE_NEW_ISSUE = 21;
    private static final int REQUEST_CODE_EXISTING_ISSUES = 22;
    /**
     * Index j is the view of image slot j; its three entries match the three-entry url and
     * coordinate lists of each image field.
     */
    private static final int[] PICTURE_SLOT_IDS = {R.id.show_picture_image1,
            R.id.show_picture_image2, R.id.show_picture_image3};

    private LinearLayout llFields;
    private LayoutInflater inflater;

    private ProjectModel projectModel;
    private Form form;
    private ArrayList<Field> fields;
    /**
     * One model per issue kind across all issues fields, each at the index its positionInList
     * names.
     */
    private ArrayList<ProjectIssueModel> issueModels;
    /**
     * The package's existing issues; the existing-issue screen can return a replacement.
     */
    private Details details;

    /**
     * Saved with the state so that a capture result arriving after recreation still reaches this
     * screen.
     */
    private ImagePickerUtils imagePickerUtils;
    /**
     * The image field (index in fields) and its slot (0 to 2) the running capture fills.
     */
    private int pendingField, pendingSlot;

    private LocationUtil locationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without saved state the screen is built here; with it, onRestoreInstanceState builds it,
        // which runs after onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configurable_project);
        // With a saved state, onRestoreInstanceState initializes the screen
        if (savedInstanceState == null) {
            initializeComponent(null);
        }
    }

    private void initializeComponent(Bundle savedInstanceState) {
        updateActionBar();

        projectModel = getIntent().getParcelableExtra("projectModel");
        // The same JSON is parsed on first start and on restore, so the form is resolved again
        // rather than saved.
        DynamicFieldModel dynamicFieldModel = new Gson().fromJson(getSharedPreferences("pref_user", MODE_PRIVATE)
                .getString("pref_user_dynamic_field_json", ""), DynamicFieldModel.class);
        // Defaults to the first form; the loop has no break, so the last form with a matching id
        // wins, and with no match the first form stays.
        form = dynamicFieldModel.content.forms.form.get(0);
        for (Form candidate : dynamicFieldModel.content.forms.form) {
            if (TextUtils.equals(candidate.id, projectModel.formId)) {
                form = candidate;
            }
        }

        // On restore, all entered state comes from the bundle and none of the resets below run.
        if (savedInstanceState != null) {
            fields = savedInstanceState.getParcelableArrayList("fields");
            issueModels = savedInstanceState.getParcelableArrayList("issueModels");
            details = savedInstanceState.getParcelable("details");
            pendingField = savedInstanceState.getInt("pendingField");
            pendingSlot = savedInstanceState.getInt("pendingSlot");
            imagePickerUtils = savedInstanceState.getParcelable("imagePickerUtils");
            if (imagePickerUtils != null) {
                // Rebinds the restored picker to this new activity instance and listener.
                imagePickerUtils.update(this, imageSelectionListener);
            }
        } else {
            // The list is new but holds the same Field objects as the form, so the per-field state
            // below is written onto those objects.
            fields = new ArrayList<>(form.fields.field);
            issueModels = new ArrayList<>();
            details = projectModel.details;
            for (Field field : fields) {
                // Every field starts empty so that validation sees it unfilled; only string and
                // number fields take a configured default, so a date field starts as "".
                field.enteredValue = "";
                if (isInputType(field.type) && field.value != null && field.value.defaultValue != null) {
                    field.enteredValue = field.value.defaultValue;
                }
                if (TextUtils.equals(field.type, "image")) {
                    // Three photo slots, each with a coordinate pair; an empty uuid means no photo
                    // and 0.0 means no coordinate.
                    field.imageUrls = new ArrayList<>(Arrays.asList("", "", ""));
                    field.latitudes = new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0));
                    field.longitudes = new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0));
                } else if (TextUtils.equals(field.type, "gps")) {
                    // One coordinate slot, filled from the current location on proceed; 0.0 marks
                    // it unfilled.
                    field.latitudes = new ArrayList<>(Arrays.asList(0.0));
                    field.longitudes = new ArrayList<>(Arrays.asList(0.0));
                } else if (TextUtils.equals(field.type, "issues")) {
                    for (Issue kind : field.issues.issue) {
                        // issueModels.size() before the add is the model's own index, stored as
                        // positionInList, and the generated view id becomes its row's id; the
                        // order, fields first and then kinds, is the order generateRows walks with
                        // issueIndex.
                        issueModels.add(new ProjectIssueModel(kind.label, "", kind.wsname, "", false,
                                View.generateViewId(), issueModels.size(),
                                new ArrayList<>(Arrays.asList("", "", "")),
                                new ArrayList<>(Arrays.asList("", "", "")),
                                new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0)),
                                new ArrayList<>(Arrays.asList(0.0, 0.0, 0.0))));
                    }
                }
            }
        }

        llFields = findViewById(R.id.activity_configurable_project_ll_fields);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        findViewById(R.id.activity_configurable_project_btn_proceed).setOnClickListener(this);
        // Rows are built only after fields and issueModels exist, since every row reads its state
        // from them.
        generateRows();

        locationUtil = new LocationUtil(this);
        // Location is started on entry so that captures and proceed can read a fix.
        locationUtil.handlePermissionAndStartLocation();

        // Analytic call
        Utils.setAnalyticTracker(this, "Project Form");
    }

    private static boolean isInputType(String type) {
        return TextUtils.equals(type, "string") || isNumberType(type);
    }

    private static boolean isNumberType(String type) {
        return TextUtils.equals(type, "integer") || TextUtils.equals(type, "double")
                || TextUtils.equals(type, "currency");
    }

    /**
     * Header rows of the package, then one row (or group of rows) per field. The rows that hold a
     * field's input carry the field's wsname as tag; each new-issue row carries the kind's wsname.
     */
    private void generateRows() {
        for (Header label : form.header) {
            // A form header label produces a row only when the package has a header with the same
            // wsname; an unmatched label adds nothing, and duplicate matches add one row each.
            for (Header value : projectModel.headerArrayList) {
                if (TextUtils.equals(label.wsname, value.wsname)) {
                    addTextRow(Html.fromHtml("<b>" + label.label + ": </b> " + value.value));
                }
            }
        }

        // Runs across all issues fields so that position always indexes the same model
        // initializeComponent created for that kind.
        int issueIndex = 0;
        for (int i = 0; i < fields.size(); i++) {
            final Field field = fields.get(i);
            if (isInputType(field.type) || TextUtils.equals(field.type, "date")) {
                View row = inflater.inflate(R.layout.row_configurable_input, llFields, false);
                // The wsname tag is how onSuccess finds an image field's row again with
                // findViewWithTag.
                row.setTag(field.wsname);
                ((TextView) row.findViewById(R.id.row_configurable_input_label)).setText(field.label);
                final EditText edtValue = row.findViewById(R.id.row_configurable_input_edt);
                if (TextUtils.equals(field.type, "date")) {
                    // Not focusable, so no keyboard opens; a tap opens the date picker instead.
                    edtValue.setFocusable(false);
                    edtValue.setHint(R.string.msg_select_date);
                    edtValue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDatePicker(edtValue);
                        }
                    });
                } else if (TextUtils.equals(field.type, "integer")) {
                    // Integer fields get digits only; double and currency fields also allow a
                    // decimal point.
                    edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (isNumberType(field.type)) {
                    edtValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                // Set before the watcher is added, so filling in the stored value does not trigger
                // it.
                edtValue.setText(field.enteredValue);
                edtValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each edit is stored at once, so the Field always holds the current text,
                        // including after recreation.
                        field.enteredValue = s.toString();
                    }
                });
                llFields.addView(row);

            } else if (TextUtils.equals(field.type, "image")) {
                addTextRow(Html.fromHtml("<b>" + field.label + ": </b>"));
                View picRow = inflater.inflate(R.layout.row_show_picture, llFields, false);
                picRow.setTag(field.wsname);
                for (int j = 0; j < 3; j++) {
                    // Final copies for the anonymous listener, which runs after the loop has moved
                    // on.
                    final int fieldIndex = i, slot = j;
                    ImageView ivSlot = picRow.findViewById(PICTURE_SLOT_IDS[j]);
                    // An empty slot shows the camera icon; a filled one shows the thumbnail for
                    // its stored uuid.
                    if (TextUtils.isEmpty(field.imageUrls.get(j))) {
                        ivSlot.setImageResource(R.drawable.ic_image_camera_alt);
                    } else {
                        ivSlot.setImageURI(Utils.getUriOfThumbnailFileFromUuId(field.imageUrls.get(j), this));
                    }
                    ivSlot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A capture starts only for an empty slot.
                            if (TextUtils.isEmpty(field.imageUrls.get(slot))
                                    && PermissionUtils.refreshPermissions(ConfigurableProjectActivity.this, true)) {
                                // The target is set before the picker is built, because its
                                // constructor launches the camera right away.
                                pendingField = fieldIndex;
                                pendingSlot = slot;
                                // Each capture writes to a new random-uuid .png in the app images
                                // directory; a filled slot or refused permissions start nothing.
                                imagePickerUtils = new ImagePickerUtils(ConfigurableProjectActivity.this, 1,
                                        REQUEST_CODE_CAMERA, 0,
                                        new File(Utils.getAppImagesDirectoryName(ConfigurableProjectActivity.this)
                                                + UUID.randomUUID() + ".png"),
                                        imageSelectionListener);
                            }
                        }
                    });
                }
                llFields.addView(picRow);

            } else if (TextUtils.equals(field.type, "gps")) {
                // GPS fields show only their label; the coordinates are taken on proceed.
                addTextRow(Html.fromHtml("<b>" + field.label + "</b>")).setTag(field.wsname);

            } else if (TextUtils.equals(field.type, "issues")) {
                addTextRow(Html.fromHtml("<b>" + field.label + ": </b>")).setTag(field.wsname);
                // j walks this field's kinds while issueIndex keeps counting across fields.
                for (int j = 0; j < field.issues.issue.size(); j++, issueIndex++) {
                    final int position = issueIndex;
                    ProjectIssueModel issueModel = issueModels.get(position);
                    View issueRow = inflater.inflate(R.layout.row_configurable_issue, llFields, false);
                    // The row takes the model's generated id, which onActivityResult uses to find
                    // the checkbox.
                    issueRow.setId(issueModel.editTextId);
                    issueRow.setTag(issueModel.issueApiName);
                    ((TextView) issueRow.findViewById(R.id.row_configurable_issue_txt)).setText(issueModel.issueName);
                    CheckBox cbSelected = issueRow.findViewById(R.id.row_configurable_issue_checkbox);
                    cbSelected.setChecked(issueModel.selected);
                    cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Ticking or unticking only flags the model; the issue text comes from
                            // the editor screen.
                            issueModels.get(position).selected = isChecked;
                        }
                    });
                    issueRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ConfigurableProjectActivity.this, IssueDetailEditorActivity.class);
                            // The editor returns the model, and onActivityResult puts it back at
                            // its positionInList.
                            intent.putExtra("issueModel", issueModels.get(position));
                            startActivityForResult(intent, REQUEST_CODE_NEW_ISSUE);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });
                    llFields.addView(issueRow);
                }

                Button btnExistingIssues = (Button) inflater.inflate(R.layout.row_configurable_button, llFields, false);
                btnExistingIssues.setText(field.label);
                btnExistingIssues.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ConfigurableProjectActivity.this, ExistingIssueActivity.class);
                        intent.putExtra("detailModel-issueList-existing", details);
                        intent.putStringArrayListExtra("newIssuesFromDynamicField", getExistingIssueNames(false));
                        // Each resolution flag is true only when the configured string equals
                        // "true"; a missing desc or picture gives false.
                        intent.putExtra("isDescResolution", field.desc != null && TextUtils.equals(field.desc.resolution, "true"));
                        intent.putExtra("isPicResolution", field.picture != null && TextUtils.equals(field.picture.resolution, "true"));
                        intent.putExtra("nameOfIssuesField", field.label);
                        startActivityForResult(intent, REQUEST_CODE_EXISTING_ISSUES);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                });
                llFields.addView(btnExistingIssues);
            }
        }
    }

    private View addTextRow(CharSequence text) {
        View row = inflater.inflate(R.layout.row_text_view, llFields, false);
        TextView txtLabel = row.findViewById(R.id.row_text_view_txt);
        txtLabel.setTextAppearance(this, R.style.FormTextField);
        txtLabel.setText(text);
        llFields.addView(row);
        // Returned so that callers can tag the row.
        return row;
    }

    /**
     * The picked date is written as dd/MM/yyyy; the field's text watcher stores it.
     */
    private void showDatePicker(final EditText edtValue) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, so month + 1 is written, e.g. month index 0
                // becomes 01.
                edtValue.setText(String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(R.string.msg_select_date);
        datePickerDialog.show();
    }

    /**
     * One entry per existing issue of the held Details, in its order: the label of the issue kind
     * with the same wsname (else the wsname itself), or with wsNames the wsname.
     */
    private ArrayList<String> getExistingIssueNames(boolean wsNames) {
        ArrayList<String> names = new ArrayList<>();
        if (details.issues != null) {
            // With wsNames false each entry is a display name, with true the raw wsname; both
            // calls walk the same issues in the same order, so the two lists are parallel, and a
            // null issues list gives an empty list.
            for (int j = 0; j < details.issues.size(); j++) {
                String wsname = details.issues.get(j).wsname;
                String name = wsname;
                for (ProjectIssueModel issueModel : issueModels) {
                    // No break, so the last matching kind supplies the name; with no match the
                    // wsname is used.
                    if (TextUtils.equals(issueModel.issueApiName, wsname)) {
                        name = issueModel.issueName;
                    }
                }
                names.add(wsNames ? wsname : name);
            }
        }
        return names;
    }

    ImageSelectionListener imageSelectionListener = new ImageSelectionListener() {
        @Override
        public void onSuccess(String filePath) {

        }

        @Override
        public void onSuccess(Uri uri) {
            // The photo is resized to the configured image size before it is recorded.
            ImageUtil.resizeImageTo(new File(uri.getPath()), configurableModel.content.imageSize,
                    getApplicationContext());
            // Uses the field and slot recorded when the capture began.
            Field field = fields.get(pendingField);
            field.imageUrls.set(pendingSlot, Utils.getUUIDFromCapturedFile(uri));
            Location loc = locationUtil.getLocation();
            // Without a fix the slot keeps 0.0.
            if (loc != null) {
                field.latitudes.set(pendingSlot, loc.getLatitude());
                field.longitudes.set(pendingSlot, loc.getLongitude());
            }
            ImageView ivSlot = llFields.findViewWithTag(field.wsname).findViewById(PICTURE_SLOT_IDS[pendingSlot]);
            // Clearing first makes the ImageView reload even when given a URI equal to the one it
            // already shows.
            ivSlot.setImageURI(null);
            ivSlot.setImageURI(Utils.getUriOfThumbnailFileFromOriginalFileUri(uri, getApplicationContext()));
        }

        @Override
        public void onFailure() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_configurable_project_btn_proceed:
                // A single location read serves every gps field; when it is null, gps fields keep
                // their previous value.
                Location location = locationUtil.getLocation();
                for (Field field : fields) {
                    if (TextUtils.equals(field.type, "gps") && location != null) {
                        field.latitudes.set(0, location.getLatitude());
                        field.longitudes.set(0, location.getLongitude());
                    }
                    // Only the first failing field is reported, and proceed stops there.
                    String message = getFieldError(field);
                    if (message != null) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name), message,
                                getString(R.string.ok), false, "", null);
                        return;
                    }
                }

                Intent intent = new Intent(this, NewProjectDetailsActivity.class);
                intent.putParcelableArrayListExtra("FieldModel", fields);
                intent.putParcelableArrayListExtra("IssueModel", issueModels);
                intent.putExtra("existingIssueModel", details);
                // The names and wsnames of the existing issues are sent as two parallel lists.
                intent.putStringArrayListExtra("newIssuesNames", getExistingIssueNames(false));
                intent.putStringArrayListExtra("newIssuesWsNames", getExistingIssueNames(true));
                intent.putParcelableArrayListExtra("headerArrayListLabel", form.header);
                intent.putParcelableArrayListExtra("headerArrayListValue", projectModel.headerArrayList);
                intent.putExtra("ppid", projectModel.ppId);
                intent.putExtra("packageId", projectModel.packageId);
                intent.putExtra("projectId", projectModel.projectId);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    /**
     * The alert text for a field that fails its checks, else null: a mandatory field must be
     * filled (image: one photo, gps: a fix), a number field must hold a number within min/max.
     */
    private String getFieldError(Field field) {
        boolean filled;
        if (TextUtils.equals(field.type, "image")) {
            // The three uuids are joined, so one photo in any slot is enough: "" + "abc" + "" is
            // not empty.
            filled = !TextUtils.isEmpty(field.imageUrls.get(0) + field.imageUrls.get(1) + field.imageUrls.get(2));
        } else if (TextUtils.equals(field.type, "gps")) {
            // Latitude 0.0 marks a gps field with no fix.
            filled = field.latitudes.get(0) != 0.0;
        } else {
            filled = !TextUtils.isEmpty(field.enteredValue);
        }
        // A field is mandatory only when its validation string equals "true".
        if (!filled && field.validation != null && TextUtils.equals(field.validation.mandatory, "true")) {
            return getString(R.string.msg_field_mandatory, field.label);
        }

        // Range checks apply only to filled number fields; an empty bound is skipped.
        if (filled && isNumberType(field.type)) {
            String min = field.value == null ? "" : Utils.checkNullability(field.value.min);
            String max = field.value == null ? "" : Utils.checkNullability(field.value.max);
            try {
                // E.g. min "1", max "10": entry "5" passes, while "12" or an unparseable "abc"
                // gives the out-of-range message.
                double number = Double.parseDouble(field.enteredValue);
                if ((TextUtils.isEmpty(min) || number >= Double.parseDouble(min))
                        && (TextUtils.isEmpty(max) || number <= Double.parseDouble(max))) {
                    return null;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return getString(R.string.msg_field_out_of_range, field.label, min, max);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, except that a cancelled location-settings request reports
        // location as off.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // A failure while handling the photo shows an alert rather than ending the
                    // screen.
                    try {
                        imagePickerUtils.processResultFromCamera(1, data);
                    } catch (Exception e) {
                        Utils.displayAlertDialog(this, getString(R.string.app_name),
                                getString(R.string.unable_to_process_image_result_retry), getString(R.string.ok),
                                false, "", null);
                        e.printStackTrace();
                    }
                    break;
                // Request code 1 belongs to the location settings flow.
                case LocationUtil.REQUEST_CHECK_SETTINGS:
                    locationUtil.handlePermissionAndStartLocation();
                    break;
                case REQUEST_CODE_NEW_ISSUE:
                    ProjectIssueModel issueModel = data.getParcelableExtra("issueModel");
                    // An issue with entered text counts as selected.
                    if (!TextUtils.isEmpty(issueModel.issueValue)) {
                        issueModel.selected = true;
                    }
                    // Replaces the model at its own index; ticking the checkbox in its row
                    // triggers the checkbox listener, which writes the same value.
                    issueModels.set(issueModel.positionInList, issueModel);
                    ((CheckBox) findViewById(issueModel.editTextId).findViewById(R.id.row_configurable_issue_checkbox))
                            .setChecked(issueModel.selected);
                    break;
                case REQUEST_CODE_EXISTING_ISSUES:
                    // The returned details replace the held ones entirely.
                    details = data.getParcelableExtra("detailModel-issueList-existing");
                    break;
            }
        } else if (requestCode == LocationUtil.REQUEST_CHECK_SETTINGS) {
            locationUtil.locationNotEnabled();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go on to the location helper.
        PermissionUtils.handlePermissionResult(this, locationUtil, requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("fields", fields);
        outState.putParcelableArrayList("issueModels", issueModels);
        outState.putParcelable("details", details);
        // The pending field and slot and the picker are saved so that a capture finishing after
        // recreation fills the right slot.
        outState.putInt("pendingField", pendingField);
        outState.putInt("pendingSlot", pendingSlot);
        outState.putParcelable("imagePickerUtils", imagePickerUtils);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Rebuilds the whole screen from the saved state; onCreate skipped this step.
        initializeComponent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity goes away.
        locationUtil.stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // The home arrow is consumed here, so the superclass does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
