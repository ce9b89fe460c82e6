/*
 * Describes the text of a prompt shown at the top of the screen: a title, a body, a style tag and
 * whether the prompt comes from PlatformPermission. Two extra flags, false until their setters are
 * called, let callers turn off the delayed alert or the rationale alert. getNormalStyleMsg builds
 * a normal-style message from caller text, and getWarnStyleMsg builds a fixed warn-style message.
 * isWarn tells the two apart by the style tag. The class is Serializable, so instances can go
 * through Java serialization.
 */
package com.yanzhenjie.permission.model;

import java.io.Serializable;

/**
 * 通用提示弹窗信息模型类
 */
public class AlertMsgModel implements Serializable {
    private static final String normalStyle = "normal";
    private static final String warnTitle = "不规范使用警告";
    private static final String warnContent = "请使用com.yanzhenjie.platform.PlatformPermission实现权限申请";
    private static final String warnStyle = "warn";

    private String topTitle = "";
    private String topContent = "";
    private String style = normalStyle;
    private boolean closeDelayAlert = false;
    private boolean closeRationaleAlert = false;
    private boolean fromPlatformPermission = false;

    public AlertMsgModel(String topTitle, String topContent, String style, boolean fromPlatformPermission) {
        this.topTitle = topTitle;
        this.topContent = topContent;
        this.style = style;
        this.fromPlatformPermission = fromPlatformPermission;
    }

    public static AlertMsgModel getNormalStyleMsg(String title, String content, boolean fromPlatformPermission) {
        return new AlertMsgModel(title, content, normalStyle, fromPlatformPermission);
    }

    public static AlertMsgModel getWarnStyleMsg() {
        // A warn message is never flagged as coming from PlatformPermission.
        return new AlertMsgModel(warnTitle, warnContent, warnStyle, false);
    }

    /**
     * The constant is the receiver of equals, so a null style passed to the constructor gives
     * false instead of throwing.
     */
    public boolean isWarn() {
        return warnStyle.equals(style);
    }

    public String getTopTitle() {
        return topTitle;
    }

    public String getTopContent() {
        return topContent;
    }

    public boolean isFromPlatformPermission() {
        return fromPlatformPermission;
    }

    /**
     * 设置是否关闭延迟提示
     *
     * @param closeDelayAlert
     */
    public void setCloseDelayAlert(boolean closeDelayAlert) {
        this.closeDelayAlert = closeDelayAlert;
    }

    public boolean isCloseDelayAlert() {
        return closeDelayAlert;
    }

    public boolean isCloseRationaleAlert() {
        return closeRationaleAlert;
    }

    public void setCloseRationaleAlert(boolean closeRationaleAlert) {
        this.closeRationaleAlert = closeRationaleAlert;
    }
}
