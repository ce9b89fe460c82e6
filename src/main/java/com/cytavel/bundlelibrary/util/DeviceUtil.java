/*
 * Static Android helpers: a dialog that sends the user to location settings, a toast wrapper that
 * swallows failures, underscore trimming, two lazily created random identifiers kept either in a
 * file or in preferences, the wall-clock boot time, and a context whose configuration is reset to
 * defaults except for screen density.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.EasyBikeDialog;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.cytavel.publicbundle.util.FileUtils;
import com.cytavel.ui.widget.CustomToast;

import java.util.UUID;

public class DeviceUtil {

	public static void showGpsDialog(final Context context) {

		final EasyBikeDialog.Builder builder = new EasyBikeDialog.Builder(context);
		builder.setTitle(R.string.title_open_gps);
		builder.setMessage(R.string.msg_open_gps);
		// The dialog is dismissed first, then the system location settings screen is opened; if
		// starting that activity throws, the error is logged and not rethrown.
		builder.setPositiveButton(R.string.goto_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				} catch (Exception e1) {
					AppLogger.error("open location setting error!", e1);
				}
			}
		});
		builder.setNegativeButton(R.string.str_not_open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public static void showToast(Context context, String msg) {
		try {
			CustomToast.show(context, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取第一个下划线之前的内容
	 */
	public static String stripSuffixAfterUnderscore(String value) {
		// Splits on every underscore and keeps the first piece, so "ab_cd_ef" becomes "ab" and
		// "_ab" becomes "". Null or empty input comes back unchanged.
		if(!TextUtils.isEmpty(value)){
			String[] valueTemp = value.split("_");
			// The length check matters because split drops trailing empty strings, so "___" splits
			// to a zero-length array and is returned as "___".
			if(valueTemp.length>0)
				value = valueTemp[0];
		}

		return value;
	}


	/**
	 * 取到设备编号，没有时生成一个并写入 system.cfg 文件.
	 */
	@Deprecated
	public static String getSystemId() {

		// An id is generated only when the file is missing or empty. It is a 32-character hex
		// string (a UUID without its four dashes) and is written back, so later calls return the
		// same value while the file survives.
		String systemId = FileUtils.readTextFromLegacyDir("system.cfg");
		if (TextUtils.isEmpty(systemId)) {
			systemId = UUID.randomUUID().toString().replace("-", "");
			FileUtils.writeTextToLegacyDir(systemId, "system.cfg");
		}
		return systemId;
	}


	/**
	 * 由应用生成一个唯一编号，保存在本地配置中
	 */
	public static String getAppIdentify(Context mContext) {
		// Uses the same lazy pattern as getSystemId but stores the id in shared preferences, so
		// clearing app data yields a new id on the next call.
		String appidentify = PreferenceHelper.getInstance(mContext, "sp_hello_bike_app").getString("sp_hello_bike_app_key_identify", "");
		if (TextUtils.isEmpty(appidentify)) {
			appidentify = UUID.randomUUID().toString().replace("-", "");
			PreferenceHelper.getInstance(mContext, "sp_hello_bike_app").putString("sp_hello_bike_app_key_identify", appidentify);
		}
		return appidentify;
	}

	public static String getAndroidId(Context context) {
		return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static long getBootTimeMillis() {
		// Subtracts the milliseconds since boot (deep sleep included) from the current wall-clock
		// time, giving the epoch time at which the device booted; the result shifts if the system
		// clock is changed.
		return System.currentTimeMillis() - SystemClock.elapsedRealtime();
	}

	public static Context createDefaultDensityContext(Context contextThemeWrapper) {
		Resources res = contextThemeWrapper.getResources();
		// setToDefaults resets font scale and every other field of a fresh Configuration. Only
		// densityDpi is copied from the current display, so resources resolved through the
		// returned context use default settings at the real screen density.
		Configuration config = new Configuration();
		DisplayMetrics dm = res.getDisplayMetrics();
		config.setToDefaults();
		config.densityDpi = dm.densityDpi;

		return contextThemeWrapper.createConfigurationContext(config);
	}

	public static Resources resolveResources(Context contextThemeWrapper, Resources superResources) {
		return superResources;
	}

}
