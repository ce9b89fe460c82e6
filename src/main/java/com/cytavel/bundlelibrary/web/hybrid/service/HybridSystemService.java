/*
 * Exposes device and app utilities to web-page JavaScript under the bridge name "SystemUtil". The
 * utilities cover dialing, city lookup, saving a base64 image, a stored random id, device and
 * fingerprint ids, location-permission checks and the settings prompt, closing the page, APK
 * download and going home. Each bridged method reads its input from the JSON string in the call's
 * model and answers through getJsCallbackHandler() using that call's callback id. Several methods
 * never answer the page, and some answer only on success. The only per-instance state is
 * lastClickTime, which throttles downloadApk. Image saving runs either at once or later from the
 * storage-permission callback.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.JsCallProto;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.CustomToast;
import com.cytavel.bundlelibrary.permission.AppSettingsDialog;
import com.cytavel.bundlelibrary.util.AppInfo;
import com.cytavel.bundlelibrary.util.StoragePermissionHelper;
import com.cytavel.bundlelibrary.util.download.DownloadFileCommand;
import com.cytavel.bundlelibrary.web.image.BitmapCodec;
import com.cytavel.mapbundle.LocationCallback;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.devicefingerprint.FingerprintProvider;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.cytavel.publicbundle.util.DeviceUtils;
import com.cytavel.publicbundle.util.PageIdUtils;
import com.cytavel.transactorlibrary.modulebridge.router.ModuleRouter;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

@HybridService(name = "SystemUtil")
public class HybridSystemService extends BaseHybridService {
    private static final String TAG = "HybridSystemService";

    /**
     * Reads "tel" from the model and passes it to DeviceUtils.dialPhone. The page never gets a
     * callback, and a missing field or bad JSON is only logged.
     */
    @HybridMethod
    public void call(JsCallProto jsCallProto) {
        try {
            JSONObject jsonObject = new JSONObject(jsCallProto.getModel());
            String phone = jsonObject.getString("tel");
            DeviceUtils.dialPhone(getActivity(), phone);
        } catch (Exception e) {
            AppLogger.error(TAG, "h5 call phone error", e);
        }
    }

    /**
     * Answers at once when LocationManager already holds a last location; otherwise it waits for a
     * single fix first. Both the success and failure callbacks of that fix reply callbackOk with
     * getCityJson. The page therefore receives whatever values are cached rather than an error.
     * callbackFail is sent only when something here throws synchronously.
     */
    @HybridMethod
    public void getCityInfo(final JsCallProto jsCallProto) {
        try {
            if (LocationManager.getInstance().getLastLocation() != null) {
                getJsCallbackHandler().callbackOk(getCityJson(), jsCallProto.getCallbackId());
            } else {
                LocationManager.getInstance().getOnceLocation(getActivity(), new LocationCallback() {
                    @Override
                    public void onLocationSuccess(AMapLocation location) {
                        getJsCallbackHandler().callbackOk(getCityJson(), jsCallProto.getCallbackId());
                    }

                    @Override
                    public void onLocationFail(int code, String msg) {
                        // A failed fix still reports ok, so the page gets the previously cached
                        // city fields, which may be empty.
                        getJsCallbackHandler().callbackOk(getCityJson(), jsCallProto.getCallbackId());
                    }
                });
            }
        } catch (Exception e) {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
            AppLogger.error(TAG, "h5 getCityInfo error", e);
        }
    }

    /**
     * Builds the payload from the values LocationManager last stored. Any getter that throws,
     * including reading latitude when getLatLng() is null, makes this return null, and callers
     * pass that null straight to callbackOk.
     */
    private JSONObject getCityJson() {
        try {
            JSONObject cityJson = new JSONObject();
            cityJson.put("cityCode", LocationManager.getInstance().getLastCityCode());
            cityJson.put("cityName", LocationManager.getInstance().getLastCity());
            cityJson.put("adCode", LocationManager.getInstance().getLastAdCode());
            cityJson.put("lat", LocationManager.getInstance().getLatLng().latitude);
            cityJson.put("lng", LocationManager.getInstance().getLatLng().longitude);
            cityJson.put("district", LocationManager.getInstance().getLastDistrict());
            cityJson.put("street", LocationManager.getInstance().getLastStreet());
            cityJson.put("streetNumber", LocationManager.getInstance().getLastStreetNumber());
            return cityJson;
        } catch (Exception e) {
            AppLogger.error(TAG, "h5 getCityInfo error", e);
        }
        return null;
    }

    /**
     * Needs a non-null activity and base context. If both read and write storage permissions are
     * held, it saves at once. Otherwise it asks through StoragePermissionHelper and saves from the
     * callback. The page never gets a callback; the success toast is the only feedback.
     */
    @HybridMethod
    public void savePicture(final JsCallProto jsCallProto) {
        final Activity activity = getActivity();
        if (activity != null) {
            try {
                final Context context = activity.getBaseContext();
                if (context != null) {
                    //判断是否有 读写内存权限
                    boolean readExternalStorage = AndPermission.hasPermissions(activity,
                            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                    if (readExternalStorage) {
                        hasPermissionSave(jsCallProto);
                    } else {
                        //申请读写内存权限
                        Action<List<String>> mPermissionResultCallback = new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> o) {
                                onPermissionResult(o);
                            }

                            public void onPermissionResult(List<String> permisionsList) {
                                // Re-checks the real write grant instead of trusting the list
                                // handed to onAction, so a denial returns without saving.
                                if (ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                                        != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                hasPermissionSave(jsCallProto);
                            }
                        };

                        StoragePermissionHelper.INSTANCE.requestStorage(activity, mPermissionResultCallback);

                    }
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "h5 savePicture error", e);
            }
        }
    }

    /**
     * 保存
     */
    private void hasPermissionSave(final JsCallProto jsCallProto) {
        // Decodes "base64Data" with BitmapCodec and writes it as a quality-100 JPEG into the
        // public Pictures directory. It then requests a media scan and shows a success toast. A
        // null bitmap skips all of this. The finally block closes the stream whenever it was
        // opened, even after a failed compress or flush.
        FileOutputStream fout = null;
        try {
            JSONObject jsonObject = new JSONObject(jsCallProto.getModel());
            String base64Data = jsonObject.getString("base64Data");
            Bitmap bitmap = BitmapCodec.decodeFromBase64(base64Data);
            if (bitmap != null) {
                File dcimFile = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                if (!dcimFile.exists()) {
                    // mkdir creates only the last path element, not missing parents.
                    dcimFile.mkdir();
                }
                // The file name is the current epoch milliseconds followed by ".jpg".
                String name = System.currentTimeMillis() + ".jpg";
                File file = new File(dcimFile, name);
                fout = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                Activity context = getActivity();
                // The scan broadcast makes the media store index the new file so it appears in
                // gallery apps.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                CustomToast.createTextToast(context, context.getResources().getString(R.string.bl_string_save_success),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        } finally {
            try {
                if (fout != null) fout.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns a per-install random id kept in preferences under "sp_app_ssid". The first call
     * generates and stores it; later calls return the same value until preferences are cleared.
     */
    @HybridMethod
    public void getSSID(final JsCallProto jsCallProto) {
        try {
            JSONObject jsonObject = new JSONObject();
            Activity context = getActivity();
            String ssid = PreferenceHelper.getInstance(context).getString("sp_app_ssid");
            if (TextUtils.isEmpty(ssid)) {
                // Hyphens are stripped, leaving 32 hex characters, e.g.
                // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
                ssid = UUID.randomUUID().toString().replace("-", "");
                PreferenceHelper.getInstance(context).putString("sp_app_ssid", ssid);
            }
            jsonObject.put("ssid", ssid);
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } catch (Exception e) {
            getJsCallbackHandler().callbackFail(jsCallProto.getCallbackId());
            AppLogger.error(TAG, "h5 getSSID error", e);
        }
    }

    /**
     * Finishes the hosting activity and sends no callback.
     */
    @HybridMethod
    public void closeWebView() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Sends DeviceUtils.getDeviceId after PageIdUtils.normalize under the key "imei". On any
     * exception the page gets no reply at all.
     */
    @HybridMethod
    public void getDeviceId(final JsCallProto jsCallProto) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", PageIdUtils.normalize(DeviceUtils.getDeviceId(getActivity())));
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } catch (Exception e) {
        }
    }

    /**
     * Only ACCESS_COARSE_LOCATION is checked, and the result is sent as "isOpen". No reply is sent
     * if anything throws.
     */
    @HybridMethod
    public void isOpenLocationPermission(final JsCallProto jsCallProto) {
        try {
            Activity context = getActivity();
            JSONObject jsonObject = new JSONObject();
            boolean fineBoolean = AndPermission.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION");
            jsonObject.put("isOpen", fineBoolean);
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } catch (Exception e) {
        }
    }

    /**
     * Shows a settings dialog whose rationale is the model's "content", or the default location
     * hint when that is empty. The positive button opens the permission settings screen and
     * replies callbackOk with an empty string once the user returns. The negative button only
     * dismisses, leaving the call unanswered.
     */
    @HybridMethod
    public void showLocationAlert(final JsCallProto jsCallProto) {
        try {
            final Activity activity = getActivity();
            JSONObject params = new JSONObject(jsCallProto.getModel());
            String content = params.optString("content");
            new AppSettingsDialog.Builder(activity)
                    .setRationale(TextUtils.isEmpty(content) ? activity.getString(R.string.permission_dialog_fine_location_hint) : content)
                    .setTitle(R.string.permission_dialog_title)
                    .setPositiveButton(R.string.permission_dialog_ok)
                    .setNegativeButton(R.string.permission_dialog_cancel)
                    .build()
                    .showDialog(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // onComeback fires whenever the user returns from settings, whether or
                            // not anything changed. The page has to query isOpenLocationPermission
                            // again to learn the new state.
                            AndPermission.with(activity).runtime().setting().onComeback(new Setting.Action() {
                                @Override
                                public void onAction() {
                                    getJsCallbackHandler().callbackOk("", jsCallProto.getCallbackId());
                                }
                            }).start();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Sends FingerprintProvider's fingerprint under "fingerprint-hash". Failures produce no reply.
     */
    @HybridMethod
    public void getDeviceFingerprintHash(final JsCallProto jsCallProto) {
        try {
            String deviceFingerprint = FingerprintProvider.getFingerprint(getActivity()).getFingerprint();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fingerprint-hash", deviceFingerprint);
            getJsCallbackHandler().callbackOk(jsonObject, jsCallProto.getCallbackId());
        } catch (Exception e) {

        }
    }

    /**
     * Time in milliseconds of the last download request that onNoFastDownloadApk accepted. It
     * starts at 0, so the first request always passes the 1000 ms check.
     */
    private long lastClickTime = 0;

    @HybridMethod
    public void downloadApk(final JsCallProto jsCallProto) {
        onNoFastDownloadApk(jsCallProto);
    }

    /**
     * Starts the home route from the base context with CLEAR_TOP and NEW_TASK. Android requires
     * NEW_TASK when an activity is launched from a non-activity context.
     */
    @HybridMethod
    public void jumpToHome() {
        ModuleRouter.startWithFlags(getActivity().getBaseContext(), "module.action.app.home", null, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * 防止快速点击下载
     */
    private void onNoFastDownloadApk(final JsCallProto jsCallProto) {
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > 1000) {
                lastClickTime = currentTime;
                String params = jsCallProto.getModel();
                JSONObject jsonObject = new JSONObject(params);
                String noticeTitle = jsonObject.optString("noticeTitle");
                String downloadUrl = jsonObject.optString("downloadUrl");
                String fileName = jsonObject.optString("fileName");

                if (PageIdUtils.isNotEmpty(downloadUrl)) {
                    Activity context = getActivity();
                    String notificationTitle;
                    if (PageIdUtils.isNotEmpty(noticeTitle)) {
                        notificationTitle = noticeTitle;
                    } else {
                        notificationTitle = AppInfo.getAppName(context);
                    }

                    String message = context.getString(R.string.msg_downloading);

                    String apkName;
                    // getName keeps only the last path segment, so "dir/app" becomes "app" and
                    // then "app.apk". An empty result falls back to "App_extra_download" plus the
                    // current milliseconds plus ".apk".
                    String baseName = PageIdUtils.isNotEmpty(fileName) ? new File(fileName).getName() : "";
                    if (PageIdUtils.isNotEmpty(baseName)) {
                        apkName = baseName + ".apk";
                    } else {
                        apkName = "App_extra_download" + System.currentTimeMillis() + ".apk";
                    }

                    // Gives the command the application context, not the activity, so the running
                    // download holds no reference to this page.
                    new DownloadFileCommand(context.getApplicationContext(), notificationTitle, message, apkName, downloadUrl).start();

                }
            }
        } catch (Exception e) {
        }
    }

}
