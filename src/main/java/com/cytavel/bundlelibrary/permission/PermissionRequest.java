/*
 * request checks the permissions with AndPermission. It either reports them at once as already
 * held or starts a runtime request through requestPermissions, whose granted, denied and rationale
 * handlers report through PermissionTracker and the PermissionCallback. A denial reports the
 * denied list, then the granted rest, then passes denied location permissions to
 * showSettingsDialog; its positive button opens the settings and re-requests on return. The
 * requesting flag keeps one request in flight, the dialog field lets a new request close an open
 * guide dialog, and every throttle reads the same preference store.
 */
package com.cytavel.bundlelibrary.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cytavel.bundlelibrary.R;
import com.cytavel.publicbundle.preference.PreferenceHelper;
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
 * Requests runtime permissions and, after denials, may show a guide dialog for location; both the
 * guide dialog and per-permission rationale prompts are throttled by timestamps kept in the
 * "platform_permission" preferences.
 */
public class PermissionRequest {
    /**
     * Used for the permission library, the preference store and the dialogs; only an Activity gets
     * the destroyed or finishing check.
     */
    private Context context;
    /**
     * Set when requestPermissions starts a request and cleared by each of its three handlers.
     */
    private boolean requesting;
    /**
     * The only permissions that lead to the guide dialog after a denial.
     */
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private String[] locationAndPhonePermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * The last guide dialog shown, kept so the next request can dismiss it if it is still open.
     */
    private AlertDialog dialog;
    /**
     * May be null; every call made through it is guarded.
     */
    private PermissionCallback callback;
    /**
     * False until request runs and true after that, since nothing here resets it. It goes to every
     * PermissionTracker report and to handleRationale.
     */
    private boolean trackingEnabled;
    /**
     * Two days in milliseconds: 2 * 24 * 60 * 60 * 1000 = 172,800,000. The int product fits in an
     * int before widening to long.
     */
    public static final long defaultTestDuration = 2 * 24 * 60 * 60 * 1000;
    /**
     * Preference key holding the time the guide dialog was last shown; it shares the store with
     * keys named after permissions.
     */
    public static final String guideDialogKey = "platform_permission_guide_dialog";
    /**
     * Preference key for an override of the throttle period in milliseconds, read by
     * getTestDuration.
     */
    public static final String testDurationKey = "app_permission_test_duration";


    public PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest(Context context, PermissionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Uses the callback given to the constructor or to the last request call.
     */
    public PermissionRequest request(String[] permissions) {
        return request(permissions, callback);
    }

    /**
     * An empty or null array returns without touching the stored callback. Otherwise the given
     * callback replaces the stored one, even when it is null.
     */
    public PermissionRequest request(String[] permissions,
                                     PermissionCallback callback) {
        if (permissions == null || permissions.length <= 0) {
            return this;
        }

        this.callback = callback;

        this.trackingEnabled = true;
        // When every permission is already held, the callback gets the whole list with requesting
        // false and no system prompt is shown.
        if (!AndPermission.hasPermissions(context, permissions)) {
            requestPermissions(permissions);
        } else {
            notifyCallback(Arrays.asList(permissions), false);
        }

        return this;
    }

    /**
     * The Boolean flag is true when the result follows a prompt, false when the permissions were
     * already held.
     */
    private void notifyCallback(List<String> permissions, Boolean requesting) {
        if (callback != null) {
            callback.onPermissionResult(permissions, requesting);
        }
    }

    /**
     * Also reached from a guide dialog's comeback action, with only the permissions that dialog
     * was shown for.
     */
    private void requestPermissions(final String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return;
        }

        // An open guide dialog is dismissed before any new request, even when the request is then
        // dropped as a duplicate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Only one request runs at a time; a second call while one is pending is ignored, not
        // queued.
        if (requesting) {
            return;
        }

        requesting = true;

        // Computed once and captured by all three handlers, so every report for this request uses
        // the same ids.
        final String authTypeIds = PermissionTracker.getAuthTypeIds(permissions);

        // Each of the three handlers clears requesting; a path that reaches none of them would
        // leave later requests blocked.
        AndPermission.with(context).runtime()
                .permission(permissions)
                .onGranted(new Action() {
                    @Override
                    public void onAction(Object object) {
                        // The Action is raw, so its argument arrives as an Object and is cast back
                        // to a list of permission names.
                        handleGranted((List<String>) object);
                    }

                    public void handleGranted(List<String> grantedPermissions) {
                        PermissionTracker.reportAuth(authTypeIds, trackingEnabled);
                        // The callback receives every requested permission, not the granted list
                        // the library passes in.
                        notifyCallback(Arrays.asList(permissions), true);
                        requesting = false;
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(Object object) {
                        handleDenied((List<String>) object);
                    }

                    public void handleDenied(List<String> deniedPermissions) {
                        List<String> permissionList = Arrays.asList(permissions);
                        // Reports the full requested list together with the denied part of it.
                        PermissionTracker.reportPermissionResult(authTypeIds, permissionList, deniedPermissions, trackingEnabled);
                        // Runs before requesting is cleared, so a guide dialog opened from here
                        // that triggers a new request would find it still set.
                        onRequestResult(permissionList, deniedPermissions);
                        requesting = false;
                    }
                })
                .rationale(new Rationale() {

                    // Captures the full requested list; the handler's own argument holds only the
                    // permissions that need a rationale.
                    List<String> rationalePermissions = Arrays.asList(permissions);

                    @Override
                    public void showRationale(Context context, Object object, RequestExecutor rationale) {
                        handleRationaleResult(context, (List<String>) object, rationale);
                    }

                    public void handleRationaleResult(Context context, List<String> deniedPermissionList, final RequestExecutor rationale) {
                        // trackingEnabled goes into the parameter that handleRationale names
                        // requesting.
                        handleRationale(rationalePermissions, deniedPermissionList, rationale, authTypeIds, trackingEnabled);
                        // Cleared even when the rationale is resumed and the system prompt is
                        // still pending.
                        requesting = false;
                    }
                })
                .start();
    }

    /**
     * Denied list first, then the granted subset, then the location guide dialog.
     */
    private void onRequestResult(List<String> permissions, List<String> deniedPermissions) {
        if (callback != null) {
            callback.onPermissionDenied(deniedPermissions);
        }
        notifyGrantedPermissions(permissions, deniedPermissions);
        // Runs last, so the callback has seen both the denied and granted lists before any guide
        // dialog opens.
        requestFilteredPermissions(deniedPermissions);
    }

    private void notifyGrantedPermissions(List<String> permissions, List<String> deniedPermissions) {
        if (callback == null) {
            return;
        }
        List<String> grantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!deniedPermissions.contains(permission)) {
                grantedPermissions.add(permission);
            }
        }
        // With nothing granted no result callback fires; the caller sees only onPermissionDenied.
        if (grantedPermissions.isEmpty()) {
            return;
        }
        callback.onPermissionResult(grantedPermissions, true);
    }

    /**
     * Shows the guide dialog for any permissions, under the same two-day throttle, and re-requests
     * them if the library action fires.
     */
    public void requestWithGuide(final ArrayList<String> permissions) {
        // An empty list shows nothing; the list must not be null.
        if (permissions.size() > 0) {
            showSettingsDialog(permissions, new Setting.Action() {
                @Override
                public void onAction() {
                    try {
                        requestPermissions(permissions.toArray(new String[]{}));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Throttled through guideDialogKey, just as rationale prompts are throttled per permission.
     */
    private void showSettingsDialog(List<String> permissions, final Setting.Action actionListener) {
        // A finishing or destroyed activity cannot host a dialog. A non-activity context skips
        // this check.
        if ((context instanceof Activity) && (((Activity) context).isDestroyed() || ((Activity) context).isFinishing())) {
            return;
        }

        // interval holds the stored time the dialog was last shown, or 0 when the key is absent.
        long interval = getPlatformPreference().getLong(guideDialogKey, 0L);
        long testDuration = getTestDuration();
        long durationToNow = System.currentTimeMillis() - interval;
        // A zero timestamp means never shown. Otherwise the dialog is suppressed until
        // testDuration has elapsed since the last showing; with the default, shown at T, it is
        // hidden until T + 172,800,000.
        if (0 != interval && testDuration > durationToNow) {
            return;
        }

        final String authTypeIds = PermissionTracker.buildAuthTypeIds(permissions);
        PermissionTracker.reportAuthPageView(authTypeIds, trackingEnabled);

        // Stored in the field before the dismiss listener is added, so a request started later can
        // dismiss this dialog.
        dialog = new AppSettingsDialog.Builder(context)
                .setMessage(PermissionHintText.getHintMessage(context, permissions))
                .setTitleRes(R.string.app_setting_permission_title_1)
                .setPositiveButtonRes(R.string.app_setting_permission_ok_1)
                .setNegativeButtonRes(R.string.app_setting_permission_cancel_1)
                .build()
                .showDialog(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionTracker.reportAgreeClick(authTypeIds, trackingEnabled);
                                    dialog.dismiss();
                                    // Opens the app's settings through AndPermission; when the
                                    // user comes back, actionListener runs and re-requests the
                                    // permissions this dialog was shown for.
                                    AndPermission.with(context).runtime()
                                            .setting()
                                            .onComeback(actionListener)
                                            .start();
                                }
                            },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionTracker.reportRejectClick(authTypeIds, trackingEnabled);
                                dialog.dismiss();
                            }
                        });

        // Both buttons dismiss the dialog, and so does a new request, so view-out is reported once
        // per showing however it closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PermissionTracker.reportAuthPageViewOut(authTypeIds, trackingEnabled);
            }
        });

        // The timestamp is written when the dialog is shown, whichever button the user then
        // presses.
        getPlatformPreference().putLong(guideDialogKey, System.currentTimeMillis());
    }

    private void requestFilteredPermissions(List<String> deniedPermissions) {
        // Only location permissions lead to the guide dialog; other denials end at the callback.
        final List<String> permissions = filterLocationPermissions(deniedPermissions);
        if (permissions.size() > 0) {
            showSettingsDialog(permissions, new Setting.Action() {
                @Override
                public void onAction() {
                    try {
                        requestPermissions(permissions.toArray(new String[]{}));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Result follows locationPermissions order, not the denial order.
     */
    private List<String> filterLocationPermissions(List<String> deniedPermissions) {
        // Null or empty input gives an immutable empty list.
        if (deniedPermissions == null || deniedPermissions.size() == 0) {
            return Collections.emptyList();
        }
        ArrayList<String> permissions = new ArrayList<>();
        // Denied [READ_PHONE_STATE, ACCESS_FINE_LOCATION] gives [ACCESS_FINE_LOCATION]; denied
        // [READ_PHONE_STATE] alone gives an empty list, so no dialog is shown.
        for (String permission : locationPermissions) {
            if (deniedPermissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        return permissions;
    }

    private void handleRationale(List<String> permissions, List<String> deniedPermissions,
                                 RequestExecutor rationale, String authTypeIds, Boolean requesting) {
        // If any denied permission was prompted within testDuration, the rationale is skipped and
        // handled as a plain denial, so rationale.execute() is not called.
        if (isRecentlyRequested(deniedPermissions)) {
            // Leads to the same callbacks and location guide dialog as an ordinary denial.
            onRequestResult(permissions, deniedPermissions);
        } else {
            // Every denied permission gets the same current time, so they all leave the throttle
            // together.
            int count = deniedPermissions.size();
            for (int i = 0; i < count; i++) {
                // Each denied permission's name serves as its own preference key for its last
                // rationale time.
                getPlatformPreference().putLong(deniedPermissions.get(i), System.currentTimeMillis());
            }
            PermissionTracker.reportPermissionsAuth(deniedPermissions, requesting);
            // Records timestamps and reports before resuming, so the throttle holds even if the
            // prompt fails.
            rationale.execute();
        }
    }

    /**
     * True as soon as one permission has a nonzero timestamp younger than testDuration.
     */
    private boolean isRecentlyRequested(List<String> deniedPermissions) {
        // With the default period, a permission stamped 100,000,000 ms ago counts as recent; one
        // stamped 200,000,000 ms ago does not, and neither does one that was never stamped.
        long testDuration = getTestDuration();
        boolean ret = false;
        int count = deniedPermissions.size();
        for (int i = 0; i < count; i++) {
            long interval = getPlatformPreference().getLong(deniedPermissions.get(i), 0L);
            long durationToNow = System.currentTimeMillis() - interval;
            if (0 != interval && testDuration > durationToNow) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private PreferenceHelper getPlatformPreference() {
        // Looked up on every call by context and store name; guideDialogKey, testDurationKey and
        // the per-permission timestamps all live in this store.
        return PreferenceHelper.getInstance(context, "platform_permission");
    }

    /**
     * Zero, negative or absent stored value falls back to defaultTestDuration.
     */
    public long getTestDuration() {
        long duration = getPlatformPreference().getLong(testDurationKey, 0L);
        // A stored 60,000 gives a one-minute throttle; 0 or -5 gives the two-day default.
        return duration <= 0 ? defaultTestDuration : duration;
    }

    /**
     * onPermissionResult comes with requesting false when everything was already held and true
     * after a prompt; after a partial denial it follows onPermissionDenied and carries only the
     * granted subset.
     */
    public interface PermissionCallback {
        /**
         * Receives the denied list from the denial handler or from a throttled rationale.
         */
        void onPermissionDenied(List<String> deniedPermissions);

        void onPermissionResult(List<String> grantedPermissions, Boolean requesting);
    }
}
