/*
 * Lets an Activity or Fragment take a photo or pick an image, and reports the result to a
 * CaptureCallback as a file path or as an integer code. requestCamera and requestPick check camera
 * and storage permissions through AndPermission, with an explanation dialog and, after a permanent
 * denial, a settings dialog. Once permissions are in place they call openCamera or openPicker.
 * Those create a temporary JPEG, register a URI for it as the camera output and launch the intent
 * from the starter with REQUEST_CODE. The host must forward onActivityResult to
 * handleActivityResult, which turns the returned or prepared URI into a path. currentPhotoPath and
 * photoUri are overwritten on each launch, so a result always refers to the most recent launch.
 */
package com.cytavel.bundlelibrary.easycapture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.easycapture.callback.CaptureCallback;
import com.cytavel.bundlelibrary.permission.PermissionDialog;
import com.cytavel.bundlelibrary.permission.PermissionSettingsDialog;
import com.cytavel.bundlelibrary.util.UriUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ImageCapturer {

    /**
     * Marks results that belong to this capturer; handleActivityResult returns false for any other
     * request code.
     */
    private static final int REQUEST_CODE = 6161;
    /**
     * Absolute path of the temp file from createImageFile; it is scanned, used as the copy target
     * and reported whenever a URI cannot be resolved to a path.
     */
    private String currentPhotoPath;
    private CaptureCallback callback;
    private Context context;
    /**
     * The Activity or Fragment that launches intents; getContext throws for any other type, so
     * only the two create overloads supply it.
     */
    private Object starter;
    /**
     * Output URI given to the camera as EXTRA_OUTPUT; compared with returned data and used when
     * the result carries no data URI.
     */
    private Uri photoUri = null;

    /**
     * hasPermissions is true only when all three of these are granted.
     */
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ImageCapturer(Object starter, CaptureCallback callback) {
        this.starter = starter;
        this.callback = callback;
        // Cached at construction; for a fragment this can be null if it is not attached yet.
        // openCamera and openPicker fetch it again and keep it for the result.
        this.context = getContext(starter);
    }

    /**
     * Intents start from this activity, so results arrive in its onActivityResult.
     */
    public static ImageCapturer create(FragmentActivity activity, CaptureCallback callback) {
        return new ImageCapturer(activity, callback);
    }

    /**
     * Intents start from the fragment itself, so results arrive in the fragment's onActivityResult
     * rather than its activity's.
     */
    public static ImageCapturer create(Fragment fragment, CaptureCallback callback) {
        return new ImageCapturer(fragment, callback);
    }


    /**
     * If AndPermission.hasPermissions(context, PERMISSIONS) is true the camera opens at once; otherwise an explanation
     * dialog comes first. Code 1 is sent whenever this flow ends without opening the camera:
     * dialog cancelled or the later checks failing.
     */
    public void requestCamera() {
        if (!AndPermission.hasPermissions(context, PERMISSIONS)) {
            PermissionDialog.showPermissionDialog(context,
                    context.getString(R.string.premission_camrea_storage_title),
                    context.getString(R.string.premission_camrea_msg),
                    new PermissionDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            AndPermission.with(context)
                                    .runtime()
                                    .permission(PERMISSIONS)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(Object o) {
                                            // The Object is the list AndPermission hands back; the
                                            // local handlePermissions ignores it and goes straight
                                            // to the camera.
                                            handlePermissions((List<String>) o);
                                        }

                                        public void handlePermissions(List<String> deniedPermissionList) {
                                            openCamera();
                                        }
                                    })
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(Object o) {
                                            handlePermissions((List<String>) o);
                                        }

                                        public void handlePermissions(List<String> deniedPermissionList) {
                                            // True when the user has chosen not to be asked again,
                                            // so a runtime request cannot succeed and the settings
                                            // screen is the only way forward.
                                            if (AndPermission.hasAlwaysDeniedPermission(context, PERMISSIONS)) {
                                                PermissionSettingsDialog.showPermissionSettingsDialog(context, deniedPermissionList, new Setting.Action() {
                                                    @Override
                                                    public void onAction() {
                                                        // Runs after the user returns from the settings
                                                        // screen, so the permissions are checked again
                                                        // before opening the camera.
                                                        if (AndPermission.hasPermissions(context, PERMISSIONS)) {
                                                            openCamera();
                                                        } else {
                                                            dispatchError(1);
                                                        }
                                                    }
                                                });
                                            } else {
                                                dispatchError(1);
                                            }
                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onCancel() {
                            dispatchError(1);
                        }
                    });
        } else {
            openCamera();
        }
    }

    /**
     * Same permission flow as requestCamera but ends in openPicker; code 1 is sent if the dialog
     * is cancelled or the permissions are still missing.
     */
    public void requestPick() {
        if (!AndPermission.hasPermissions(context, PERMISSIONS)) {
            PermissionDialog.showPermissionDialog(context,
                    context.getString(R.string.premission_camrea_storage_title),
                    context.getString(R.string.premission_camrea_msg),
                    new PermissionDialog.DialogListener() {
                        @Override
                        public void onConfirm() {
                            AndPermission.with(context)
                                    .runtime()
                                    .permission(PERMISSIONS)
                                    .onGranted(new Action() {
                                        @Override
                                        public void onAction(Object o) {
                                            handlePermissions((List<String>) o);
                                        }

                                        public void handlePermissions(List<String> deniedPermissionList) {
                                            openPicker();
                                        }
                                    })
                                    .onDenied(new Action() {
                                        @Override
                                        public void onAction(Object o) {
                                            handlePermissions((List<String>) o);
                                        }

                                        public void handlePermissions(List<String> deniedPermissionList) {
                                            if (AndPermission.hasAlwaysDeniedPermission(context, PERMISSIONS)) {
                                                PermissionSettingsDialog.showPermissionSettingsDialog(context, deniedPermissionList, new Setting.Action() {
                                                    @Override
                                                    public void onAction() {
                                                        if (AndPermission.hasPermissions(context, PERMISSIONS)) {
                                                            openPicker();
                                                        } else {
                                                            dispatchError(1);
                                                        }
                                                    }
                                                });
                                            } else {
                                                dispatchError(1);
                                            }
                                        }
                                    })
                                    .start();
                        }

                        @Override
                        public void onCancel() {
                            dispatchError(1);
                        }
                    });
        } else {
            openPicker();
        }
    }


    /**
     * Public, so callers may bypass the permission flow; the context is fetched again because a
     * fragment may attach only after construction.
     */
    public void openCamera() {
        Context context = getContext(starter);
        if (context == null) {
            // A detached fragment yields no context; -1 is sent here straight to the callback.
            callback.onResultCode(-1);
            return;
        }
        this.context = context;

        try {
            // The file and URI exist before launch so the camera app writes into a known location;
            // createImageFile also sets currentPhotoPath.
            photoUri = insertImageUri(context, createImageFile());
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the receiving camera app use the content URI passed in EXTRA_OUTPUT.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            if (starter instanceof Fragment) {
                ((Fragment)starter).startActivityForResult(takePictureIntent, REQUEST_CODE);
            } else if (starter instanceof FragmentActivity) {
                ((FragmentActivity)starter).startActivityForResult(takePictureIntent, REQUEST_CODE);
            }
        } catch (Exception e) {
            // Any failure in creating the file, registering the URI or starting the activity, such
            // as ActivityNotFoundException when no app handles the intent, ends with code -1.
            dispatchError(-1);
            e.printStackTrace();
        }
    }

    /**
     * Offers gallery picking and camera capture in one chooser under the same REQUEST_CODE;
     * handleActivityResult tells them apart by whether the result carries a data URI.
     */
    private void openPicker() {
        Context context = getContext(starter);
        if (context == null) {
            callback.onResultCode(-1);
            return;
        }
        this.context = context;

        try {
            // The temp file is created even when the user picks from the gallery, where it serves
            // as the target if the picked content must be copied.
            photoUri = insertImageUri(context, createImageFile());
            // 选择图片
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

            // 捕获图片
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // 显示选择
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "选择图片");
            // Adds the camera intent as an extra entry beside the gallery apps in the chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] {captureIntent});
            if (starter instanceof Fragment) {
                ((Fragment)starter).startActivityForResult(chooserIntent, REQUEST_CODE);
            } else if (starter instanceof FragmentActivity) {
                ((FragmentActivity)starter).startActivityForResult(chooserIntent, REQUEST_CODE);
            }
        } catch (Exception e) {
            dispatchError(-1);
            e.printStackTrace();
        }
    }


    private File createImageFile() throws IOException {
        // A null context here makes this line throw inside the callers' try blocks, which then
        // report -1.
        File storageDir = getContext(starter).getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between prefix and suffix, e.g.
        // IMG_<millis><random>.jpg, so two calls in the same millisecond still get different
        // names.
        File image = File.createTempFile(
                "IMG_" + System.currentTimeMillis(),  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void scanMediaFile() {
        // Asks the media scanner to index the file so it shows up in the gallery; it uses the
        // context field that openCamera or openPicker set.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(currentPhotoPath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * Three cases by API level: from Q a MediaStore row is inserted with DATA pointing at the file
     * and its content URI returned; from N a FileProvider URI is used, since file URIs passed to
     * other apps are rejected there; below N a plain file URI is used. Failures are rethrown
     * unchecked and turn into code -1 in the callers.
     */
    private Uri insertImageUri(Context context, File file) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = getFileProviderUri(context, file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return uri;
    }

    private Uri getFileProviderUri(Context context, File file) {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared in the app manifest, otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".provider", file);
    }


    private static Context getContext(Object starter) {
        if (starter instanceof FragmentActivity) {
            return (FragmentActivity) starter;
        } else if (starter instanceof Fragment) {
            // Returns null while the fragment is not attached; callers check for it.
            return ((Fragment) starter).getContext();
        } else {
            throw new RuntimeException("starter must be activity or fragment");
        }
    }

    /**
     * Returns true whenever the request code is ours and the result is handled, including a
     * cancelled result, for which the callback is not called at all.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode != Activity.RESULT_OK) {
                return true;
            }
            // A data URI comes from a gallery pick, or from a camera app that returns its own URI.
            if (data != null && data.getData() != null) {
                if (callback != null) {
                    String result = UriUtils.getPath(context, data.getData());
                    // An empty path means the URI could not be resolved to a file, so the picked
                    // content is copied into the locally created file, which is scanned and
                    // reported instead.
                    if (TextUtils.isEmpty(result)) {
                        // When the returned URI is photoUri the camera already wrote into the temp
                        // file, so no copy is done; any other unresolvable URI is copied into
                        // currentPhotoPath, and a failed copy ends with -1.
                        if (!data.getData().equals(photoUri) && !copyToPhotoFile(data.getData())) {
                            dispatchError(-1);
                            return true;
                        }
                        // 表明非系统相册
                        scanMediaFile();
                        callback.onResultData(currentPhotoPath);
                    } else {
                        callback.onResultData(result);
                    }
                }
                return true;
            }
            // With no data URI the camera wrote into photoUri; if photoUri is also null the method
            // falls through and returns false.
            if (photoUri != null) {
                if (callback != null) {
                    String result = UriUtils.getPath(context, photoUri);
                    if (TextUtils.isEmpty(result)) {
                        // 表明非系统相册
                        scanMediaFile();
                        callback.onResultData(currentPhotoPath);
                    } else {
                        callback.onResultData(result);
                    }
                }
                return true;
            }
        }
        return false;
    }



    private boolean copyToPhotoFile(Uri uri) {
        // Try-with-resources closes both streams; a null stream from openInputStream throws on
        // read and ends up as false.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(currentPhotoPath)) {
            // Copies in 8 KB chunks until read returns -1, overwriting the empty temp file.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Codes seen here are 1 for an unfinished permission flow and -1 for failures while launching
     * or copying; with no callback the error is dropped.
     */
    private void dispatchError(int code) {
        if (callback != null) {
            callback.onResultCode(code);
        }
    }

}
