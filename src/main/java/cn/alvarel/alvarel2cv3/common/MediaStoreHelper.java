/*
 * Builds photo albums from MediaStore on a new thread and posts the result back through a
 * main-looper Handler. query walks the JPEG and PNG rows newest first and adds each photo both to
 * the ALL directory and to its bucket's directory, so both lists share the same Photo object. The
 * callback is skipped if the activity is finishing when the result arrives.
 */
package cn.alvarel.alvarel2cv3.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.alvarel.alvarel2cv3.response.Photo;
import cn.alvarel.alvarel2cv3.response.PhotoDirectory;
import cn.alvarel.alvarel2cv3.wuxi.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's JPEG and PNG images from MediaStore, newest first, on a background thread,
 * and hands them to the callback on the main thread: directory 0 holds all of them, then one
 * directory per bucket.
 */
public class MediaStoreHelper {

    public interface DirectoriesCallback {
        void onDirectoriesLoaded(List<PhotoDirectory> directories);
    }

    public static void loadPhotoDirectories(final Activity activity, Bundle args, final DirectoriesCallback callback) {
        // The query uses only the application context; the activity itself is used only on the
        // main thread.
        final Context context = activity.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = query(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) callback.onDirectoriesLoaded(directories);
                    }
                });
            }
        }).start();
    }

    private static List<PhotoDirectory> query(Context context) {
        PhotoDirectory all = new PhotoDirectory();
        all.setId("ALL");
        all.setName(context.getString(R.string.profile_all_photos));
        // LinkedHashMap keeps buckets in the order first seen, so with the DESC sort the bucket
        // holding the newest photo comes first.
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves only the ALL directory, with no photos and no cover.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are read by index in projection order: 0 id, 1 file path, 2 bucket
                    // id, 3 bucket name.
                    Photo photo = new Photo(cursor.getInt(0), cursor.getString(1));
                    String bucketId = cursor.getString(2);
                    PhotoDirectory directory = buckets.get(bucketId);
                    if (directory == null) {
                        directory = new PhotoDirectory();
                        directory.setId(bucketId);
                        directory.setName(cursor.getString(3));
                        // The first row of a bucket is its newest photo, so it becomes the cover.
                        // Example: rows A (Camera), B (Screens), C (Camera) give Camera [A, C]
                        // with cover A, Screens [B] with cover B, and ALL [A, B, C] with cover A.
                        directory.setCoverPath(photo.getPath());
                        buckets.put(bucketId, directory);
                    }
                    directory.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
            } finally {
                cursor.close();
            }
        }
        if (!all.getPhotos().isEmpty()) all.setCoverPath(all.getPhotos().get(0).getPath());
        List<PhotoDirectory> directories = new ArrayList<>();
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }
}
