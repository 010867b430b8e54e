// Stand-in for ImagePicker (com.esafirm.imagepicker, not served): opens the system's picker
// (ACTION_GET_CONTENT, image/*) or camera (ACTION_IMAGE_CAPTURE into a new MediaStore image, which
// needs no FileProvider) for a result under one request code. The result becomes a file path: a
// file: Uri's own path, other content copied into a file in the app's cache dir.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    static final int RC_IMAGE_PICKER = 553;

    private static Context appContext;
    /** Where the last camera start asked the photo to go; null after a gallery start. */
    private static Uri captureUri;

    private final Activity activity;
    private boolean includeVideo;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** The system's picker returns one item. */
    public ImagePicker single() {
        return this;
    }

    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(includeVideo ? "*/*" : "image/*");
        if (includeVideo)
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        started(activity, null);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static CameraOnly cameraOnly() {
        return new CameraOnly();
    }

    public static class CameraOnly {
        public void start(Activity activity) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri output = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            started(activity, output);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, RC_IMAGE_PICKER);
        }
    }

    private static synchronized void started(Activity activity, Uri output) {
        appContext = activity.getApplicationContext();
        captureUri = output;
    }

    /** True for a successful result of this picker that holds an image. */
    public static synchronized boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK
                && (data != null && data.getData() != null || captureUri != null);
    }

    public static synchronized Image getFirstImageOrNull(Intent data) {
        Uri uri = data != null && data.getData() != null ? data.getData() : captureUri;
        if (uri == null || appContext == null)
            return null;
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
        return path == null ? null : new Image(path);
    }

    private static String copyToCache(Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            File file = File.createTempFile("picked_", "." + (extension != null ? extension : "jpg"), appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
