package com.velveto.projects.ImageUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes one photo with the camera into a given file. The constructor starts the capture; the
 * activity hands the result back through processResultFromCamera. It is Parcelable so that a
 * result arriving after the activity was recreated still finds its target: only the target path
 * and the ints are parcelled, and update() binds the new activity and listener.
 */
public class ImagePickerUtils implements Parcelable {

    private Activity activity;
    private ImageSelectionListener imageSelectionListener;

    /**
     * pickerType and pickerOption are kept as given (callers pass 1 and 0); the capture does not
     * depend on them.
     */
    private int pickerType;
    private int requestCode;
    private int pickerOption;
    private String targetPath;

    public ImagePickerUtils(Activity activity, int pickerType, int requestCode, int pickerOption,
                            File target, ImageSelectionListener imageSelectionListener) {
        this.activity = activity;
        this.pickerType = pickerType;
        this.requestCode = requestCode;
        this.pickerOption = pickerOption;
        this.targetPath = target.getAbsolutePath();
        this.imageSelectionListener = imageSelectionListener;

        // The camera writes straight into the target through a content:// URI of the app's
        // FileProvider, which needs write permission on that URI.
        Uri outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", target);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    protected ImagePickerUtils(Parcel in) {
        pickerType = in.readInt();
        requestCode = in.readInt();
        pickerOption = in.readInt();
        targetPath = in.readString();
    }

    public static final Creator<ImagePickerUtils> CREATOR = new Creator<ImagePickerUtils>() {
        @Override
        public ImagePickerUtils createFromParcel(Parcel in) {
            return new ImagePickerUtils(in);
        }

        @Override
        public ImagePickerUtils[] newArray(int size) {
            return new ImagePickerUtils[size];
        }
    };

    /**
     * Binds a picker restored from saved state to the new activity and listener.
     */
    public void update(Activity activity, ImageSelectionListener imageSelectionListener) {
        this.activity = activity;
        this.imageSelectionListener = imageSelectionListener;
    }

    /**
     * Called on RESULT_OK. With EXTRA_OUTPUT the camera returns no data, so the Intent is not
     * read: the photo is in the target file, whose file:// URI goes to the listener.
     */
    public void processResultFromCamera(int pickerType, Intent data) {
        imageSelectionListener.onSuccess(Uri.fromFile(new File(targetPath)));
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pickerType);
        dest.writeInt(requestCode);
        dest.writeInt(pickerOption);
        dest.writeString(targetPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
