/*
 * Shows a read-only preview of a project-package form filled in on an earlier screen, then stores
 * it for submission. Everything comes in through intent extras: header label/value pairs, field
 * values with their images and GPS points, newly selected issues, and existing issues marked
 * resolved. onCreate builds the preview as rows in one LinearLayout, and tapping an image opens
 * DialogActivity. Tapping submit builds the nested sppd JSON payload and records each non-empty
 * image id for upload. It then saves the details with resolved issues removed, the payload and the
 * sync time, returns to MainActivity and starts SynchronizationService.
 */
package com.velveto.projects.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.MainActivity;
import com.velveto.projects.R;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.dynamicfiedsmodels.Field;
import com.velveto.projects.dynamicfiedsmodels.Header;
import com.velveto.projects.model.ProjectFieldModel;
import com.velveto.projects.model.ProjectIssueModel;
import com.velveto.projects.projectmodel.Details;
import com.velveto.projects.projectmodel.Issue;
import com.velveto.projects.synchronization.SynchronizationService;
import com.velveto.projects.util.DialogListener;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.ProjectPackageSubmitWebService;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The submit button is the only view this class registers itself on. The two listener callbacks
 * only show alert dialogs.
 */
public class NewProjectDetailsActivity extends BaseActivity implements
		View.OnClickListener, ProjectPackageSubmitWebService.ProjectPackageSubmitListener {

	private Button btnSubmit;
	private LinearLayout llFields;

	private DBHelper dbHelper;
	/**
	 * Both lists start empty, but updateProjectData replaces them with the lists read from the
	 * intent.
	 */
	private ArrayList<ProjectFieldModel> fieldsModels = new ArrayList<>();
	private ArrayList<ProjectIssueModel> issueModels = new ArrayList<>();
	private TextView txtProject;
	private TextView txtPackage;
	/**
	 * Holds the form fields in display order. Each one's type string picks how it is previewed and
	 * serialised: date, double, currency, integer, string, image, issues or gps.
	 */
	private ArrayList<Field> fieldArrayList = new ArrayList<>();
	/**
	 * Read by the same index as existingIssueModels.issues when labelling resolved existing
	 * issues, so it must line up with that list.
	 */
	private ArrayList<String> newIssuesNames = new ArrayList<>();
	private ArrayList<String> newIssuesWsNames = new ArrayList<>();

	private SharedPreferences sharedPref;

	private LayoutInflater inflater;
	private Intent intent;

	/**
	 * generateHeaders replaces this starting empty list with the intent's list.
	 */
	private ArrayList<Header> headerArrayListLabel = new ArrayList<>();
	private ArrayList<Header> headerArrayListValue;
	/**
	 * The project-package details passed in. Its issues list is read during preview and payload
	 * building, and resolved entries are removed just before it is saved.
	 */
	private Details existingIssueModels;

	/**
	 * Scratch variable reused for every image lookup. Only the file from the current iteration
	 * matters.
	 */
	private File imageFile = null;
	/**
	 * Sequential id source for field label views: the first field's label gets 0, the next 1, and
	 * so on.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_project_details);

		initializeComponents();
		// Must run after initializeComponents, because building the rows needs inflater and
		// llFields.
		updateProjectData();
	}

	private void initializeComponents() {
		updateActionBar();

		this.dbHelper = ((AndraGovernmentApp) getApplicationContext())
				.getDatabaseHelper();

		btnSubmit = findViewById(R.id.activity_new_project_details_btn_ok);
		llFields = findViewById(R.id.activity_new_project_details_ll_fields);
		txtProject = findViewById(R.id.activity_new_project_details_txt_project);
		txtPackage = findViewById(R.id.activity_new_project_details_txt_package);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		btnSubmit.setOnClickListener(this);

		// Analytic call
		Utils.setAnalyticTracker(this, "Project Preview");
	}

	/**
	 * Builds the preview in a fixed order: header rows, a separator, one block per field, a
	 * separator, then the resolved existing issues. All the rows go into llFields.
	 */
	private void updateProjectData() {

		this.intent = getIntent();
		txtPackage.setVisibility(View.GONE);
		txtProject.setVisibility(View.GONE);
		// Runs here because it needs both the intent assigned above and the inflater set in
		// initializeComponents.
		generateHeaders();
		addSeparator();

		// The token and mobile_number stored here are later read by onClick and addImageUpload, so
		// those need this assignment first.
		sharedPref = getSharedPreferences("pref_user",
				Context.MODE_PRIVATE);
		fieldArrayList = intent.getParcelableArrayListExtra("FieldModel");
		issueModels = intent.getParcelableArrayListExtra("IssueModel");
		existingIssueModels = intent.getParcelableExtra("existingIssueModel");
		newIssuesNames = intent.getStringArrayListExtra("newIssuesNames");
		newIssuesWsNames = intent.getStringArrayListExtra("newIssuesWsNames");

		// Keeps the label of the last issues-type field. It stays empty if there is none, and the
		// resolved-issues heading then reads "Resolved Existing : ".
		String issuesLabel = "";
		for (int i = 0; i < fieldArrayList.size(); i++) {


			View fieldView = inflater.inflate(R.layout.row_text_view,
					null, false);
			TextView txtLabel = fieldView
					.findViewById(R.id.row_text_view_txt);
			txtLabel.setTextAppearance(this, R.style.FormTextField);

			// Date rows always use the fixed text "Date:" instead of the field's label.
			if (TextUtils.equals(fieldArrayList.get(i).type, "date")) {

				txtLabel.setText(Html.fromHtml("<b>" + "Date: " + "</b> "
						+ fieldArrayList.get(i).enteredValue));
				llFields.addView(fieldView);

			} else if (TextUtils.equals(fieldArrayList.get(i).type,
					"double") ||
					TextUtils.equals(fieldArrayList.get(i).type,
							"currency") ||
					TextUtils.equals(fieldArrayList.get(i).type,
							"integer") ||
					TextUtils.equals(fieldArrayList.get(i).type,
							"string")) {

				// finding and adding fields
				txtLabel.setText(Html.fromHtml("<b>"
						+ fieldArrayList.get(i).label + ": " + "</b> "
						+ fieldArrayList.get(i).enteredValue));
				llFields.addView(fieldView);

			} else if (TextUtils.equals(fieldArrayList.get(i).type,
					"image")) {
				// finding and adding images
				txtLabel.setText(Html.fromHtml("<b>"
						+ fieldArrayList.get(i).label + ": " + "</b> "));

				LinearLayout picLayout = (LinearLayout) inflater.inflate(
						R.layout.row_show_picture, null, false);

				// The picture row is added only if at least one image file is actually on disk, so
				// a field with no stored images shows just its label.
				boolean noImageFound = true;
				// This loop declares its own count, which hides the count field. The id counter is
				// not changed here. Each index j maps to a view id named show_picture_image1,
				// show_picture_image2 and so on.
				for (int j = 0, count = fieldArrayList.get(i).imageUrls.size(); j < count; j++) {
					ImageView selectedImage = picLayout
							.findViewById(getResources().getIdentifier(
									"show_picture_image" + (j + 1), "id",
									getPackageName()));

					if (!TextUtils
							.isEmpty(fieldArrayList.get(i).imageUrls.get(j))) {
						imageFile = Utils.getFileFromUUID(
								fieldArrayList.get(i).imageUrls.get(j), this);
						// A non-empty id whose file is missing leaves that slot as it is and does
						// not clear noImageFound.
						if (imageFile.exists()) {
							selectedImage.setImageURI(Uri.fromFile(imageFile));
							showImage(
									selectedImage,
									fieldArrayList.get(i).imageUrls.get(j),
									"",
									"",
									"");
							noImageFound = false;
						}
					} else {
						// Empty slots are moved to the end of the picture row and made INVISIBLE
						// rather than GONE, so they still take up space. For ids ["a", "", "c"],
						// the views end up in the order image1, image3, image2, with image2
						// hidden.
						picLayout.removeView(selectedImage);
						picLayout.addView(selectedImage);
						selectedImage.setVisibility(View.INVISIBLE);
					}
				}


				llFields.addView(fieldView);
				if (!noImageFound) {
					llFields.addView(picLayout);
				}

			} else if (TextUtils.equals(fieldArrayList.get(i).type,
					"issues")) {
				// Puts a separator before the issues block so it is set apart from the ordinary
				// fields.
				addSeparator();

				issuesLabel = fieldArrayList.get(i).label;
				txtLabel.setText(Html.fromHtml("<b>"
						+ fieldArrayList.get(i).label + ": " + "</b> "
						+ Utils.checkNullability(fieldArrayList.get(i).enteredValue)));
				llFields.addView(fieldView);

				// Only issues with selected set get a description row and pictures. Unselected
				// issues leave no trace in the preview.
				for (int j = 0; j < issueModels.size(); j++) {
					if (issueModels.get(j).selected) {
						View issueDescView = inflater.inflate(
								R.layout.row_text_view, null, false);
						TextView txtIssueDescLabel = issueDescView
								.findViewById(R.id.row_text_view_txt);
						txtIssueDescLabel
								.setTextAppearance(this, R.style.FormTextField);
						txtIssueDescLabel.setText(Html
								.fromHtml("<b>" + issueModels.get(j).issueName
										+ " description: " + "</b> "
										+ issueModels.get(j).issueValue));
						llFields.addView(issueDescView);

						LinearLayout picIssueLayout = (LinearLayout) inflater
								.inflate(R.layout.row_show_picture, null, false);

						boolean noIssueImageFound = true;
						for (int k = 0, count = issueModels.get(j).issueImageUris
								.size(); k < count; k++) {

							ImageView issueImage = picIssueLayout
									.findViewById(getResources().getIdentifier(
											"show_picture_image" + (k + 1),
											"id", getPackageName()));

							if (!TextUtils.isEmpty(issueModels.get(j).issueImageUris
									.get(k))) {

								imageFile = Utils.getFileFromUUID(
										issueModels.get(j).issueImageUris.get(k),
										this);
								if (imageFile.exists()) {
									issueImage.setImageURI(Uri
											.fromFile(imageFile));

									// Issue images pass the issue's name, description and the
									// image's own caption, so the enlarged view can show them.
									showImage(issueImage,
											issueModels.get(j).issueImageUris.get(k),
											Utils.checkNullability(issueModels.get(j).issueName),
											issueModels.get(j).issueValue,
											Utils.checkNullability(issueModels.get(j).issueImageDescriptions.get(k)));
									noIssueImageFound = false;
								}

							} else {
								picIssueLayout.removeView(issueImage);
								picIssueLayout.addView(issueImage);
								issueImage.setVisibility(View.INVISIBLE);
							}

						}
						if (noIssueImageFound == false) {
							llFields.addView(picIssueLayout);
						}

					}
				}

			}

			// The id is set after the type branches, so every field label is numbered, including
			// rows it never added to the layout.
			txtLabel.setId(count);
			count++;
		}

		addSeparator();
		// A null issues list counts as zero resolved issues, but the heading row below is still
		// added.
		ArrayList<Issue> existingIssues = existingIssueModels.issues;
		int existingIssuesCount = 0;
		if (null != existingIssues) {
			existingIssuesCount = existingIssues.size();
		}

		View existingIssueView = inflater.inflate(
				R.layout.row_text_view, null, false);
		TextView txtExistingIssueLabel = existingIssueView
				.findViewById(R.id.row_text_view_txt);
		txtExistingIssueLabel
				.setTextAppearance(this, R.style.FormTextField);
		txtExistingIssueLabel.setText(Html
				.fromHtml("<b>Resolved Existing " + issuesLabel + ": "
						+ "</b> "));
		llFields.addView(existingIssueView);

		for (int j = 0; j < existingIssuesCount; j++) {
			if (existingIssues.get(j).isResolved) {
				View issueDescView = inflater.inflate(
						R.layout.row_text_view, null, false);
				TextView txtIssueDescLabel = issueDescView
						.findViewById(R.id.row_text_view_txt);
				// From API 23 onward the single-argument setTextAppearance is used. Older versions
				// need the Context overload.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					txtIssueDescLabel.setTextAppearance(R.style.FormTextField);
				else
					txtIssueDescLabel
							.setTextAppearance(this, R.style.FormTextField);
				// The row label comes from newIssuesNames at the same index j as the existing
				// issue.
				txtIssueDescLabel.setText(Html
						.fromHtml("<b>" + newIssuesNames.get(j)
								+ " closing description: " + "</b> "
								+ Utils.checkNullability(existingIssues.get(j).newDescription)));
				llFields.addView(issueDescView);

				LinearLayout picIssueLayout = (LinearLayout) inflater
						.inflate(R.layout.row_show_picture, null, false);

				boolean noIssueImageFound = true;
				// Reads exactly slots 0 to 2 of issueImages, so every resolved issue must carry at
				// least three entries. Fewer would throw IndexOutOfBoundsException.
				String[] listOfImages = {
						existingIssues.get(j).pics.issueImages.get(0),
						existingIssues.get(j).pics.issueImages.get(1),
						existingIssues.get(j).pics.issueImages.get(2)
				};
				for (int k = 0; k < 3; k++) {

					ImageView issueImage = picIssueLayout
							.findViewById(getResources().getIdentifier(
									"show_picture_image" + (k + 1),
									"id", getPackageName()));

					if (!TextUtils.isEmpty(listOfImages[k])) {

						imageFile = Utils.getFileFromUUID(
								listOfImages[k],
								this);
						if (imageFile.exists()) {
							issueImage.setImageURI(Uri
									.fromFile(imageFile));

							showImage(issueImage,
									listOfImages[k],
									newIssuesNames.get(j),
									Utils.checkNullability(existingIssues.get(j).newDescription),
									existingIssues.get(j).pics.issueImageDescriptions.get(k));
							noIssueImageFound = false;
						}
					} else {
						picIssueLayout.removeView(issueImage);
						picIssueLayout.addView(issueImage);
						issueImage.setVisibility(View.INVISIBLE);
					}

				}
				if (noIssueImageFound == false) {
					llFields.addView(picIssueLayout);
				}
			}
		}
	}

	/**
	 * Adds a centred "label: value" row for every label/value pair whose wsname matches. Labels
	 * with no matching value are skipped. A wsname that appears twice in the value list gives two
	 * rows.
	 */
	private void generateHeaders() {
		this.headerArrayListLabel = intent
				.getParcelableArrayListExtra("headerArrayListLabel");
		this.headerArrayListValue = intent
				.getParcelableArrayListExtra("headerArrayListValue");
		for (int i = 0; i < headerArrayListLabel.size(); i++) {
			for (int j = 0; j < headerArrayListValue.size(); j++) {
				if (TextUtils.equals(headerArrayListLabel.get(i).wsname,
						headerArrayListValue.get(j).wsname)) {
					View headerView = inflater.inflate(
							R.layout.row_text_view, null, false);
					TextView txtLabel = headerView
							.findViewById(R.id.row_text_view_txt);
					txtLabel.setTextAppearance(this, R.style.FormTextField);
					txtLabel.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					txtLabel.setText(Html.fromHtml("<b>"
							+ headerArrayListLabel.get(i).label + ": " + "</b> "
							+ headerArrayListValue.get(j).value));
					llFields.addView(headerView);

				}
			}
		}
	}

	/**
	 * The line is 3 pixels tall and full width, with 25 pixels above and 5 below. These are raw
	 * pixel values, not dp.
	 */
	private void addSeparator() {
		View view = new View(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 3);
		params.setMargins(0, 25, 0, 5);
		view.setLayoutParams(params);
		view.setBackgroundResource(R.color.colorAccent);
		llFields.addView(view);

	}

	/**
	 * The payload nests as {"sppd":{"pp":{"ppid","usid","dts","fv":{...}}}}. Inside fv, each
	 * field's wsname maps to its value, and the image, issue and gps data sit under extra keys.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_new_project_details_btn_ok:
			// Building the JSON to submit
			JSONObject submitToServerJson = null;
			// This one timestamp is used as dts in the payload and as the submit and last-sync
			// time in the database, so all three match exactly.
			long currentDateAndTime = System.currentTimeMillis();
			try {
				submitToServerJson = new JSONObject();

				JSONObject ppJSON = new JSONObject();
				ppJSON.put("ppid", getIntent().getStringExtra("ppid"));
				ppJSON.put("usid", sharedPref.getString("token", ""));
				ppJSON.put("dts", currentDateAndTime);

				JSONObject fvJSON = new JSONObject();
				JSONObject issueJson = new JSONObject();

				for (int fieldIndex = 0; fieldIndex < fieldArrayList.size(); fieldIndex++) {

					// Every field with a non-empty wsname sends its entered value. For a gps field
					// the same key is replaced further down by its gps object.
					if (!TextUtils.isEmpty(Utils.checkNullability(fieldArrayList.get(fieldIndex).wsname))) {
						fvJSON.put(fieldArrayList.get(fieldIndex).wsname,
								fieldArrayList.get(fieldIndex).enteredValue);

					}
					if (TextUtils.equals(fieldArrayList.get(fieldIndex).type,
							"image")) {

						JSONObject tpJSON = new JSONObject();

						// Always writes three image slots. imageUrls must therefore hold at least
						// three entries, and empty ones become "" keys. The per-image description
						// mit_tpNdesc is always sent empty.
						for (int d = 0; d < 3; d++) {
							JSONObject gpsJSON = new JSONObject();

							if (!TextUtils
									.isEmpty(Utils.checkNullability(fieldArrayList.get(fieldIndex).imageUrls
											.get(d)))) {
								tpJSON.put("mit_tp" + (d + 1),
										fieldArrayList.get(fieldIndex).imageUrls
												.get(d));

								addImageUpload(
										this.intent.getStringExtra("packageId"),
										this.intent.getStringExtra("projectId"),
										fieldArrayList.get(fieldIndex).imageUrls
												.get(d),
										"1",
										"",
										"1");

							} else {
								tpJSON.put("mit_tp" + (d + 1), "");
							}
							tpJSON.put("mit_tp" + (d + 1) + "desc", "");

							// A latitude of exactly 0.0, or a missing entry, counts as no fix and
							// sends empty lat and lon. Latitude 12.5 with longitude 80.1 sends
							// "12.5" and "80.1".
							if (fieldArrayList.get(fieldIndex).latitudes != null
									&& fieldArrayList.get(fieldIndex).latitudes
											.size() > d
									&& fieldArrayList.get(fieldIndex).latitudes.get(d) != 0.0) {
								gpsJSON.put(
										"lat",
										fieldArrayList.get(fieldIndex).latitudes
												.get(d).toString().trim());
								gpsJSON.put(
										"lon",
										fieldArrayList.get(fieldIndex).longitudes
												.get(d).toString().trim());
							} else {
								gpsJSON.put("lat", "");
								gpsJSON.put("lon", "");
							}
							tpJSON.put("gps" + (d + 1), gpsJSON);
						}
						fvJSON.put("tp", tpJSON);
					}
					if (TextUtils.equals(fieldArrayList.get(fieldIndex).type,
							"issues")) {
						JSONObject newIssuesJson = new JSONObject();
						// Only selected issues are serialised, each keyed by its issueApiName. A
						// second issue with the same api name replaces the first in the JSON
						// object.
						int issueCount = issueModels.size();

						for (int i = 0; i < issueCount; i++) {

							if (issueModels.get(i).selected) {

								JSONObject newIssueObject = new JSONObject();

								JSONObject picJSON = new JSONObject();
                                JSONObject gpsJSON = new JSONObject();

								newIssueObject.put("desc",
										issueModels.get(i).issueValue);

								// Like image fields, each issue always gets pic1 to pic3, pic1desc
								// to pic3desc and gps1 to gps3. Its image, description, latitude
								// and longitude lists must each hold three entries.
								for (int x = 0; x < 3; x++) {

									JSONObject gpsDetailsJSON = new JSONObject();
									if (!TextUtils
											.isEmpty(Utils.checkNullability(issueModels.get(i).issueImageUris
													.get(x)))) {
										picJSON.put("pic" + (x + 1),
												issueModels.get(i).issueImageUris
														.get(x));

										addImageUpload(
												this.intent
														.getStringExtra("packageId"),
												this.intent
														.getStringExtra("projectId"),
												issueModels.get(i).issueImageUris
														.get(x),
												"1", "",
												"1");

									} else {
										picJSON.put("pic" + (x + 1), "");
									}

									if (!TextUtils
											.isEmpty(Utils.checkNullability(issueModels.get(i).issueImageDescriptions
													.get(x)))) {
										picJSON.put(
												"pic" + (x + 1) + "desc",
												issueModels.get(i).issueImageDescriptions
														.get(x));
									} else {
										picJSON.put("pic" + (x + 1) + "desc",
												"");
									}
									if (issueModels.get(i).latitudes.get(x) != 0.0) {
										gpsDetailsJSON
												.put("lat",
														issueModels.get(i).latitudes
																.get(x).toString()
																.trim());
										gpsDetailsJSON
												.put("lon",
														issueModels.get(i).longitudes
																.get(x).toString()
																.trim());
									} else {
										gpsDetailsJSON.put("lat", "");
										gpsDetailsJSON.put("lon", "");
									}
                                    gpsJSON.put("gps" + (x + 1),gpsDetailsJSON);


								}
								newIssueObject.put("pic",picJSON);
								newIssueObject.put("gps",gpsJSON);

								newIssuesJson.put(issueModels.get(i).issueApiName,
										newIssueObject);
							}
						}

						issueJson.put("new", newIssuesJson);
						// The existing array is built only when an issues-type field is present,
						// and getExistingIssuesJSon may throw, which lands in the catch below.
						issueJson.put("existing", getExistingIssuesJSon());

					}

					if (TextUtils.equals(fieldArrayList.get(fieldIndex).type,
							"gps")) {

						JSONObject gpsJSON = new JSONObject();
						JSONObject gpsDetailsJSON = new JSONObject();

						if (fieldArrayList.get(fieldIndex).latitudes.get(0) != 0.0) {
							gpsDetailsJSON.put("lat",
									fieldArrayList.get(fieldIndex).latitudes.get(0).toString().trim());
							gpsDetailsJSON.put("lon",
									fieldArrayList.get(fieldIndex).longitudes.get(0).toString().trim());
						} else {
							gpsDetailsJSON.put("lat", "");
							gpsDetailsJSON.put("lon", "");
						}
						gpsJSON.put("gps", gpsDetailsJSON);

						fvJSON.put(fieldArrayList.get(fieldIndex).wsname, gpsJSON);
					}

				}

				// Always added. Without an issues-type field this sends "issues": {}.
				fvJSON.put("issues", issueJson);

				ppJSON.put("fv", fvJSON);

				JSONObject sppdJSON = new JSONObject();
				sppdJSON.put("pp", ppJSON);
				submitToServerJson.put("sppd", sppdJSON);
			} catch (Exception e) {
				e.printStackTrace();
				// A payload that failed midway is neither queued nor applied to the stored details.
				Utils.displayAlertDialog(this, getString(R.string.app_name),
						getString(R.string.unable_to_process_your_request), getString(R.string.ok),
						false, "", null);
				return;
			}

			// This runs only after the payload is built, because getExistingIssuesJSon selects the
			// same resolved entries. Removing them earlier would leave the existing array empty.
			if (existingIssueModels.issues != null) {
				ArrayList<Issue> itemsToRemove = new ArrayList<Issue>();
				for (int i = 0; i < existingIssueModels.issues.size(); i++) {
					if (existingIssueModels.issues.get(i).isResolved) {
						itemsToRemove.add(existingIssueModels.issues.get(i));

					}
				}
				// Removes the collected items after the index loop finishes, so removing them does
				// not shift the indexes the loop is reading.
				existingIssueModels.issues.removeAll(itemsToRemove);
			}
			// Gson serialises the details without the resolved issues, so the stored package keeps
			// only unresolved ones.
			String ppDetailsJson = new Gson().toJson(existingIssueModels);


			// update PP table
			dbHelper.updatePPTable(ppDetailsJson,
					getIntent().getStringExtra("ppid"),
					sharedPref.getString("mobile_number", ""));
			// update SubmitProjectTable
			dbHelper.addSubmitDetailProject(getIntent().getStringExtra("ppid"),
					getIntent().getStringExtra("packageId"), getIntent()
							.getStringExtra("projectId"), sharedPref.getString(
							"mobile_number", ""), submitToServerJson
							.toString(), String.valueOf(currentDateAndTime),
					"1", "1");
			// update LastUpdatedTable
			dbHelper.addLastSyncTime(getIntent().getStringExtra("ppid"),
					getIntent().getStringExtra("packageId"), getIntent()
							.getStringExtra("projectId"), sharedPref.getString(
							"mobile_number", ""), String
							.valueOf(currentDateAndTime));

			// Back to main page
			final Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity back by closing this activity and any
			// others stacked above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

			// service call to sync
			startService(new Intent(this, SynchronizationService.class));
			break;
		}
	}

	/**
	 * Returns an array with one single-key object per resolved issue, {wsname: {id, desc, pic,
	 * gps}}. Unresolved issues are skipped, and a null issues list yields []. Unlike new issues,
	 * lat and lon go in as numbers rather than trimmed strings.
	 */
	private JSONArray getExistingIssuesJSon() {

		ArrayList<Issue> existingIssues = existingIssueModels.issues;
		int existingIssuesCount = 0;

		if (null == existingIssues) {
			existingIssuesCount = 0;
		} else {
			existingIssuesCount = existingIssues.size();
		}

		JSONArray jsonIssuesArray = new JSONArray();
		try {

			for (int i = 0; i < existingIssuesCount; i++) {
				JSONObject jsonIssue = new JSONObject();

				// Built on every pass, but these objects only reach the array when the issue is
				// resolved.
				JSONObject jsonObject = new JSONObject();
				JSONObject jsonPic = new JSONObject();
				JSONObject jsonGpsParent = new JSONObject();

				if (existingIssues.get(i).isResolved) {

					jsonObject.put("id", existingIssues.get(i).id);
					jsonObject.put(
							"desc",
							(TextUtils
									.isEmpty(existingIssues.get(i).newDescription) ? ""
									: existingIssues.get(i).newDescription));

					for (int x = 0; x < 3; x++) {

						JSONObject gpsDetailsJSON = new JSONObject();
						if (!TextUtils
								.isEmpty(Utils.checkNullability(existingIssues.get(i).pics.issueImages
										.get(x)))) {
							jsonPic.put("pic" + (x + 1),existingIssues.get(i).pics.issueImages.get(x));

							// Existing-issue images are recorded with the last argument "0", where
							// new-issue and field images pass "1".
							addImageUpload(
										this.intent
												.getStringExtra("packageId"),
										this.intent
												.getStringExtra("projectId"),
										existingIssues.get(i).pics.issueImages
												.get(x),
										"1",
										"",
										"0");

						} else {
							jsonPic.put("pic" + (x + 1), "");
						}

						if (!TextUtils
								.isEmpty(Utils.checkNullability(existingIssues.get(i).pics.issueImageDescriptions
										.get(x)))) {
							jsonPic.put(
									"pic" + (x + 1) + "desc",
									existingIssues.get(i).pics.issueImageDescriptions
											.get(x));
						} else {
							jsonPic.put("pic" + (x + 1) + "desc", "");
						}
						// The same 0.0 rule as for new issues applies. Latitudes and longitudes
						// need three entries per issue.
						if (existingIssues.get(i).pics.latitudes.get(x) != 0.0) {
							gpsDetailsJSON
									.put("lat",
											existingIssues.get(i).pics.latitudes
													.get(x));
							gpsDetailsJSON
									.put("lon",
											existingIssues.get(i).pics.longitudes
													.get(x));
						} else {
							gpsDetailsJSON.put("lat", "");
							gpsDetailsJSON.put("lon", "");
						}
						jsonGpsParent.put("gps" + (x + 1), gpsDetailsJSON);

					}

					jsonObject.put("pic", jsonPic);
					jsonObject.put("gps", jsonGpsParent);

					jsonIssue.put(existingIssues.get(i).wsname, jsonObject);

					jsonIssuesArray.put(jsonIssue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A partial array would drop resolved issues: the submit fails instead.
			throw new IllegalStateException(e);
		}
		return jsonIssuesArray;
	}


	/**
	 * Success callback of ProjectPackageSubmitWebService. Pressing OK returns to MainActivity with
	 * CLEAR_TOP, and cancel does nothing.
	 */
	@Override
	public void projectUpdated() {
		Utils.displayAlertDialog(this, getString(R.string.app_name),
				getString(R.string.data_submited), getString(R.string.ok),
				false, "", new DialogListener() {

					@Override
					public void handleOk() {
						final Intent intent = new Intent(
								NewProjectDetailsActivity.this,
								MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
					}

					@Override
					public void handleCancel() {
					}
				});

	}

	/**
	 * Failure callback. It only shows an alert using the unable_to_login string and leaves the
	 * user on this screen.
	 */
	@Override
	public void projectNotUpdated() {
		Utils.displayAlertDialog(this, getString(R.string.app_name),
				getString(R.string.unable_to_login), getString(R.string.ok),
				false, "", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action-bar home item is handled here. Every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			// When the activity is already finishing or destroyed, returns false without going
			// back, so no second finish is started.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// For API level 17 and above
				if (!isDestroyed() && !isFinishing()) {
					onBackPressed();
				} else {
					return false;
				}
			} else {
				// For API level below 17
				// "isDestroyed()" method is not available for API level < 17
				if (!isFinishing()) {
					onBackPressed();
				} else {
					return false;
				}
			}
			break;

		default:
			return super.onOptionsItemSelected(item);

		}

		return true;
	}

	/**
	 * Ends this screen directly with finish and does not call the superclass.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Adds a click listener only when imageUri is non-empty. Views without a listener do nothing
	 * when tapped.
	 */
	public void showImage(final ImageView imageView, final String imageUri,
						  final String issueLabel, final String issueDescription,
						  final String issueImageDescription) {

		if (!TextUtils.isEmpty(Utils.checkNullability(imageUri))) {
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), DialogActivity.class);
					intent.putExtra("imageUri", imageUri);
					intent.putExtra("issueLabel", issueLabel);
					// issueDescription is left out entirely when empty, so DialogActivity gets no
					// such extra. The label and the image caption are always sent, even as "".
					if (!TextUtils.isEmpty(issueDescription)) {
						intent.putExtra("issueDescription", issueDescription);
					}
					intent.putExtra("issueImageDescription",
							issueImageDescription);

					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Adds one row to the image-upload table through DBHelper, adding the user's mobile number and
	 * token from sharedPref. It needs updateProjectData to have set sharedPref first.
	 */
	private void addImageUpload(String packageid, String projectid,
			String uuid, String type, String localpath, String syncstatus) {

		DBHelper dbHelper = ((AndraGovernmentApp) getApplicationContext())
				.getDatabaseHelper();
		String token = sharedPref.getString("token", "");
		dbHelper.addImageUpload(packageid, projectid,
				sharedPref.getString("mobile_number", ""), token, uuid, type,
				localpath, syncstatus);
	}
}
