/*
 * Turns each step of a permission request into an analytics event. Each track method builds a
 * string map with a behavior label, the context's toString, the prompt text and comma-joined
 * permission lists, then passes it to trackExposure. trackExposure sends the map under one fixed
 * event name and category to the Tracker held by PlatformPermissionConfig. When no settings or
 * tracker were set up, the event is dropped without notice. PermissionBuilder.request calls
 * trackApply first, then trackAgree, trackDeny or trackRationale from its handlers.
 */
package com.yanzhenjie.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * 权限曝光打点
 */
public class PermissionTracking {

    public static void trackExposure(HashMap<String, String> props) {
        // Looked up for each event, so a tracker set by a later init applies from the next event
        // on.
        Tracker tracker = PlatformPermissionConfig.INSTANCE.getTracker();
        if (tracker == null) {
            return;
        }
        tracker.trackEvent("triggerExpose_systemPermission", "platform", props);
    }

    /**
     * Each element is followed by a comma, so [CAMERA, RECORD_AUDIO] becomes
     * "CAMERA,RECORD_AUDIO,". An empty array gives an empty string, and a null element appears as
     * the text null.
     */
    private static String joinArray(String[] permissions) {
        StringBuilder builder = new StringBuilder();
        for (String p : permissions) {
            builder.append(p).append(",");
        }
        return builder.toString();
    }

    /**
     * Same format as joinArray, for the lists that AndPermission returns.
     */
    private static String joinList(List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        for (String p : permissions) {
            builder.append(p).append(",");
        }
        return builder.toString();
    }

    public static void trackApply(Context context,String topTitle, String topContent, String... permissions) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "申请权限");
        // A null context is stored as an empty string, so the call does not throw.
        props.put("context", context==null?"":context.toString());
        props.put("topTitle", topTitle);
        props.put("topContent", topContent);
        props.put("applyPermission", joinArray(permissions));
        trackExposure(props);
    }

    public static void trackAgree(Context context,String topTitle, String topContent,String[] applyPermissions, List<String> agreePermissions) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "同意权限");
        props.put("context", context==null?"":context.toString());
        props.put("topTitle", topTitle);
        props.put("topContent", topContent);
        props.put("applyPermission", joinArray(applyPermissions));
        props.put("agreePermission", joinList(agreePermissions));
        trackExposure(props);
    }

    public static void trackDeny(Context context,String topTitle, String topContent, String[] applyPermissions, boolean isDeny, List<String> denyPermissions, List<String> partAgreePermissions) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "拒绝权限");
        props.put("context", context==null?"":context.toString());
        props.put("topTitle", topTitle);
        props.put("topContent", topContent);
        // Stored as "1" or "0" because the map holds only strings.
        props.put("isDenyPermission", isDeny?"1":"0");
        props.put("applyPermission", joinArray(applyPermissions));
        props.put("denyPermission", joinList(denyPermissions));
        props.put("partAgreePermission", joinList(partAgreePermissions));
        trackExposure(props);
    }

    public static void trackRationale(Context context,String topTitle, String topContent,String[] applyPermissions, List<String> denyPermissions) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "系统原因提示");
        props.put("context", context==null?"":context.toString());
        props.put("topTitle", topTitle);
        props.put("topContent", topContent);
        props.put("applyPermission", joinArray(applyPermissions));
        // denyPermission here is the list AndPermission passed to showRationale.
        props.put("denyPermission", joinList(denyPermissions));
        trackExposure(props);
    }


    public static void trackDialogShown(Context context) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "顶部弹窗显示");
        props.put("context", context==null?"":context.toString());
        trackExposure(props);
    }

    public static void trackDialogDismissed(Context context,String topTitle, String topContent) {
        HashMap<String, String> props = new HashMap<>();
        props.put("behavior", "顶部弹窗消失");
        props.put("context", context==null?"":context.toString());
        props.put("topTitle", topTitle);
        props.put("topContent", topContent);
        trackExposure(props);
    }
}
