/*
 * Opens image picking, photo or video capture, or a pick-or-capture chooser once the runtime
 * permissions each case needs are held. openMedia maps the type to a permission set and requests
 * any missing ones through AndPermission. When they are granted it calls dispatchMedia, which runs
 * one launch helper. Each helper builds the Intent, and in most cases a temp file in app-specific
 * external storage with a Uri for it, then hands all three to MediaCallback.onMediaReady; the
 * caller starts the Intent itself. getBitmapFromResult later reads the returned Intent as a
 * Bitmap.
 */
package com.cytavel.allpay.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.cytavel.allpay.R;
import com.cytavel.allpay.web.permission.PermissionDialogs;
import com.cytavel.publicbundle.util.BitmapUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.List;

/**
 * Intent工具类
 */
public class SystemMediaUtils {

    /**
     * Chooses both the permission set and the launch helper used by openMedia.
     */
    public enum StartMediaType {
        IMAGE_PICK,
        IMAGE_CAMERA,
        IMAGE_CAMERA_AND_PICK,
        VIDEO_CAMERA
    }

    /**
     * onMediaReady receives the Intent to start plus the output Uri and File; onError reports a
     * permission refusal, so far always with code 1 and an empty message.
     */
    public interface MediaCallback {
        void onMediaReady(Intent intent, Uri uri, File file);
        void onError(int code, String msg);
    }

    /**
     * Returns silently, without calling back, when context or callback is null or when no
     * permission set exists for the type.
     */
    public static void openMedia(final Context context, final StartMediaType type, final MediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        final String[] permissions = getRequiredPermissions(type);
        if (permissions == null) {
            return;
        }

        // When every permission is already held, dispatch happens at once with no prompt.
        if (AndPermission.hasPermissions(context, permissions)) {
            dispatchMedia(context, type, callback);

        } else {
            AndPermission.with(context).runtime().permission(permissions).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> grantedList) {
                    dispatchMedia(context, type, callback);
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> deniedList) {
                    // The settings dialog is shown only when at least one permission was refused
                    // permanently; any other denial goes straight to onError.
                    if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                        PermissionDialogs.showSettingsDialog(context, deniedList, new Setting.Action() {
                            @Override
                            public void onAction() {
                                // Permissions are checked again after the user comes back from
                                // settings, because returning from there does not mean they were
                                // granted.
                                if (AndPermission.hasPermissions(context, permissions)) {
                                    dispatchMedia(context, type, callback);
                                } else {
                                    callback.onError(1, "");
                                }
                            }
                        }, new PermissionDialogs.CancelCallback() {
                            @Override
                            public void onCancel() {
                                callback.onError(1, "");
                            }
                        });
                    } else {
                        callback.onError(1, "");
                    }
                }
            }).start();
        }
    }

    /**
     * Picking needs storage access only, while every camera-based type also needs CAMERA.
     */
    private static String[] getRequiredPermissions(StartMediaType type) {
        switch (type) {
            case IMAGE_PICK:
                return new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

            case IMAGE_CAMERA:
            case VIDEO_CAMERA:
            case IMAGE_CAMERA_AND_PICK:
                return new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };

            default:
                return null;
        }
    }

    /**
     * A type that matches no branch does nothing, so the callback is not called.
     */
    private static void dispatchMedia(Context context, StartMediaType type, MediaCallback callback) {
        if (type == StartMediaType.IMAGE_PICK) {
            launchImagePick(context, callback);

        } else if (type == StartMediaType.IMAGE_CAMERA) {
            launchImageCamera(context, callback);

        } else if (type == StartMediaType.VIDEO_CAMERA) {
            launchVideoCamera(context, callback);

        } else if (type == StartMediaType.IMAGE_CAMERA_AND_PICK) {
            launchPickOrCamera(context, callback);
        }
    }

    /**
     * Merges a gallery pick and a camera capture into one chooser; the camera intent writes into
     * the temp file, and the same Uri and File are passed to the callback.
     */
    private static void launchPickOrCamera(Context context, MediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When getExternalFilesDir returns null, File.createTempFile falls back to the system
            // temp directory.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File media = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
            Uri uri = getFileUri(context, media);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            Intent chooserIntent = Intent.createChooser(pickIntent, context.getString(R.string.title_select_image));
            // EXTRA_INITIAL_INTENTS puts the camera option next to the apps that handle the pick
            // intent.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});

            callback.onMediaReady(chooserIntent, uri, media);

        } catch (Exception e) {
            // An error while creating the file or Uri is only printed, and the callback is not
            // called.
            e.printStackTrace();
        }
    }

    private static void launchImagePick(Context context, MediaCallback callback) {
        if (context == null) {
            return;
        }

        if (callback == null) {
            return;
        }

        try {
            Intent imagePickIntent = new Intent(Intent.ACTION_PICK);
            imagePickIntent.setType("image/*");
            // A temp file and Uri are created and passed on even though the pick intent itself
            // does not write to them.
            File dir = createTempMediaFile(context, "IMG_" + System.currentTimeMillis(), ".jpg", Environment.DIRECTORY_PICTURES);
            Uri uri = getFileUri(context, dir);
            callback.onMediaReady(Intent.createChooser(imagePickIntent, context.getString(R.string.title_select_image)), uri, dir);

        } catch (Exception e) {
        }
    }

    /**
     * Unlike the pick helpers, this does not null-check context or callback; a null there throws
     * inside the try and is swallowed.
     */
    private static void launchImageCamera(Context context, MediaCallback callback) {
        try {
            Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no activity can handle image capture, nothing is created and the callback is not
            // called.
            if (imageCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
                File dir = createTempMediaFile(context, "IMG_" + System.currentTimeMillis(), ".jpg", Environment.DIRECTORY_PICTURES);
                Uri uri = getFileUri(context, dir);
                imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                callback.onMediaReady(imageCaptureIntent, uri, dir);
            }

        } catch (Exception e) {
        }
    }

    private static void launchVideoCamera(Context context, MediaCallback callback) {
        try {
            Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoCaptureIntent.resolveActivity(context.getPackageManager()) != null) {
                // Videos go under the DCIM subfolder of app-specific storage, while images use
                // Pictures.
                File dir = createTempMediaFile(context, "Video_" + System.currentTimeMillis(), ".mp4", Environment.DIRECTORY_DCIM);
                Uri uri = getFileUri(context, dir);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // A quality value of 1 asks the capture app for high quality.
                videoCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                callback.onMediaReady(videoCaptureIntent, uri, dir);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns null if the file cannot be created, and getFileUri would then fail on the null File,
     * so callers must check the result.
     */
    public static File createTempMediaFile(Context context, String prefix, String suffix, String directory) {
        File dir = context.getExternalFilesDir(directory);
        File media = null;
        try {
            media = File.createTempFile(prefix, suffix, dir);
        } catch (Exception e) {
            // ignore
        }
        return media;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match the FileProvider declared in the manifest, or
            // getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, "com.syvoro.easybike", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * A data Uri is decoded through BitmapUtils; with no Uri, the "data" extra is used, which
     * capture apps commonly fill with a thumbnail. Any exception, including one from a null
     * intent, leads to a null return.
     */
    public static Bitmap getBitmapFromResult(Context context, Intent intent) {
        Bitmap bitmap = null;
        try {
            if (intent.getData()!=null || intent.getExtras()!=null) {
                Uri uri = intent.getData();
                if (uri == null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        bitmap = (Bitmap) bundle.get("data");
                    }

                } else {
                    bitmap = BitmapUtils.getBitmapFromUri(context, uri);
                }
            }

        } catch (Exception e) {
        }

        return bitmap;
    }
}
