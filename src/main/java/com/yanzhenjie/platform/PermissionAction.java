/*
 * Single-method callback that PermissionBuilder.requestDefault runs on return from settings.
 */
package com.yanzhenjie.platform;

/**
 * 权限操作回调
 */
public abstract class PermissionAction {
    public abstract void run();
}
