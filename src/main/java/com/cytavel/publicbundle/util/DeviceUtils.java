/*
 * Static helpers around Android system services: they report device state (Wi-Fi, GPS, Bluetooth,
 * camera, installed packages), check runtime permissions, start activities (dialer, system or app
 * settings, other apps), copy text to the clipboard and format numbers. The signed-in user comes
 * from the AppForegroundState singleton. Consent comes from a boolean in the PREFS_NAME
 * preferences file. The static prefs handle is opened lazily by isPrivacyAgreed and then shared.
 * getImei is guarded by hasPermission, and hasPhoneStatePermission requires both that permission
 * and the stored consent flag.
 */
package com.cytavel.publicbundle.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.PermissionChecker;

import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.observer.session.AppForegroundState;
import com.yanzhenjie.permission.AndPermission;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceUtils {

    public final static String PREFS_NAME = "sp_hello_bike_app";
    private final static int prefsMode = 2;
    /**
     * Opened on the first isPrivacyAgreed call with a non-null context; later calls reuse this
     * handle whatever context they pass.
     */
    private static SharedPreferences prefs;
    private final static AtomicInteger idGenerator = new AtomicInteger();
    private static String cachedNumber;
    private static String cachedDeviceId = null;

    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * Returns cachedNumber only when it is non-empty and otherwise "", so callers get "" rather
     * than null; the context argument is not read.
     */
    public static String getCachedNumber(Context context) {
        if(!TextUtils.isEmpty(cachedNumber)){
            return cachedNumber;
        }
        return "";
    }



    /**
     * 请用{@link #getDeviceId(Context)}
     */
    @Deprecated
    /**
     * The phone's IMEI, or "" where it may not be read: without the phone permission, and from Android 10 on,
     * which keeps it from apps.
     */
    @android.annotation.SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // On devices below API 23 hasPermission returns true, so this check only gates devices
        // with runtime permissions.
        if (!hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            android.telephony.TelephonyManager manager =
                    (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 and later read getImei and older releases read getDeviceId; a missing
            // TelephonyManager or a null result ends up as "".
            String imei = manager == null ? null
                    : android.os.Build.VERSION.SDK_INT >= 26 ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceIdCompat(Context context) {
        return getDeviceId(context);
    }




    /**
     * Same pattern as getCachedNumber: the cached id when non-empty, else "", and the context is
     * not read.
     */
    public static String getDeviceId(Context context) {
        if(!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }
        return "";
    }

    /**
     * Boolean key in the PREFS_NAME file; a missing key reads as false, so consent counts as not
     * given until it is written.
     */
    public static final String PRIVACY_AGREED_KEY = "sp_is_user_agree_privacy";

    public static boolean isPrivacyAgreed(Context context) {

        // A null context answers false without touching or creating the prefs handle.
        if (null == context){
            return false;
        }

        if (null == prefs){
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return prefs.getBoolean(PRIVACY_AGREED_KEY, false);
    }

    /**
     * Returns a boxed Boolean that is true only when READ_PHONE_STATE is granted and the privacy
     * flag is set; a null context gives false.
     */
    private static Boolean hasPhoneStatePermission(Context context) {
        if (null == context){
            return false;
        }
        boolean privacyAgreed = isPrivacyAgreed(context);
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE) && privacyAgreed;
    }

	/**
	 * WIFI是否打开
	 */
	public static boolean isWifiEnabled(Context context) {

		// The application context is used to look up the service; a missing WifiManager counts as
		// disabled.
		WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		return (wifi != null && wifi.isWifiEnabled());

	}

    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);

            // Reports only the GPS provider, so network-based location being on still yields
            // false; any exception is logged and also gives false.
            return null != locationManager ?
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) :
                    false;
        } catch (Exception e) {
            AppLogger.error("get gps enable error!", e);
        }
        return false;
    }

	/**
	 * 打开拨号界面
	 */
	public static void dialPhone(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in without placing the call, so no
		// call permission is needed; exceptions from startActivity are not caught here.
		Uri uri = Uri.parse("tel:" + phone);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}

	// ============================== 用户相关

	/**
	 * 获取用户ID.
	 *
	 * @deprecated 请改用{@link #getCurrentUserId()}
	 */
	@Deprecated
	public static String getUserIdCompat(Context context, boolean anonId) {
		// Both arguments, including anonId, are ignored.
		return getCurrentUserId();
	}

	@Deprecated
	public static boolean isCurrentUserCompat(Context context, String userId) {
		return isCurrentUser(userId);
	}

	@Deprecated
	public static boolean isLoggedInCompat(Context context) {
		return isLoggedIn();
	}



    public static String getCurrentUserId() {
        // isCurrentUser and isLoggedIn treat a null or empty name as no signed-in user.
        return AppForegroundState.getInstance().getName();
    }

    public static boolean isCurrentUser(String userId) {
        String currentUserId = getCurrentUserId();
        if (currentUserId == null) {
            return false;
        }
        // Case-insensitive match; a null userId gives false because equalsIgnoreCase returns false
        // for null.
        return currentUserId.equalsIgnoreCase(userId);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getCurrentUserId());
    }

	/**
	 * 根据相关app的包名和数据启动对应的界面
	 */
	public static void launchApp(Context context, String packageName, Bundle actionData) {
		try {
			PackageManager packageManager = context.getPackageManager();
			// getLaunchIntentForPackage returns null when the package is absent or has no launcher
			// activity, in which case nothing is started; any exception is printed and swallowed.
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				if (actionData != null) {
					// The caller's bundle is merged into the launch intent's extras before the
					// activity starts.
					intent.putExtras(actionData);
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否有拍照的设备
	 */
	@SuppressWarnings("deprecation")
	public static boolean hasCamera(Context context) {
		boolean hasCamera = false;
		try {
			// Opens the first back-facing camera and releases it at once; Camera.open returns null
			// when there is none, and an exception, such as the camera being in use or not
			// permitted, also yields false.
			Camera cam = Camera.open();
			if (cam != null) {
				cam.release();
				hasCamera = true;
			}
		} catch (Exception e) {
			hasCamera = false;
		}
		return hasCamera;
	}

	public static void openSettings(Context context) {
		try {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * @deprecated 请改用{@link AndPermission#hasPermissions(Context, String...)}
     */
    @Deprecated
	public static boolean hasPermission(Context context, String permission) {
		// 如果targetSDKVersion >= 23，就要申请好权限。如果您的App没有适配到Android6.0（即targetSDKVersion < 23），那么只需要在这里直接返回 true。
		if(Build.VERSION.SDK_INT < 23){
			// Before API 23 permissions are granted at install time, so no check is needed.
			return true;
		}
		int state = -1;
		int target = getTargetSdkVersion(context);
		// Apps targeting 23 or higher use the plain check; older targets go through
		// PermissionChecker, which also consults app-op state. A failed lookup makes target 0 and
		// takes the PermissionChecker branch.
		if(target >= 23){
			state = context.checkSelfPermission(permission);
		}else{
			state = PermissionChecker.checkSelfPermission(context, permission);
		}
		return state == PackageManager.PERMISSION_GRANTED;
	}

	public static int getTargetSdkVersion(Context context){
		int targetSdkVersion = 0;
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Returns 0 if the own package cannot be looked up.
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return targetSdkVersion;
	}

	/**
	 * 判断某个package是否安装
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pkgManager = context.getPackageManager();
		// Names of all packages visible to this app are collected and then searched; on Android 11
		// and later, packages hidden by package-visibility rules are reported as not installed.
		List<PackageInfo> packs = pkgManager.getInstalledPackages(0);
		List<String> packages = new ArrayList<String>();
		if (null != packs) {
			for (int i = 0; i < packs.size(); i++) {
				packages.add(packs.get(i).packageName);
			}
		}
		if(packages.contains(pkgName)) {
			return true;
		}

		return false;
	}

	/**
	 * 获取BluetoothAdapter
	 *
	 * @param context Context
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context context) {
		// Up to API 17 the static default adapter is used; later releases ask BluetoothManager.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
			return BluetoothAdapter.getDefaultAdapter();
		}
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/**
	 * 蓝牙是否开启
	 */
	public static boolean isBluetoothEnabled(Context context) {
		BluetoothAdapter adapter = getBluetoothAdapter(context);
		// A null adapter, meaning no Bluetooth hardware, counts as disabled.
		return adapter != null && adapter.isEnabled();
	}

    public static boolean copyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("Label", text);
            // When no clipboard service is returned nothing is copied, yet the method still
            // returns true; false comes only from an exception.
            if (null != clipboard) {
                clipboard.setPrimaryClip(clip);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String formatNumber(double n) {
        try {
            // A zero difference means n is whole, e.g. 3.0 gives 0 and prints "3"; 2.46 takes the
            // DecimalFormat branch and prints "2.5". For 0.46 the optional "#" digit yields ".5".
            // The separator follows the default locale.
            double b = Math.round(n) - n;
            if (b == 0) {
                return String.valueOf((int) n);
            } else {
                DecimalFormat df = new DecimalFormat("#.0");
                return df.format(n);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 打开本应用设置界面
     */
    public static void openAppSettings(Context context) {
        Intent localIntent = new Intent();
        // NEW_TASK lets this start from a non-activity context; the "package:" data URI selects
        // this app's own details page.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(localIntent);
    }
}
