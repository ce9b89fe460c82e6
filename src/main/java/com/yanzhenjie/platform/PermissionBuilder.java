/*
 * Requests Android runtime permissions through AndPermission and records the outcome. Each
 * requestX method fills in a default title and description from string resources when the caller
 * passes empty text, then hands off to request. request logs an apply event, registers granted,
 * denied and rationale handlers, and starts the request. Granted permissions are removed from the
 * PLATFORM_PERMISSION store and denied ones are written there as always or denied. Every branch
 * reports to PermissionTracking and to the optional ResultCallback. hasUnrecordedPermission and
 * markShown use a second store, PLATFORM_PERMISSION_TOP_DIALOG, apart from the request flow.
 */
package com.yanzhenjie.platform;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请Builder类
 * <p>
 * 使用顶部Dialog方式实现 权限的动态申请
 */
public class PermissionBuilder {
    private boolean forceDialog = false;
    private boolean closeDelayAlert = false;
    private boolean closeRationaleAlert = true;

    /**
     * SharedPreferences file for the denial records, written by recordDenied and
     * recordAlwaysDenied and cleared by removeRecords.
     */
    private static final String PREF_NAME = "PLATFORM_PERMISSION";
    /**
     * Separate file for the shown marks, so one permission name can hold a shown mark and a denial
     * record at once without either overwriting the other.
     */
    private static final String TOP_DIALOG_PREF_NAME = "PLATFORM_PERMISSION_TOP_DIALOG";

    /**
     * Values stored under each permission key: ALWAYS when AndPermission reports a permanent
     * denial, DENIED otherwise.
     */
    private static final String ALWAYS = "always";
    private static final String DENIED = "denied";

    private PermissionBuilder(boolean forceDialog) {
        this();
        this.forceDialog = forceDialog;
    }

    private PermissionBuilder() {
    }


    public PermissionBuilder withCloseDelayAlert() {
        this.closeDelayAlert = true;
        return this;
    }

    public PermissionBuilder setCloseRationaleAlert(boolean closeRationaleAlert) {
        this.closeRationaleAlert = closeRationaleAlert;
        return this;
    }


    /**
     * Null or empty text is dropped, so callers can pass unchecked strings; output goes to
     * PlatformLog under the platformPermission tag.
     */
    private static void logMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            PlatformLog.logDebugTagged("platformPermission", message);
        }
    }

    /**
     * 获取PermissionBuilder的创建实例
     *
     * @return
     */
    public static PermissionBuilder newBuilder() {
        return new PermissionBuilder();
    }


    /**
     * 获取PermissionBuilder的创建实例
     * 可传入一个强制弹窗的标志位
     *
     * @return
     */
    public static PermissionBuilder newBuilderWith(boolean forceDialog) {
        return new PermissionBuilder(forceDialog);
    }

    /**
     * 获取PermissionBuilder的创建实例
     *
     * @return
     */
    public static PermissionBuilder createBuilder() {
        // Same result as newBuilder: a fresh builder with default flags.
        return new PermissionBuilder();
    }


    /**
     * 获取PermissionBuilder的创建实例
     * 可传入一个强制弹窗的标志位
     *
     * @return
     */
    public static PermissionBuilder createBuilderWith(boolean forceDialog) {
        return new PermissionBuilder(forceDialog);
    }


    /**
     * 检查权限是否授权
     *
     * @param context     the context
     * @param permissions 要检查的权限数据
     * @return
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * 检查权限数组中是否有一个权限授权
     *
     * @param context     the context
     * @param permissions 要检查的权限数据
     * @return
     */
    public static boolean hasAnyPermission(Context context, String... permissions) {
        // Checks each permission on its own and stops at the first granted one; an empty array
        // returns false. Example: for {CAMERA, RECORD_AUDIO} with only audio granted, the first
        // check fails and the second returns true.
        for (String permission : permissions) {
            if (AndPermission.hasPermissions(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static void requestDefault(Context context) {
        // Opens the app's permission settings screen through AndPermission, with nothing run on
        // return.
        AndPermission.with(context).runtime().setting().start();
    }

    /**
     * Request.
     *
     * @param context      the context
     * @param permissionAction action
     */
    public static void requestDefault(Context context, final PermissionAction permissionAction) {
        // onComeback fires when the user leaves the settings screen; a null action is accepted and
        // nothing runs.
        AndPermission.with(context).runtime().setting().onComeback(new Setting.Action() {
            @Override
            public void onAction() {
                if (permissionAction != null) {
                    permissionAction.run();
                }
            }
        }).start();
    }

    /**
     * @param context
     * @param permissions
     * @return true/false
     * @explain 是否有未记录过的权限
     */
    public static boolean hasUnrecordedPermission(Context context, String[] permissions) {
        // Reads the top-dialog store, not the denial store, so records from recordDenied do not
        // count. Returns true at the first permission with no stored key; an empty array gives
        // false. Example: for {CAMERA, RECORD_AUDIO} where only CAMERA was marked, CAMERA is
        // logged and RECORD_AUDIO returns true.
        PreferenceStore preferences = getTopDialogStore(context);
        for (String permission : permissions) {
            if (preferences.contains(permission)) {// 已经提示过
                // After markShown the log line reads as the stored value followed by the name,
                // e.g. showedandroid.permission.CAMERA.
                logMessage(preferences.getString(permission) + permission);
            } else {// 未提示过
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @param permissions
     * @explain 记录已经提示过
     */
    public static void markShown(Context context, List<String> permissions) {
        // Null and empty lists return before the store is opened, and empty names are skipped so
        // no blank key is written. The value showed is only ever checked for presence by
        // hasUnrecordedPermission.
        if (permissions == null) {
            return;
        }
        if (permissions.isEmpty()) {
            return;
        }
        PreferenceStore preferences = getTopDialogStore(context);
        for (String permission : permissions) {
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            preferences.putString(permission, "showed");
        }
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音权限申请
     *
     * @param context
     * @param callback
     */
    public PermissionBuilder requestAudio(Context context, ResultCallback callback) {
        return requestAudio(context, null, null, callback);
    }

    /**
     * 录音权限申请
     *
     * @param context
     * @param topTitle
     * @param topContent
     * @param callback
     */
    public PermissionBuilder requestAudio(Context context, String topTitle, String topContent, ResultCallback callback) {

        // TextUtils.isEmpty covers both null and the empty string, so the short overload's nulls
        // and explicit empty text both fall back to the resource strings.
        if (TextUtils.isEmpty(topTitle)) {
            topTitle = context.getString(R.string.permission_title_audio);
        }

        if (TextUtils.isEmpty(topContent)) {
            topContent = context.getString(R.string.permission_desc_audio);
        }

        return request(context, topTitle, topContent, callback, "android.permission.RECORD_AUDIO");
    }

    /**
     * 存储权限申请
     *
     * @param context  the context
     * @param callback the callback
     */
    public PermissionBuilder requestStorage(Context context, ResultCallback callback) {
        return requestStorage(context, null, null, callback);
    }

    /**
     * 存储权限申请
     *
     * @param context    the context
     * @param topTitle   title
     * @param topContent content
     * @param callback   the callback
     */
    public PermissionBuilder requestStorage(Context context, String topTitle, String topContent, ResultCallback callback) {

        if (TextUtils.isEmpty(topTitle)) {
            topTitle = context.getString(R.string.permission_title_storage);
        }

        if (TextUtils.isEmpty(topContent)) {
            topContent = context.getString(R.string.permission_desc_storage);
        }

        // Write and read storage go out together in one AndPermission call, so the handlers get
        // them as one group.
        return request(context, topTitle, topContent, callback,
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        );
    }


    /**
     * 定位权限申请
     *
     * @param context  the context
     * @param callback the callback
     */
    public PermissionBuilder requestLocation(Context context, ResultCallback callback) {
        return requestLocation(context, null, null, callback);
    }

    /**
     * 定位权限申请
     *
     * @param context    the context
     * @param topTitle   title
     * @param topContent content
     * @param callback   the callback
     */
    public PermissionBuilder requestLocation(Context context, String topTitle, String topContent, ResultCallback callback) {

        if (TextUtils.isEmpty(topTitle)) {
            topTitle = context.getString(R.string.permission_title_location);
        }

        if (TextUtils.isEmpty(topContent)) {
            topContent = context.getString(R.string.permission_desc_location);
        }

        // Fine and coarse location are requested as one group.
        return request(context, topTitle, topContent, callback,
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 相机权限申请
     *
     * @param context  the context
     * @param callback the callback
     */
    public PermissionBuilder requestCamera(Context context, ResultCallback callback) {
        return requestCamera(context, null, null, callback);
    }

    /**
     * 相机权限申请
     *
     * @param context    the context
     * @param topTitle   title
     * @param topContent content
     * @param callback   the callback
     */
    public PermissionBuilder requestCamera(Context context, String topTitle, String topContent, ResultCallback callback) {

        if (TextUtils.isEmpty(topTitle)) {
            topTitle = context.getString(R.string.permission_title_camera);
        }

        if (TextUtils.isEmpty(topContent)) {
            topContent = context.getString(R.string.permission_desc_camera);
        }

        return request(context, topTitle, topContent, callback,
                "android.permission.CAMERA"
        );
    }


    /**
     * 权限申请
     *
     * @param context     the context
     * @param topTitle    title,如果为null,可能会有处理
     * @param topContent  content,如果为null,可能会有处理
     * @param callback    the callback
     * @param permissions the permissions
     */
    public PermissionBuilder request(final Context context,
                                     final String topTitle, final String topContent,
                                     final ResultCallback callback, final String... permissions) {

        // With a null context nothing is tracked or requested and no callback is invoked; the
        // builder is still returned for chaining.
        if (context == null) {
            return this;
        }
        // Runs before start, so the apply event comes before any agree, deny or rationale event
        // for the same call.
        PermissionTracking.trackApply(context, topTitle, topContent, permissions);
        PermissionRequest permissionRequest = AndPermission.with(context).runtime().permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleGranted(data);
                    }

                    public void handleGranted(List<String> grantedList) {
                        logMessage("同意权限：" + grantedList);
                        // Clears earlier denied or always records for the names just granted, so a
                        // later grant wipes a past denial.
                        removeRecords(context, grantedList);
                        PermissionTracking.trackAgree(context, topTitle, topContent, permissions, grantedList);
                        if (callback != null) {
                            callback.onGranted(grantedList);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        handleDenied(data);
                    }

                    public void handleDenied(List<String> permissionList) {
                        processDenied(permissionList);
                    }

                    private void processDenied(List<String> permissionList) {
                        // When AndPermission reports the list as having an always-denied
                        // permission, every name in it is stored as always; otherwise every name
                        // is stored as denied.
                        boolean isDeny = AndPermission.hasAlwaysDeniedPermission(context, permissionList);
                        if (isDeny) {
                            logMessage("永久拒绝：" + permissionList);
                            recordAlwaysDenied(context, permissionList);
                        } else {
                            logMessage("拒绝：" + permissionList);
                            recordDenied(context, permissionList);
                        }

                        // The granted part is what was requested minus what was denied. Example:
                        // requested [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE], denied
                        // [READ_EXTERNAL_STORAGE], gives [WRITE_EXTERNAL_STORAGE].
                        List<String> agreePermissionList = subtractPermissions(permissionList, permissions);
                        PermissionTracking.trackDeny(context, topTitle, topContent, permissions, isDeny, permissionList, agreePermissionList);
                        // On denial the callback gets onResultPartial first, then onResultAll with
                        // the same two lists plus the permanent-denial flag.
                        if (callback != null) {
                            callback.onResultPartial(permissionList, agreePermissionList);
                        }
                        if (callback != null) {
                            callback.onResultAll(isDeny, permissionList, agreePermissionList);
                        }
                    }
                })
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> data, RequestExecutor executor) {
                        handleRationale(context, data, executor);
                    }

                    public void handleRationale(Context context,
                                                List<String> deniedList,
                                                RequestExecutor executor) {

                        logMessage("showRationale：" + deniedList);

                        PermissionTracking.trackRationale(context, topTitle, topContent, permissions, deniedList);
                        if (callback != null) {
                            callback.onRationale(context, deniedList, executor);
                        }
                        // The request resumes as soon as the callback returns, so onRationale can
                        // only observe or prepare and does not decide whether the request
                        // continues.
                        executor.execute();
                    }
                });

        // The served AndPermission shows no top prompt and has no force-dialog switch: topTitle,
        // topContent, forceDialog and the close flags only reach the tracking.
        permissionRequest.start();
        return this;
    }

    /**
     * Returns the requested permissions that are not in deniedList, in request order. A null
     * denied list, an empty request, or a denied list as long as the request each give an empty
     * list. That last shortcut expects the denied list to hold only requested names.
     */
    private List<String> subtractPermissions(List<String> deniedList, String... permissions) {
        List<String> agreeList = new ArrayList<>();
        if (deniedList == null) {
            return agreeList;
        }
        if (permissions.length == 0) {
            return agreeList;
        }
        if (deniedList.size() == permissions.length) {
            return agreeList;
        }
        for (String permission : permissions) {
            if (!deniedList.contains(permission)) {
                agreeList.add(permission);
            }
        }
        return agreeList;
    }

    private static PreferenceStore getPermissionStore(Context context) {
        return PreferenceStore.getStore(context, PREF_NAME);
    }

    private static PreferenceStore getTopDialogStore(Context context) {
        return PreferenceStore.getStore(context, TOP_DIALOG_PREF_NAME);
    }

    /**
     * @param context
     * @param permissions
     * @explain 从本地移除记录
     */
    private void removeRecords(Context context, List<String> permissions) {
        // Null or empty lists return early; unlike the record methods, empty names are not skipped
        // here.
        if (permissions == null) {
            return;
        }
        if (permissions.size() == 0) {
            return;
        }
        PreferenceStore preferences = getPermissionStore(context);
        for (String permission : permissions) {
            preferences.removeKey(permission);
        }
    }

    /**
     * @param context
     * @param permissions
     * @explain 记录永久拒绝的权限
     */
    private void recordAlwaysDenied(Context context, List<String> permissions) {
        if (permissions == null) {
            return;
        }
        int permissionSize = permissions.size();
        if (permissionSize == 0) {
            return;
        }
        PreferenceStore preferences = getPermissionStore(context);
        for (int i = 0; i < permissionSize; i++) {
            String permission = permissions.get(i);
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            // Overwrites any earlier denied value for the same name.
            preferences.putString(permission, ALWAYS);
        }
    }

    /**
     * @param context
     * @param permissions
     * @explain 记录拒绝的权限
     */
    private void recordDenied(Context context, List<String> permissions) {
        if (permissions == null) {
            return;
        }
        int permissionSize = permissions.size();
        if (permissionSize == 0) {
            return;
        }
        PreferenceStore preferences = getPermissionStore(context);
        for (int i = 0; i < permissionSize; i++) {
            String permission = permissions.get(i);
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            // Replaces an earlier always value for the same name when this denial is not reported
            // as permanent.
            preferences.putString(permission, DENIED);
        }
    }

    public void release() {

    }
}
