/*
 * Base callback with empty methods, so subclasses override only what they need. request calls
 * onGranted on a grant, onRationale before resuming, and onResultPartial then onResultAll on a
 * denial.
 */
package com.yanzhenjie.platform;

import android.content.Context;

import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * PermissionBuilder的结果回调类
 */
public class ResultCallback {
    public void onGranted(List<String> grantedList) {
    }

    public void onRationale(Context context, List<String> permissionList, RequestExecutor executor) {
    }

    public void onResultPartial(List<String> permissionList, List<String> grantedList) {
    }

    public void onResultAll(boolean alwaysDenied, List<String> permissionList, List<String> grantedList) {
    }
}
