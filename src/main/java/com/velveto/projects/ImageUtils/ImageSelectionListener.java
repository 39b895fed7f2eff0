package com.velveto.projects.ImageUtils;

import android.net.Uri;

/**
 * Receives the outcome of an {@link ImagePickerUtils} capture.
 */
public interface ImageSelectionListener {

    void onSuccess(Uri uri);

    void onSuccess(String filePath);

    void onFailure();
}
