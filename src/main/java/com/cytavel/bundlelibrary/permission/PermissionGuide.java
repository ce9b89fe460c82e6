/*
 * Drives runtime requests for location, phone-state and storage permissions through AndPermission
 * and reports each step to PermissionTracker. requestPermissions is the entry point: if everything
 * is already held it reports success at once, otherwise requestRuntimePermissions starts a
 * request. That request's granted, denied and rationale callbacks fan out to resultCallback,
 * grantCallback and stepListener. After a denial, a guide dialog can send the user to the settings
 * screen, and returning from it restarts the request. Prompt times are stored in the
 * "platform_permission" preferences to throttle both system prompts and the guide; requesting and
 * manualRequest are shared across these steps.
 */
package com.cytavel.bundlelibrary.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cytavel.bundlelibrary.R;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.cytavel.publicbundle.util.PageIdUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 逻辑说明：控制权限请求的引导流程
 */
public class PermissionGuide {

    /**
     * 权限引导窗口
     */
    private AlertDialog guideDialog;

    /**
     * Used for permission checks, preferences and dialogs. If it is an Activity that is finishing
     * or destroyed, the guide dialog is skipped.
     */
    private Context context;

    /**
     * 需要进行授权检查的权限
     */
    private String[] checkedPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * App可能会用到的所有权限
     */
    private static String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Built lazily on first call. Arrays.asList gives a fixed-size list backed by ALL_PERMISSIONS,
     * so callers cannot add or remove entries.
     */
    private static List<String> cachedPermissionList = null;

    /**
     * Get all permissions you want here
     */
    public static List<String> getAllPermissions() {
        if (cachedPermissionList == null) {
            cachedPermissionList = Arrays.asList(ALL_PERMISSIONS);
        }
        return cachedPermissionList;
    }

    /**
     * Optional, and null-checked before each use. It receives onAllGranted through
     * notifyAllGranted and onDenied when the user rejects the guide dialog.
     */
    private PermissionResultCallback resultCallback;

    /**
     * Set only by the three-argument constructor. It is called on full grant from the runtime
     * request, and per permission in notifyGrantCallbacks.
     */
    private PermissionGrantCallback grantCallback;

    public PermissionGuide(Context context, PermissionResultCallback callback) {
        this.context = context;
        this.resultCallback = callback;
    }

    public PermissionGuide(Context context, PermissionResultCallback resultCallback, PermissionGrantCallback grantCallback) {
        this(context, resultCallback);
        this.grantCallback = grantCallback;
    }

    /**
     * Set to true by requestPermissions and passed along with each PermissionTracker report,
     * including handleRationale's test argument.
     */
    private boolean manualRequest;

    /**
     * 监听权限请求的每一步结果
     */
    public static abstract class PermissionStepListener {

        /**
         * Default no-ops, so a subclass overrides only the steps it cares about.
         */
        public void onLocationGranted() {

        }

        public void onLocationDenied() {

        }

        public void onPhoneStateGranted() {

        }

        public void onPhoneStateDenied() {

        }

        public void onStorageGranted() {

        }

        public void onStorageDenied() {

        }
    }

    /*
     * 监听授权结果的回调
     */
    public interface PermissionGrantCallback {

        /**
         * 如果用户同意了位置信息权限，回调这个方法
         */
        void onLocationGranted();

        /**
         * 如果用户同意了手机信息权限，回调这个方法
         */
        void onPhoneStateGranted();
    }

    /**
     * 授权结果的回调
     */
    public interface PermissionResultCallback {

        /**
         * 如果用户同意了所有授权，回调这个方法
         */
        void onAllGranted();

        /**
         * 如果用户拒绝了引导对话框，回调这个方法
         */
        void onDenied();

    }

    /**
     * 监听权限请求的每一步返回结果
     */
    private PermissionStepListener stepListener;

    public void setStepListener(PermissionStepListener listener) {
        this.stepListener = listener;
    }

    /**
     * 初始化权限引导对话框，只有在用户拒绝了某些权限的时候才调用
     *
     * @param permissions 被拒绝的权限
     * @param listener    回调监听
     */
    private void showGuideDialog(final List<String> permissions, final Setting.Action listener) {
        // Returning here also skips writing the dialog timestamp, so a later denial can still show
        // the guide.
        if (context instanceof Activity
                && (((Activity) context).isDestroyed()
                || ((Activity) context).isFinishing())) {
            // 避免 Window leaked
            return;
        }

        // A single guide-wide timestamp, separate from the per-permission prompt times. For
        // example, with the default duration of 172,800,000 ms, a guide shown one day ago
        // (86,400,000 ms) is still inside the window, so nothing is shown.
        long recentShown = getPreferences().getLong(PERMISSION_GUIDE_DIALOG_KEY, 0);
        if (0 != recentShown) {
            long duration = getTestDuration();
            // 间隔时间内不再弹框提示，避免打扰用户
            if (duration > System.currentTimeMillis() - recentShown) {
                return;
            }
        }

        // Ids are built from the filtered denied list, so only the checked permissions appear in
        // the reports for this dialog.
        final String authTypeIds = PermissionTracker.buildAuthTypeIds(permissions);
        PermissionTracker.reportAuthPageView(authTypeIds, manualRequest);
        // The positive button opens the app's permission settings through AndPermission, and
        // coming back runs listener. The negative button reports the rejection and calls
        // resultCallback.onDenied.
        guideDialog = new AppSettingsDialog.Builder(context)
                .setRationale(PermissionHintText.getHintMessage(context, permissions))
                .setTitle(R.string.app_setting_permission_title_1)
                .setPositiveButton(R.string.app_setting_permission_ok_1)
                .setNegativeButton(R.string.app_setting_permission_cancel_1)
                .build()
                .showDialog(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionTracker.reportAgreeClick(authTypeIds, manualRequest);
                        dialog.dismiss();
                        AndPermission
                                .with(context)
                                .runtime()
                                .setting()
                                .onComeback(listener)
                                .start();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionTracker.reportRejectClick(authTypeIds, manualRequest);
                        dialog.dismiss();
                        if (resultCallback != null) {
                            resultCallback.onDenied();
                        }
                    }
                });
        // Both button handlers call dismiss, so this listener reports the page exit after either
        // choice.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PermissionTracker.reportAuthPageViewOut(authTypeIds, manualRequest);
            }
        });

        // Written only after the dialog is built and shown, which starts the throttle window
        // checked above.
        getPreferences().putLong(PERMISSION_GUIDE_DIALOG_KEY, System.currentTimeMillis());
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public void dismissGuide() {
    }

    /**
     * 上次显示对话框的key
     */
    public static final String PERMISSION_GUIDE_DIALOG_KEY = "platform_permission_guide_dialog";

    /**
     * 授权测试间隔，单位毫秒
     */
    public static final String PERMISSION_TEST_DURATION_KEY = "app_permission_test_duration";

    /**
     * 新权限百分比配置的key
     */
    public static final String NEW_PERMISSION_PERCENT_KEY = "platform_new_permission_percent";

    /**
     * 两天内不能重复弹窗授权
     */
    public static final long DEFAULT_TEST_DURATION = 2 * 24 * 3600 * 1000L;

    /**
     * 权限请求首选项，目前都以权限名为key存储
     */
    private PreferenceHelper getPreferences() {
        // One store holds each permission's last prompt time under its permission name, plus the
        // guide timestamp and the configured duration.
        return PreferenceHelper.getInstance(context, "platform_permission");
    }

    /**
     * 只保留需要进行授权检查的权限
     *
     * @param originalPermissions 原始需要请求的权限
     * @return 原始列表中需要检查的权限
     */
    private List<String> filterPermissions(final List<String> originalPermissions) {
        // A null or empty input gives an empty list, and retryDeniedWithGuide then shows no
        // dialog.
        if (originalPermissions == null || originalPermissions.size() == 0) {
            return Collections.emptyList();
        }

        final List<String> filtered = new ArrayList<>();
        // Output follows checkedPermissions order and contains only those three. For example,
        // denied [ACCESS_COARSE_LOCATION, WRITE_EXTERNAL_STORAGE] gives [WRITE_EXTERNAL_STORAGE],
        // so coarse location alone never opens the guide.
        for (String permission : checkedPermissions) {
            if (originalPermissions.contains(permission)) {
                filtered.add(permission);
            }
        }

        return filtered;
    }

    /**
     * 请求所有我们声明过的权限
     */
    public void requestPermissions() {
        // 首次进入申请流程时先进行权限检查
        manualRequest = true;
        // All four permissions must be held to skip the request; missing even coarse location
        // starts the runtime flow.
        if (!AndPermission.hasPermissions(context, ALL_PERMISSIONS)) {
            requestRuntimePermissions();
        } else {
            notifyAllGranted();
        }
    }

    /**
     * 如果所有的权限都检查都通过了，就设置对应的状态标志
     */
    private void notifyAllGranted() {
        // Calls resultCallback first, then the step listener for phone, storage and location.
        // grantCallback is not called here.
        if (resultCallback != null) {
            resultCallback.onAllGranted();
        }
        if (stepListener != null) {
            stepListener.onPhoneStateGranted();
            stepListener.onStorageGranted();
            stepListener.onLocationGranted();
        }
    }

    /**
     * Blocks a second AndPermission request while one is pending. Each of the three callbacks
     * clears it.
     */
    private boolean requesting = false;

    /**
     * 请求手机信息，存储和位置信息的权限
     */
    private void requestRuntimePermissions() {
        // An old guide dialog is closed first so it does not sit under the system prompt.
        if (guideDialog != null && guideDialog.isShowing()) {
            // 避免先前申请权限的引导对话框和系统对话框暂时出现
            guideDialog.dismiss();
        }
        if (!requesting) {
            requesting = true;
        } else {
            return;
        }
        // Computed once from all four permissions and shared by the three callbacks below.
        final String authTypeIds = PermissionTracker.getAuthTypeIds(ALL_PERMISSIONS);
        AndPermission
                .with(context)
                .runtime()
                .permission(ALL_PERMISSIONS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        //授权成功上报
                        PermissionTracker.reportAuth(authTypeIds, manualRequest);
                        // On full grant, resultCallback, stepListener and grantCallback are all
                        // notified, and only then is the guard released.
                        notifyAllGranted();
                        if (grantCallback != null) {
                            grantCallback.onLocationGranted();
                            grantCallback.onPhoneStateGranted();
                        }
                        requesting = false;
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        //授权，取消 ，上报
                        PermissionTracker.reportDeniedPermissions(authTypeIds, ALL_PERMISSIONS, data, manualRequest);
                        // The denied list drives per-permission notifications and may open the
                        // guide dialog.
                        handleResult(data, authTypeIds);
                        requesting = false;
                    }
                }).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> permissions, RequestExecutor request) {
                // handleRationale either resumes the system prompt or, if it prompted recently,
                // routes straight to the denial handling.
                handleRationale(permissions, request, authTypeIds, manualRequest);
                requesting = false;
            }
        })
                .start();
    }

    /**
     * 在对话框显示结束后，根据情况调用回调方法
     *
     * @param permissions 未授权的权限
     */
    private void handleResult(List<String> permissions, final String authTypeIds) {
        //更新被拒绝授权的数据
        updateStepListener(permissions);
        //通知结果
        notifyGrantCallbacks(permissions);
        //二次授权弹窗引导
        retryDeniedWithGuide(permissions, authTypeIds);
    }

    /**
     * 用户拒绝授权时，并再次发起授权流程
     *
     * @param permissions 在用户拒绝授权列表
     * @param authTypeIds 授权类型
     */
    private void retryDeniedWithGuide(List<String> permissions, final String authTypeIds) {
        // Only checked permissions that were actually denied can open the guide.
        List<String> filteredPermissions = filterPermissions(permissions);
        if (filteredPermissions.size() > 0) {
            // The settings-return action restarts the whole runtime request, so permissions
            // granted in settings are picked up by the granted callback.
            showGuideDialog(filteredPermissions, new Setting.Action() {
                @Override
                public void onAction() {
                    // 如果用户确认进入申请流程，则依次检查并申请相关权限
                    requestRuntimePermissions();
                }
            });
        }
    }

    /**
     * 根据被拒绝的权限列表，回调 {@link PermissionGrantCallback} 接口方法
     *
     * @param permissions 在用户拒绝授权列表
     */
    private void notifyGrantCallbacks(List<String> permissions) {
        // An empty denied list calls nothing here.
        if (!PageIdUtils.isEmpty(permissions)) {
            if (grantCallback != null) {
                // Only fine location counts for location here. For example, denied
                // [READ_PHONE_STATE] calls only onLocationGranted.
                if (!permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    grantCallback.onLocationGranted();
                }
                if (!permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                    grantCallback.onPhoneStateGranted();
                }
            }
        }
    }

    /**
     * 根据被拒绝的权限列表，回调{@link PermissionStepListener} 接口方法
     *
     * @param permissions 在用户拒绝授权列表
     */
    private void updateStepListener(List<String> permissions) {
        // An empty denied list counts as full success and also reaches
        // resultCallback.onAllGranted.
        if (PageIdUtils.isEmpty(permissions)) {
            notifyAllGranted();
        } else if (stepListener != null) {
            // Each of the three checked permissions gets exactly one granted or denied call, in
            // the order location, phone state, storage.
            if (!permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                stepListener.onLocationGranted();
            } else {
                stepListener.onLocationDenied();
            }
            if (!permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                stepListener.onPhoneStateGranted();
            } else {
                stepListener.onPhoneStateDenied();
            }
            if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                stepListener.onStorageGranted();
            } else {
                stepListener.onStorageDenied();
            }
        }
    }


    /**
     * 授权弹窗的回调处理
     *
     * @param permissions 权限集合
     * @param request     请求权限
     * @param authTypeIds 授权类型
     * @param test        是否为主动请求
     */
    private void handleRationale(List<String> permissions, RequestExecutor request, final String authTypeIds, final Boolean test) {
        // When any permission in the list was prompted within the test duration, the request is
        // not resumed; every permission not yet held is treated as denied and may lead to the
        // guide dialog instead.
        if (isRecentlyShown(permissions)) {
            // Rebuilt from the permissions actually held, over all four, rather than taken from
            // the rationale list.
            List<String> denied = new ArrayList<>();
            for (String permission : ALL_PERMISSIONS) {
                if (!AndPermission.hasPermissions(context, permission)) {
                    denied.add(permission);
                }
            }
            // May still show the guide dialog, subject to its own separate timestamp throttle.
            handleResult(denied, authTypeIds);
            return;
        }
        // Each permission's prompt time is stored before resuming, so a new rationale inside the
        // duration is short-circuited above.
        int size = permissions.size();
        for (int i = 0; i < size; i++) {
            //先存储授权弹窗展示时间
            getPreferences().putLong(permissions.get(i), System.currentTimeMillis());
        }
        //拒绝授权弹窗展示，上报
        PermissionTracker.reportPermissionsAuth(permissions,test);
        // Resumes the system permission prompt, whose result arrives in the onGranted or onDenied
        // action.
        request.execute();
    }

    /**
     * 判断列表中是否有权限在间隔时间内展示过
     *
     * @param originalPermissions 待判断的权限
     * @return whether a certain permission is recently shown
     * 如果列表中的任意一个权限是最近展示的，返回true
     */
    private boolean isRecentlyShown(final List<String> originalPermissions) {
        // For example, with the default two-day duration, a permission last prompted three days
        // ago does not count, but one prompted an hour ago returns true at once.
        long duration = getTestDuration();
        int size = originalPermissions.size();
        String permission;
        long recentShown;
        for (int i = 0; i < size; i++) {
            permission = originalPermissions.get(i);
            // 防止过于频繁的弹框，从未显示过弹框的权限跳过
            recentShown = getPreferences().getLong(permission, 0L);
            // Zero means never prompted, and such a permission never counts as recent.
            if (0 == recentShown) {
                continue;
            }
            if (duration > System.currentTimeMillis() - recentShown) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前配置的权限测试的周期
     *
     * @return in millis
     */
    private long getTestDuration() {
        // Read from the same preferences store. A zero or negative value falls back to
        // DEFAULT_TEST_DURATION, 2 * 24 * 3600 * 1000 = 172,800,000 ms.
        long configured = getPreferences().getLong(PERMISSION_TEST_DURATION_KEY, 0L);
        if (configured <= 0) {
            configured = DEFAULT_TEST_DURATION;
        }
        return configured;
    }
}
