/*
 * Builds intents for picking files, images or videos and for camera capture once the needed
 * runtime permissions are held. startMedia checks the permissions, asks for any that are missing,
 * then dispatchMediaType picks the builder for the type. Each builder passes its intent, plus any
 * output Uri and file it made, to onIntentReady, and the caller launches it. A denial or cancel
 * calls onError with code 1 and an empty message. An exception inside a builder is swallowed, so
 * neither callback fires.
 */
package com.cytavel.bundlelibrary.util;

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

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.permission.PermissionDialog;
import com.cytavel.bundlelibrary.permission.PermissionSettingsDialog;
import com.cytavel.publicbundle.util.BitmapUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.util.List;

public class SystemMediaUtils {
	
	public enum StartMediaType{
		IMAGE_PICK, IMAGE_CAMERA, VIDEO_CAMERA, IMAGE_CAMERA_AND_PICK, FILE_PICK, IMAGE_VIDEO_PICK;
	}
	
	/**
	 * imageUri and imageFile are null for IMAGE_VIDEO_PICK and FILE_PICK. The other types pass the
	 * file they created and its Uri.
	 */
	public interface MediaCallback {
		void onIntentReady(Intent intent, Uri imageUri, File imageFile);
		void onError(int code, String message);
	}
	
	/**
	 * A null context or callback returns with no callback. When permissions are missing, the user
	 * first sees an explanation dialog, then the runtime request, and after a permanent denial a
	 * settings dialog.
	 */
	public static void startMedia(final Context context, final StartMediaType type, final MediaCallback callback){
		if(context == null || callback == null){
			return;
		}
		
		final String[] permissions = getPermissions(type);
		if (permissions == null){
			return;
		}
		
		if (!AndPermission.hasPermissions(context, permissions)){

			PermissionDialog.showPermissionDialog(context, context.getString(R.string.premission_camrea_title), context.getString(R.string.premission_camrea_msg), new PermissionDialog.DialogListener() {
				@Override
				public void onConfirm() {
					AndPermission.with(context).runtime().permission(permissions).onGranted(new Action() {
						@Override
						public void onAction(Object data) {
							handleGranted((List<String>) data);
						}

						private void handleGranted(List<String> data){
							dispatchMediaType(context, type, callback);
						}
					}).onDenied(new Action() {
						@Override
						public void onAction(Object data) {
							handleDenied((List<String>) data);
						}

						private void handleDenied(List<String> data){
							// Permissions denied for good can no longer be requested in the app,
							// so the user is sent to the settings dialog instead.
							boolean hasAlwaysDeniedPermission = AndPermission.hasAlwaysDeniedPermission(context, permissions);
							if (hasAlwaysDeniedPermission){
								PermissionSettingsDialog.showPermissionSettingsDialog(context, data, new Setting.Action() {
									@Override
									public void onAction() {
										// The user may come back from settings without granting
										// anything, so the permissions are checked again before
										// dispatching.
										if(AndPermission.hasPermissions(context, permissions)){
											dispatchMediaType(context, type, callback);
										}else{
											callback.onError(1, "");
										}
									}
								});
							}else {
								callback.onError(1, "");
							}
						}
					}).start();
				}

				@Override
				public void onCancel() {
					callback.onError(1, "");
				}
			});
		}else {
			dispatchMediaType(context, type, callback);
		}
	}

	/**
	 * Picker types need storage read and write, and camera types need CAMERA as well.
	 */
	private static String[] getPermissions(StartMediaType type){
		switch (type){
			case FILE_PICK:
			case IMAGE_PICK:
			case IMAGE_VIDEO_PICK:
				return new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
			case IMAGE_CAMERA:
			case IMAGE_CAMERA_AND_PICK:
			case VIDEO_CAMERA:
				return new String[]{
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				};
			default:
				return null;
		}
	}

	private static void dispatchMediaType(Context context, StartMediaType type, MediaCallback callback) {
		switch (type){
			case FILE_PICK:
				pickFile(context, callback);
				break;
			case IMAGE_PICK:
				pickImage(context, callback);
				break;
			case IMAGE_CAMERA:
				captureImage(context, callback);
				break;
			case VIDEO_CAMERA:
				captureVideo(context, callback);
				break;
			case IMAGE_CAMERA_AND_PICK:
				launchCameraAndPick(context, callback);
				break;
			case IMAGE_VIDEO_PICK:
				pickImageOrVideo(context, callback);
				break;
		}
	}

	/**
	 * Offers gallery and camera in one chooser: the gallery intent is the main target, and the
	 * camera intent is added through EXTRA_INITIAL_INTENTS. The output file is created before the
	 * user chooses, so it exists even when the gallery is picked.
	 */
	private static void launchCameraAndPick(Context context, MediaCallback callback){
		if(null == context || null == callback){
			return ;
		}

		try{
			Intent galleryIntent = new Intent(Intent.ACTION_PICK);
			galleryIntent.setType("image/*");
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// getExternalFilesDir can return null when external storage is not available.
			// File.createTempFile then falls back to the system temp directory.
			File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// Unlike createMediaFile, this call does not swallow an IOException inside. The
			// exception reaches the catch below, and no callback is made.
			File imageFile = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", picturesDir);
			Uri imageCaptureUri = toUri(context, imageFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageCaptureUri);
			Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.title_select_image));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
			callback.onIntentReady(chooserIntent, imageCaptureUri, imageFile);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void pickImage(Context context, MediaCallback callback){
		if(null == context || null == callback){
			return ;
		}

		try{
			Intent galleryIntent = new Intent(Intent.ACTION_PICK);
			galleryIntent.setType("image/*");
			// The file and its Uri go to the callback but are not attached to the pick intent,
			// which gets no EXTRA_OUTPUT.
			File imageFile = createMediaFile(context, "IMG_" + System.currentTimeMillis(), ".jpg", Environment.DIRECTORY_PICTURES);
			Uri imageCaptureUri = toUri(context, imageFile);
			Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.title_select_image));
			callback.onIntentReady(chooserIntent, imageCaptureUri, imageFile);
		}catch (Exception e){

		}
	}

	private static void pickImageOrVideo(Context context, MediaCallback callback){
		if(null == context || null == callback){
			return ;
		}

		try{
			Intent galleryIntent = new Intent(Intent.ACTION_PICK);
			// The type list is handed to the picker as an extra; how the picker handles it is up
			// to that app.
			galleryIntent.setType("*/*");
			galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
			Intent chooserIntent = Intent.createChooser(galleryIntent, context.getString(R.string.title_select_image));
			callback.onIntentReady(chooserIntent, null, null);
		}catch (Exception e){

		}
	}

	private static void captureImage(Context context, MediaCallback callback){
		try{
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// If no app can handle the capture intent, nothing is reported to the callback.
			if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
				File photoFile = createMediaFile(context, "IMG_" + System.currentTimeMillis(), ".jpg", Environment.DIRECTORY_PICTURES);
				Uri photoUri = toUri(context, photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				callback.onIntentReady(takePictureIntent, photoUri, photoFile);
			}
		}catch (Exception e){

		}
	}

	private static void captureVideo(Context context, MediaCallback callback){
		try{
			Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			if (takeVideoIntent.resolveActivity(context.getPackageManager()) != null) {
				File videoFile = createMediaFile(context, "Video_" + System.currentTimeMillis(), ".mp4", Environment.DIRECTORY_DCIM);
				Uri videoUri = toUri(context, videoFile);
				takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
				// A quality value of 1 asks the camera app for high quality, and 0 would ask for
				// low.
				takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				callback.onIntentReady(takeVideoIntent, videoUri, videoFile);
			}
		}catch (Exception e){

		}
	}
	
	private static void pickFile(Context context, MediaCallback callback) {
		if(null == context || null == callback){
			return ;
		}
		
		try{
		    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		    // CATEGORY_OPENABLE limits the results to content that can be opened as a stream.
		    intent.addCategory(Intent.CATEGORY_OPENABLE);
		    intent.setType("*/*");
			Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.title_select_file));
			callback.onIntentReady(chooserIntent, null, null);
		}catch (Exception e){

		}
	}

	/**
	 * type names the subdirectory of the app's external files directory. The method returns null
	 * when the file can't be created, and callers pass that result to toUri unchecked.
	 */
	public static File createMediaFile(Context context, String prefix, String suffix, String type) {
		File filesDir = context.getExternalFilesDir(type);
		File tempFile = null;
		try{
			tempFile = File.createTempFile(
					prefix,
					suffix,
					filesDir
			);
		}catch (Exception e){

		}
		return tempFile;
	}

	public static Uri toUri(Context context, File file){
		return Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.syvoro.easybike", file) : Uri.fromFile(file);
	}

	/**
	 * A returned data Uri is decoded through BitmapUtils. Without one, the "data" extra is used,
	 * which is where camera apps put a small thumbnail when no EXTRA_OUTPUT was given. Any
	 * exception, or an intent with neither, gives null.
	 */
	public static Bitmap getBitmapFromIntent(Context context, Intent intent){
		Bitmap bitmap = null;
		try {
			if ((intent.getData() == null) && (intent.getExtras() == null)) {
				return null;
			}
			Uri uri = intent.getData();
			if(uri != null){
				bitmap = BitmapUtils.getBitmapFromUri(context, uri);
			}else {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					bitmap = (Bitmap) extras.get("data");
				}
			}
		}catch (Exception e){

		}
		return bitmap;
	}
}
