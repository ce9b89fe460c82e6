package com.cytavel.bundlelibrary.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.cytavel.bundlelibrary.R;
import com.cytavel.cheatdetection.CheatingDetection;
import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.BitSet;
import java.util.List;

/**
 * Device information utilities.
 * 
 * Centralizes common device-related helpers such as Wi-Fi SSID, security type,
 * country code from SIM, device serial, installed app version list, emulator checks, and more.
 */
public class DeviceInfoUtils {

    private static final byte[] keyBytes =
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final String paddingPrefix = "000000";

    /**
     * Gets the current Wi-Fi SSID (without quotes).
     *
     * @param context Application context
     * @return SSID or "Unknown" when unavailable
     */
    static public String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                if (ssid != null) {
                    // SSIDs are returned only when wrapped in quotes. An unquoted name, such as
                    // one reported as raw hex, gives "Unknown".
                    final int strLen = ssid.length();
                    // SSID may be surrounded by quotes, e.g. "MyWifi"
                    if ((strLen > 2) && ('"' == ssid.charAt(0)) && ((ssid.charAt(strLen - 1)) == '"')) {
                        return ssid.substring(1, strLen - 1);
                    }
                }
            }
        }
        return "Unknown";
    }

    /**
     * Gets the current Wi-Fi key management type as a WifiConfiguration.KeyMgmt name.
     *
     * @param context Application context
     * @return Key management name or "Unknown" when unavailable
     */
    public static String getWifiSecurity(Context context) {
        String security = "Unknown";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    if (configuredNetworks == null) {
                        return security;
                    }
                    for (WifiConfiguration wc : configuredNetworks) {
                        String ssid = wc.SSID.replace("\"", "");
                        // Matches on both the unquoted SSID and the network id, so a same-named
                        // network with another id is skipped.
                        if (wifiInfo.getSSID().replace("\"", "").equals(ssid) && wifiInfo.getNetworkId() == wc.networkId) {
                            if (wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                security = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_PSK];
                            } else if (wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                                    || wc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                                security = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.WPA_EAP];
                            } else {
                                security = WifiConfiguration.KeyMgmt.strings[WifiConfiguration.KeyMgmt.NONE];
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return security;
    }

    /**
     * Looks up the SIM country ISO in R.array.CountryCodes.
     *
     * @param context Application context
     * @return First field of the matching entry, or empty string when none matches
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Throws if the telephony service is unavailable.
        String CountryID = tm.getSimCountryIso().toUpperCase();
        Log.d("ss", "CountryID--->>>" + CountryID);
        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        for (String g : rl) {
            String[] gg = g.split(",");
            // Each entry is expected as "code,ISO"; an entry without a comma throws
            // ArrayIndexOutOfBoundsException.
            if (gg[1].trim().equals(CountryID.trim())) {
                return gg[0];
            }
        }
        return "";
    }

    /**
     * Returns total number of installed apps (as string).
     */
    public static String getAppListCount() {
        return String.valueOf(AppUtils.getAppsInfo().size());
    }

    /**
     * Collects the installed app list, persists it to preferences, and prepends a random prefix.
     *
     * @param context Application context
     * @return Comma-separated list string prefixed by "000000" and 6 random digits
     */
    public static String saveFinanceAppList(Context context) {
        try {
            List<AppUtils.AppInfo> list = AppUtils.getAppsInfo();
            StringBuilder sb = new StringBuilder();

            for (AppUtils.AppInfo info : list) {
                // Entries flagged by info.isSystem() are excluded; each kept name is preceded by a comma,
                // so the list starts with ",".
                if (!info.isSystem()) {
                    sb.append(",");
                    sb.append(info.getName());
                }
            }

            if (context != null) {
                // The list is saved before the prefix is added, so the stored value has no random
                // part.
                PreferenceHelper.getInstance(context, "sp_finance_app_list").putString("key_sp_finance_app_list", sb.toString());
            }

            SecureRandom random = new SecureRandom();
            int randomInt = random.nextInt(1000000);
            // The prefix is always 12 characters, e.g. random 42 gives "000000000042" in front of
            // the list.
            sb.insert(0, String.format("%s%06d", paddingPrefix, randomInt));

            return sb.toString();
        } catch (Exception exception) {
        }

        return "";
    }

    /**
     * Returns the installed app version list; cached first time.
     *
     * @param context Application context
     * @return Comma-separated list
     */
    public static String getAppVersionList(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context, "sp_app_version_list");
        String appVersionList = helper.getString("key_app_version_list_sp", "");
        // Once a non-empty list is stored it is never rebuilt, so installs after that are not
        // reflected.
        if (!TextUtils.isEmpty(appVersionList)) {
            return appVersionList;
        }
        List<AppUtils.AppInfo> list = AppUtils.getAppsInfo();
        StringBuilder sb = new StringBuilder();

        for (AppUtils.AppInfo info : list) {
            if (!info.isSystem()) {
                sb.append(",");
                sb.append(info.getVersionName());
            }
        }

        appVersionList = sb.toString();
        helper.putString("key_app_version_list_sp", appVersionList);
        return appVersionList;
    }

    
    static public String getBatteryLevel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
            return String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        }
        // The literal 00 is octal zero, so older devices get "0".
        return String.valueOf(00);
    }

    public static String getBluetoothAddress() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bluetoothAddress = "";

        // From Android 6.0 the public getAddress no longer gives the real address, so the hidden
        // mService field is read by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0
            if (bluetoothAdapter == null) {
                return bluetoothAddress;
            }
            try {
                Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
                mServiceField.setAccessible(true);

                Object btManagerService = mServiceField.get(bluetoothAdapter);

                if (btManagerService != null) {
                    Method getAddressMethod = btManagerService.getClass().getMethod("getAddress");
                    bluetoothAddress = (String) getAddressMethod.invoke(btManagerService);
                }
            } catch (NoSuchFieldException e) {

            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        } else {
            // Throws if the device has no Bluetooth adapter, since getDefaultAdapter then returns
            // null.
            bluetoothAddress = bluetoothAdapter.getAddress();
        }
        return bluetoothAddress;
    }

    /**
     * Gets a device serial if available; returns empty when blocked.
     */
    static public String getDeviceSerial() {
        String serial = "";
        try {
            serial = PhoneUtils.getSerial();
            if (TextUtils.isEmpty(serial)) {
                return "";
            }
        } catch (Exception ignored) {

        }
        return serial;
    }

    /**
     * Heuristic emulator detection.
     *
     * @return true when suspicious emulator indicators are present
     */
    static public boolean isEmulator() {
        boolean isEmulator = false;
        try{
            // Reported as an emulator only when at least 2 suspect signals are found; any error
            // counts as not an emulator.
            isEmulator = CheatingDetection.getInstance().detectEmulator().getSuspectCount() >= 2;
        }catch (Exception e){

        }
        return isEmulator;
    }

    /**
     * Status flag from the utility check.
     *
     * @return "1" when {@code DeviceUtils.isDeviceRooted()} reports true, otherwise "0"
     */
    static public String getRootStatus() {
        String rootStatus = "0";
        try {
            if (DeviceUtils.isDeviceRooted()) {
                rootStatus = "1";
            }
        } catch (Exception e) {
        }
        return rootStatus;
    }
}
