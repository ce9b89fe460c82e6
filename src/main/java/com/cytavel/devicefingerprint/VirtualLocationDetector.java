/*
 * Decides whether to warn the user about mock-location software, using a JSON config string read
 * from the "bike" module of the config center. startDetection stores the user guid and a weak
 * reference to the activity. runDetection then runs on a background thread: it matches installed
 * packages against the configured "riskapp" list and the stored returnCodes against "riskcode",
 * and reads the delay and the whitelist. After that delay it posts updateWarningState to the main
 * thread, which either reports an event and schedules the dialog, or dismisses a shown dialog once
 * neither check hits. The state these calls share is kept in static fields.
 */
package com.cytavel.devicefingerprint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cytavel.configcenterclient.ConfigCenterManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualLocationDetector {

    //拿到极验return_code
    public static HashSet<String> returnCodes = new HashSet<>();
    private static final String PLATFORM = "android";
    private static final String BURIED_POINT_EVENT = "triggerVirtualLocationSuccessBuriedPoint";
    /**
     * Label of the first configured risk package found installed; detectRiskApp sets it, and the
     * applist report sends it.
     */
    private static String virtualAppName ;
    /**
     * Set by startDetection and put into both kinds of report.
     */
    private static String userGuid ;
    private static String deviceModel;
    /**
     * Both are filled by reportWindowInfo just before it builds the report map.
     */
    private static String detectedAt;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
    /**
     * Set to true after showWarningDialog shows the dialog, and back to false when
     * dismissWarningDialog closes a showing one; updateWarningState reads it so a repeated hit
     * does not open a second dialog.
     */
    public static AtomicBoolean warningShown = new AtomicBoolean(false);
    /**
     * Weak, so a finished activity can still be collected; updateWarningState returns early once
     * it is gone or cleared.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Whitelist result for the current user; while true, updateWarningState shows no dialog.
     */
    private static Boolean mockUserAllowed = false;
    private static AlertDialog warningDialog;

    /**
     * Holds "applist" or "极验"; runDetection and updateWarningState both write it before a report.
     */
    private static String windowReason;
    /**
     * Replaces the set that detectRiskCode matches against; a null set makes that check report no
     * risk.
     */
    public static void setReturnCodes(HashSet<String> codes) {
        returnCodes = codes;
    }

    /**
     * get ins apps
     * @param context
     * @return
     */
    private static List<String> getInstalledPackageNames(Context context){
        // A null context or a failing PackageManager query returns null, which detectRiskApp
        // treats as no risk; a null list from the query returns an empty list.
        if (context == null) {
            return null;
        }
        List<String> installedPackageList = new ArrayList<>();
        List<ApplicationInfo> appInfo = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            appInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        }catch (Exception exception){
            return null;
        }
        if (appInfo==null){
            return installedPackageList;
        }

        // Only package names are kept, in the order the query returns them.
        for(ApplicationInfo applicationInfo:appInfo){

            installedPackageList.add(applicationInfo.packageName);
        }
        return installedPackageList;

    }

    /**
     * app detect switch
     * @param configData
     * @return
     * @throws JSONException
     */
    private static boolean isAppListAllowed(JSONObject configData) throws JSONException{
        boolean isAllowed = false;
        try{
            // optBoolean gives false when "applist" is missing or isn't a boolean, so this switch
            // is off by default.
            isAllowed = configData.optBoolean("applist");
            Log.e("okhttp,xxxx/xx", "isallowapplist===>" + isAllowed);
        }catch (Exception exception){
            return false;
        }
        return isAllowed;
    }

    /**
     * geet test detect switch
     * @param configData
     * @return
     * @throws JSONException
     */
    public static boolean isGeetListAllowed(JSONObject configData) throws JSONException{

        boolean isAllowed = false;

        try{
            // optBoolean gives false when "geetlist" is missing, so the Geetest code check is off
            // by default.
            isAllowed = configData.optBoolean("geetlist");
            Log.e("okhttp,xxxx/xx", "geetlist===>" + isAllowed);
        }catch (Exception exception){
            return false;
        }

        return isAllowed;

    }

    /**
     * get risk app tips msg
     * @return
     * @throws JSONException
     */
    private static String getRiskWarning() throws JSONException{
        String allowedApps = null;
        // Fallback text, kept when the config can't be read or is shorter than four characters.
        String riskWarningMsg = "摩尼定位、云M定位";
        JSONObject configData ;
        try {
            allowedApps = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("test_common_virtual_positioning_apps_on_market", (String) null);

        } catch (Exception e) {
            Log.e("YourTag", "An error occurred while getting config", e);
            // 默认显示摩尼定位、云M定位
        }


        // A config string of four characters or more that isn't a JSON object throws JSONException
        // to showWarningDialog, which then shows no dialog; a missing "riskwarning" key gives an
        // empty string, not the fallback.
        if (allowedApps!=null&&allowedApps.length()>=4){
            configData = new JSONObject(allowedApps);
            riskWarningMsg = configData.optString("riskwarning");
        }

        return riskWarningMsg;
    }

    /**
     * get detect delay time
     * @return controletime
     * @throws JSONException
     */
    private static long getControlTime() throws JSONException{

        // Default delay of 1000 ms, used when the config can't be read or is too short.
        long controlTimeMSg = 1000;
        Log.d("okhttp,xxxx/xx", "getcontroletime===>" + controlTimeMSg);
        JSONObject configData;
        String allowedApps = null;
        try {
            allowedApps = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("test_common_virtual_positioning_apps_on_market", (String) null);

        } catch (Exception e) {
            // 默认延迟1秒
        }

        if (allowedApps!=null&&allowedApps.length()>=4){
            configData = new JSONObject(allowedApps);
            // optInt gives 0 when "checktime" is missing, so the update is then posted with no
            // delay; a negative value such as -5 falls back to 1000.
            controlTimeMSg = configData.optInt("checktime");
            if (controlTimeMSg<0){
                controlTimeMSg = 1000;
            }
        }

        return controlTimeMSg;
    }

    /**
     * get virtual app's name
     * @param context
     * @param packageName
     * @return
     */
    public static String getAppLabel (Context context, String packageName) {
        try {
            // getApplicationInfo is called with flags 0; a package that isn't installed returns
            // null from the catch.
            PackageManager myPM = context.getPackageManager();
            ApplicationInfo ai = myPM.getApplicationInfo(packageName, 0);
            return (String) myPM.getApplicationLabel(ai);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

    }

    /**
     * detect app
     * @param context
     * @return
     * @throws JSONException
     */
    private static boolean detectRiskApp(Context context) throws JSONException {
        boolean isRisk = false;
        boolean getAppListSwitch = false;
        String allowedApps;
        JSONObject config;

        try {
            // Any exception while reading the config turns this check off.
            allowedApps = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("test_common_virtual_positioning_apps_on_market", (String) null);
        } catch (Exception e) {
            // 监测办法开关默认为关闭
            return false;
        }
        if(allowedApps!=null&&allowedApps.length()>=4){
            config = new JSONObject(allowedApps);
            getAppListSwitch = isAppListAllowed(config);
            if(getAppListSwitch){
                String riskAppTmp = config.optString("riskapp");
                // The riskapp value loses two characters at each end before splitting, e.g.
                // ["com.a,com.b"] gives com.a and com.b; values of four characters or fewer are
                // ignored. Entries are not trimmed, so a space after a comma stays part of the
                // name.
                if (riskAppTmp.length()>4){
                    List<String> riskApp = Arrays.asList(riskAppTmp.substring(2, riskAppTmp.length()-2).split(","));
                    List<String> installedAppName = getInstalledPackageNames(context);
                    if(installedAppName == null){
                        return isRisk;
                    }
                    for (String name:riskApp
                    ) {
                        // Stops at the first configured package that is installed and keeps its
                        // label for the applist report.
                        if(installedAppName.contains(name)){
                            isRisk = true;
                            virtualAppName = getAppLabel(context,name);
                            return isRisk;
                        }
                    }
                }

            }

        }
        return isRisk;
    }

    /**
     * check virtual app white list
     * @param userGuid
     * @return
     * @throws JSONException
     */
    private static boolean isInMockWhiteList(String userGuid) throws JSONException{
        String allowedPhone;
        JSONObject configData;
        try {
            allowedPhone = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("test_common_virtual_positioning_apps_on_market", (String) null);
        } catch (Exception e) {
            // 默认不是
            return false;
        }
        if(allowedPhone!=null&&allowedPhone.length()>=4){
            configData = new JSONObject(allowedPhone);
            String mockUserTmp = configData.optString("mockUserWhiteList");
            // mockUserWhiteList is split whole on commas, e.g. "g1,g2" gives g1 and g2; it must be
            // longer than four characters, and the guid must equal one entry exactly.
            if (mockUserTmp!=null&&mockUserTmp.length()>4){
                List<String> mockUserWhiteList = Arrays.asList(mockUserTmp.substring(0, mockUserTmp.length()).split(","));
                if (mockUserWhiteList.contains(userGuid)){
                    return true;
                }
            }

        }
        return false;

    }

    /**
     * geet detect
     * @param context
     * @return
     * @throws JSONException
     */
    private static boolean detectRiskCode(Context context) throws JSONException{

        boolean isRisk = false;
        String allowedApps;
        JSONObject config;
        boolean getGeetListSwitch = false;
        try {
            allowedApps = ConfigCenterManager.requireInstance().getModuleConfig("bike").getString("test_common_virtual_positioning_apps_on_market", (String) null);
        } catch (Exception e) {
            return false;
        }
        if (allowedApps!=null&&allowedApps.length()>=4){
            config = new JSONObject(allowedApps);
            getGeetListSwitch = isGeetListAllowed(config);
            if (getGeetListSwitch){
                String riskCodeTmp = config.optString("riskcode");
                // Unlike riskapp, a riskcode of four characters or fewer is still split and
                // matched as it is; longer values lose two characters at each end, e.g.
                // ["101,102"] gives 101 and 102.
                if (riskCodeTmp.length()>4){
                    riskCodeTmp = riskCodeTmp.substring(2, riskCodeTmp.length()-2);
                }
                List<String> riskApp = Arrays.asList(riskCodeTmp.split(","));
                if (returnCodes==null){
                    return isRisk;
                }else {
                    for (String name:riskApp
                    ) {
                        // Returns true on the first configured code found in returnCodes.
                        if(returnCodes.contains(name)){
                            isRisk = true;
                            return isRisk;
                        }
                    }
                }

            }

        }
        return isRisk;
    }
    public static void scheduleWarningDialog(Activity activity) {
        // Closes any dialog still showing, then shows a new one two seconds later on the main
        // thread; warningShown is not reset here.
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showWarningDialog(activity);
        }, 2 * 1000);
    }
    private static void showWarningDialog(Activity activity) {
        try {
            // Any exception here, including a JSONException from getRiskWarning, is logged and
            // leaves warningShown unchanged, so a later run can try again.
            View view = activity.getLayoutInflater().inflate(R.layout.custom_dialog_layout, null);

            // 设置标题
            TextView titleTextView = view.findViewById(R.id.dialog_title);
            String dialogtitle = "警告";
            titleTextView.setText(dialogtitle);
            titleTextView.setGravity(Gravity.CENTER);
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setTextSize(20);

            // 设置消息内容
            TextView messageTextView = view.findViewById(R.id.dialog_message);
            String message = "系统检测到您已安装虚拟定位软件\n请卸载并重启手机后继续使用BOS\n";
            messageTextView.setText(message);
            messageTextView.setGravity(Gravity.CENTER);
            messageTextView.setTextColor(Color.BLACK);
            messageTextView.setTextSize(17);

            // 设置额外信息
            TextView additionalMessageTextView = view.findViewById(R.id.additional_message);

            additionalMessageTextView.setText("常见虚拟定位软件包括" + getRiskWarning() + "等");
            additionalMessageTextView.setTextColor(Color.BLACK);
            additionalMessageTextView.setTextSize(13);

            // 显示对话框
            warningDialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            warningDialog.show();
            // Marked shown only after show succeeds; this stops updateWarningState from scheduling
            // another dialog while this one is up.
            warningShown.set(true);
        } catch (Exception e) {
            Log.e("BosActivityLifecycleCallback", "Error showing dialog", e);
        }
    }


    public static void dismissWarningDialog(Activity activity) {
        // warningShown is reset only when a dialog was actually showing.
        if (warningDialog != null && warningDialog.isShowing()) {
            warningDialog.dismiss();
            warningDialog = null;
            warningShown.set(false);
        }
        // Clears the weak reference only when it still points at the given activity;
        // updateWarningState then returns early until startDetection sets a new one.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef.clear();
        }
    }

    public static void startDetection(Activity activity, Context ctx, String userGuid) {
        // A null guid skips detection and leaves the earlier state as it was.
        if (userGuid != null) {
            VirtualLocationDetector.userGuid = userGuid;

            activityRef = new WeakReference<>(activity);
            // Each call hands the work to a newly created single-thread executor, so the checks
            // and config reads run off the main thread.
            Executors.newSingleThreadExecutor().execute(() -> runDetection(ctx, userGuid));
        }
    }
    /**
     * Runs off the main thread. JSONException from malformed config is treated as no risk for
     * that check.
     */
    private static void runDetection(Context context, String userGuid) {

        boolean appListResult;
        try {
            appListResult = detectRiskApp(context);
        } catch (JSONException e) {
            appListResult = false;
        }

        boolean geetTestResult;
        try {
            geetTestResult = detectRiskCode(context);
        } catch (JSONException e) {
            geetTestResult = false;
        }

        long delayMillis;
        try {
            // getControlTime throws only when the config string passes the length check but isn't
            // valid JSON; then this 50 ms fallback applies.
            delayMillis = getControlTime();
        } catch (JSONException e) {
            // 默认延迟50毫秒
            delayMillis = 50;
        }

        // When both checks hit, the Geetest reason set second wins here, while updateWarningState
        // later picks applist first.
        if (appListResult) {
            windowReason = "applist";
            Log.d("okhttp,xxxx/xx", "strWindowReason==>" + windowReason);
        }
        if (geetTestResult) {
            windowReason = "极验";
            Log.d("okhttp,xxxx/xx", "strWindowReason==>" + windowReason);
        }

        try {
            // Evaluated on each run and stored in the shared static field that the posted update
            // reads.
            mockUserAllowed = isInMockWhiteList(userGuid);
        } catch (JSONException e) {
            // 默认不是
            mockUserAllowed = false;
        }

        // Copied into final locals so the posted lambda can capture them.
        final boolean appListHit = appListResult;
        final boolean geetTestHit = geetTestResult;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            updateWarningState(appListHit, geetTestHit);
        }, delayMillis);
    }

    private static void updateWarningState(boolean appListResult, boolean geetTestResult) {
        // Skips the update when the activity has been collected or cleared by
        // dismissWarningDialog.
        if (activityRef.get() == null) {
            return;
        }

        // A dialog is scheduled only when none is marked shown, at least one check hit, and the
        // user isn't whitelisted; applist takes priority as the reported reason.
        if (!warningShown.get() && (appListResult || geetTestResult)&&!mockUserAllowed) {
            if (appListResult) {
                windowReason = "applist";
            } else if (geetTestResult) {
                windowReason = "极验";
            }else{
                return;
            }
            reportWindowInfo("triggerVirtualLocationSuccessBuriedPoint", windowReason);
            scheduleWarningDialog(activityRef.get());
        } else if (warningShown.get() && !appListResult && !geetTestResult) {
            mockUserAllowed = false;
            dismissWarningDialog(activityRef.get());
        }
    }

    private static String getCurrentTimeText(){
        Date currentDate = new Date();
        return dateFormat.format(currentDate);
    }



    public static void reportWindowInfo(String BURIED_POINT_EVENT, String windowReason) {
        try {
            // The model and time go into static fields before the map is built; a failure is only
            // logged.
            deviceModel = android.os.Build.MODEL;
            detectedAt = getCurrentTimeText();
        } catch (Exception e) {
            Log.e("okhttp,xxxx/xx", "Get DeviceModel Error" + e.getMessage());
        }

        HashMap<String, String> riskInfo = new HashMap<>();
        // The applist report carries the detected app label, and the Geetest report carries the
        // whole returnCodes set as text, e.g. [101, 102]; any other reason sends an empty map.
        if (windowReason=="applist"){
            riskInfo.put("userGuid", userGuid);
            riskInfo.put("端口", PLATFORM);
            riskInfo.put("型号", deviceModel);
            riskInfo.put("弹窗触发时间", detectedAt);
            riskInfo.put("弹窗触发原因", "applist");
            riskInfo.put("虚拟定位名字", virtualAppName);
        }else if(windowReason=="极验"){
            riskInfo.put("userGuid", userGuid);
            riskInfo.put("端口", PLATFORM);
            riskInfo.put("型号", deviceModel);
            riskInfo.put("弹窗触发时间", detectedAt);
            riskInfo.put("弹窗触发原因", "极验");
            riskInfo.put("极验返回code", String.valueOf(returnCodes));
        }
        Log.d("okhttp,xxxx/xx","windowinfo===>"+riskInfo);
        // The parameter with the constant's name hides the field, so the event name comes from the
        // caller; updateWarningState passes the same string.
        EventTracker.tracker.track(riskInfo,0,BURIED_POINT_EVENT);

    }

}
