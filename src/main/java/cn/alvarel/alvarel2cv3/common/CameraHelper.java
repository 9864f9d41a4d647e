/*
 * Builds a camera intent that writes to a new timestamped file and remembers that file's path, so
 * the caller can scan and use the photo after the camera returns. Call createCaptureIntent before
 * handleCaptureResult or getCurrentPhotoPath; until then the path is null.
 */
package cn.alvarel.alvarel2cv3.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera capture into a new JPEG in the app's picture folder, handed to the camera app through
 * the app's FileProvider. The path survives the activity being recreated while the camera is in
 * front (syncInstanceState on save and on restore).
 */
public class CameraHelper {

    private static final String KEY_PHOTO_PATH = "camera_photo_path";

    private final Activity activity;
    private String currentPhotoPath;

    public CameraHelper(Activity activity) {
        this.activity = activity;
    }

    /** Asks for the camera permission first when it is missing, and then throws. */
    public Intent createCaptureIntent() throws IOException {
        // Without the permission no intent is built; the caller gets the IOException and can try
        // again after the permission result.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 101);
            throw new IOException("camera permission not granted");
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) throw new IOException("no picture folder");
        // Names are precise only to the second, so two captures within the same second share one
        // file name.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg");
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        currentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** Lets the media scanner index the new photo. */
    public void handleCaptureResult() {
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{currentPhotoPath}, null, null);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    /** Writes the pending path into the bundle when there is one, else reads it back from it. */
    public void syncInstanceState(Bundle state) {
        // Example: before the camera opens, onSaveInstanceState calls this while the path is set,
        // and the path is stored; the recreated helper starts with a null path and reads it back
        // from the restored bundle.
        if (state == null) return;
        if (currentPhotoPath != null) {
            state.putString(KEY_PHOTO_PATH, currentPhotoPath);
        } else {
            currentPhotoPath = state.getString(KEY_PHOTO_PATH);
        }
    }
}
