package com.velveto.projects.synchronization;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velveto.projects.AndraGovernmentApp;
import com.velveto.projects.ImageUtils.ImageUtil;
import com.velveto.projects.R;
import com.velveto.projects.db.DBHelper;
import com.velveto.projects.model.SubmitDetailsModel;
import com.velveto.projects.util.NetUtils;
import com.velveto.projects.util.Utils;
import com.velveto.projects.webservice.ImageDownloadBaseWebService;
import com.velveto.projects.webservice.ImageUploadBaseWebService;
import com.velveto.projects.webservice.ProjectPackageSubmitWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageDownloadService
 * class used to download the images from server which are not
 * available locally, then submit the pending project details with
 * {@link ProjectPackageSubmitWebService} and lastly upload the images not yet synchronized
 */
public class ImageDownloadService extends IntentService {

	/**
	 * user shared preferences
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * array list of pp uuid for download
	 */
	private ArrayList<String> imagesToDownload;

	/**
	 * database helper object
	 */
	private DBHelper dbHelper;

	/**
	 * count for images to download
	 */
	private int lastDownloadedImageNumber = 0;

	/**
	 * count for images to upload
	 */
	private int lastUploadedImageNumber = 0;

	/**
	 * array list of project details to submit to server
	 */
	private ArrayList<SubmitDetailsModel> submitDetailsModels;

	/**
	 * array list for images uuid to upload
	 */
	private ArrayList<String> imagesToUpload;

	/**
	 * count for project submit
	 */
	private int lastSubmittedProject = 0;

	/**
	 * The name labels the worker thread.
	 */
	public ImageDownloadService() {
		super("ImageDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Every exit from the chain clears isSyncRunning and broadcasts sync_submit_details, so
		// the main activity stops treating the sync as running.
		dbHelper = ((AndraGovernmentApp) getApplicationContext()).getDatabaseHelper();
		if (!dbHelper.isUserLogin()) {
			SynchronizationService.isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
			return;
		}
		sharedPreferences = getSharedPreferences("pref_user", Context.MODE_PRIVATE);
		imagesToDownload = dbHelper.getExistingImageUUID(sharedPreferences.getString("mobile_number", ""));
		if (NetUtils.isNetworkAvailable(this)) {
			//download all the image
			startNextImageDownload();
		} else {
			SynchronizationService.isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
		}
	}

	/**
	 * listener for image upload web service, marks the image uploaded on success and starts next image upload
	 */
	private ImageUploadBaseWebService.ImageUploadListener imageUploadListener = new ImageUploadBaseWebService.ImageUploadListener() {

		@Override
		public void imageUploadSuccessful(String response) {
			Utils.displayLog(getClass(), "image upload response:" + response);
			try {
				JSONObject result = new JSONObject(response);
				result = result.getJSONObject("result");
				if (result.getString("status").equalsIgnoreCase("SUCCESS")) {
					// lastUploadedImageNumber is incremented before each request, so minus one is
					// the image just sent. The first upload sets it to 1 and reads index 0.
					dbHelper.updateImageUploaded(imagesToUpload.get(lastUploadedImageNumber - 1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A malformed response still moves on, so one bad image does not stop the remaining
			// uploads.
			startNextImageUpload();
		}

		@Override
		public void imageUploadFailed() {
			Utils.displayLog(getClass(), "image upload failed");
			startNextImageUpload();
		}
	};

	/**
	 * listener for project submit web service, marks the detail synced when updated successfully and starts next project submit
	 */
	private ProjectPackageSubmitWebService.ProjectPackageSubmitListener projectPackageSubmitListener = new ProjectPackageSubmitWebService.ProjectPackageSubmitListener() {

		@Override
		public void projectUpdated() {
			// lastSubmittedProject is one past the project just sent, because it is incremented
			// before each request.
			if (submitDetailsModels.size() > (lastSubmittedProject - 1)) {
				SubmitDetailsModel submitDetailsModel = submitDetailsModels.get(lastSubmittedProject - 1);
				submitDetailsModel.jsonSync = "0";
				dbHelper.addSubmitDetailProject(submitDetailsModel);
			}
			startNextProjectSubmit();
		}

		@Override
		public void projectNotUpdated() {
			startNextProjectSubmit();
		}
	};

	/**
	 * listener for image download web service, saves the downloaded image
	 * in background and starts next image download
	 */
	private ImageDownloadBaseWebService.ImageDownloadListener imageDownloadListener = new ImageDownloadBaseWebService.ImageDownloadListener() {

		@Override
		public void imageDownloadSuccessful(String response) {
			// The file is written on a background task while the next download starts at once, so
			// saves may overlap later requests.
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					try {
						JSONObject dataObject = new JSONObject(params[0]);
						JSONObject jsonObject = dataObject.getJSONObject("result");
						if (jsonObject.getString("status").equalsIgnoreCase("SUCCESS")) {
							jsonObject = dataObject.getJSONObject("data");
							String uuId = jsonObject.getString("id");
							String img = jsonObject.getString("img");
							jsonObject.getString("ext");
							// This also rejects the literal text "null" in any letter case.
							if (uuId != null && !uuId.equalsIgnoreCase("null")) {
								File file = new File(Utils.getAppImagesDirectoryName(getApplicationContext()) + uuId + ".png");
								// The id comes from the response, so a value with ".." or
								// separators could point outside the images directory. Such
								// responses are dropped.
								if (!isInsideImagesDirectory(file)) {
									return null;
								}
								if (!file.exists()) {
									Bitmap bitmap = ImageUtil.byteToBitmap(Base64.decode(img, Base64.DEFAULT));
									if (bitmap != null && img != null) {
										if (saveBitmapToFile(bitmap, file)) {
											// The row is marked only after the file is written, so
											// a failed save leaves it unmarked.
											dbHelper.updateExistingImageUUID(uuId);
										}
									}
								} else {
									dbHelper.updateExistingImageUUID(uuId);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute(response);
			startNextImageDownload();
		}

		@Override
		public void imageDownloadFailed() {
			Utils.displayLog(getClass(), "image download failed");
			startNextImageDownload();
		}
	};

	/**
	 * start the image download web service
	 */
	private void startNextImageDownload() {
		if (!dbHelper.isUserLogin()) {
			SynchronizationService.isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
			return;
		}
		if (imagesToDownload.size() > lastDownloadedImageNumber) {
			String uuId = imagesToDownload.get(lastDownloadedImageNumber);
			File file = new File(Utils.getAppImagesDirectoryName(getApplicationContext()) + uuId + ".png");
			//skip the images which are already available locally
			while (file.exists()) {
				dbHelper.updateExistingImageUUID(uuId);
				lastDownloadedImageNumber++;
				if (imagesToDownload.size() <= lastDownloadedImageNumber) {
					submitDetailsModels = dbHelper.getJsonFromSubmitDetailsTable(sharedPreferences
							.getString("mobile_number", ""));
					startNextProjectSubmit();
					return;
				}
				uuId = imagesToDownload.get(lastDownloadedImageNumber);
				file = new File(Utils.getAppImagesDirectoryName(getApplicationContext()) + uuId + ".png");
			}
			new ImageDownloadBaseWebService(this, getString(R.string.apis_image_download), uuId, 0, imageDownloadListener);
			// Incremented after the request starts, so it points at the next image to check when
			// the listener calls back.
			lastDownloadedImageNumber++;
		} else {
			submitDetailsModels = dbHelper.getJsonFromSubmitDetailsTable(sharedPreferences
					.getString("mobile_number", ""));
			startNextProjectSubmit();
		}
	}

	/**
	 * checks that the given file resolves to a location inside the app images directory
	 * @param file
	 * @return boolean
	 */
	private boolean isInsideImagesDirectory(File file) {
		try {
			String base = new File(Utils.getAppImagesDirectoryName(getApplicationContext())).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/images2/a.png" from matching the
			// base "/images". Canonical paths resolve ".." and symbolic links first.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * method to save the downloaded bitmap image to file
	 * @param bitmap
	 * @param file
	 * @return boolean
	 */
	private boolean saveBitmapToFile(Bitmap bitmap, File file) {
		boolean save = false;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
			save = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					// A close failure is ignored, and the save still counts as done.
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
		if (save) {
			// The thumbnail is made only when the write succeeded.
			ImageUtil.makeThumbnailImage(file, 20, getApplicationContext());
		}
		return save;
	}

	/**
	 * start the project submit web service
	 */
	private void startNextProjectSubmit() {
		if (!dbHelper.isUserLogin()) {
			SynchronizationService.isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
			return;
		}
		if (submitDetailsModels.size() > lastSubmittedProject) {
			// Incremented before the request, so projectUpdated reads index lastSubmittedProject -
			// 1.
			lastSubmittedProject++;
			new ProjectPackageSubmitWebService(this, submitDetailsModels.get(lastSubmittedProject - 1).json,
					projectPackageSubmitListener, false);
		} else {
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_pp_details"));
			// By here every pending project has been tried, whether it failed or not. The upload
			// list is keyed by the "token" preference, not "mobile_number".
			imagesToUpload = dbHelper.getImageListWhichNotSynchronized(sharedPreferences.getString("token", ""));
			startNextImageUpload();
		}
	}

	/**
	 * start the upload to the image upload web service
	 */
	private void startNextImageUpload() {
		if (!dbHelper.isUserLogin()) {
			SynchronizationService.isSyncRunning = false;
			//sending broadcast message to the main activity
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
			return;
		}
		if (imagesToUpload.size() > lastUploadedImageNumber) {
			lastUploadedImageNumber++;
			new ImageUploadBaseWebService(this, getString(R.string.apis_image_upload), Utils.getFileFromUUID(
					imagesToUpload.get(lastUploadedImageNumber - 1), getApplicationContext()), 0, imageUploadListener);
		} else {
			new AsyncTask<String, Void, Void>() {

				@Override
				protected Void doInBackground(String... params) {
					// This runs off the main thread, and isSyncRunning is cleared only after both
					// updates finish.
					dbHelper.updateSubmitDetailTable();
					dbHelper.updateLastSyncTime();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					SynchronizationService.isSyncRunning = false;
					//sending broadcast message to the main activity
					LocalBroadcastManager.getInstance(ImageDownloadService.this).sendBroadcast(new Intent("com.action.main.sync_submit_details"));
				}
			}.execute();
		}
	}
}
