package com.cytavel.bundlelibrary.statistics;

import com.cytavel.bundlelibrary.events.ClickBtnLogEvent;

/**
 * 点击事件埋点定义类
 *
 * @see com.cytavel.bundlelibrary.events
 */
public class UnlockEvents {

    // ========== 权限相关事件 ==========

    /**
     * 安卓允许蓝牙权限事件
     */
    public static final ClickBtnLogEvent BLUETOOTH_PERMISSION_ALLOWED =
            new ClickBtnLogEvent("APP_安卓_允许蓝牙权限", "APP_提示打开蓝牙弹窗", "单车");

    /**
     * 安卓拒绝蓝牙权限事件
     */
    public static final ClickBtnLogEvent BLUETOOTH_PERMISSION_DENIED =
            new ClickBtnLogEvent("APP_安卓_拒绝蓝牙权限", "APP_提示打开蓝牙弹窗", "单车");

    // ========== 扫码开锁页事件 ==========

    /**
     * 输入编码开锁事件
     */
    public static final ClickBtnLogEvent INPUT_CODE_UNLOCK =
            new ClickBtnLogEvent("APP_输入编码开锁", "APP_扫码开锁页");

    /**
     * 打开手电事件
     */
    public static final ClickBtnLogEvent FLASHLIGHT_ON =
            new ClickBtnLogEvent("APP_打开手电", "APP_扫码开锁页");

    /**
     * 关闭手电事件
     */
    public static final ClickBtnLogEvent FLASHLIGHT_OFF =
            new ClickBtnLogEvent("APP_关闭手电", "APP_扫码开锁页");

    /**
     * 如何开锁事件
     */
    public static final ClickBtnLogEvent HOW_TO_UNLOCK =
            new ClickBtnLogEvent("APP_如何开锁", "APP_扫码开锁页");

    // ========== H5 页面事件 ==========

    /**
     * 点击H5页面分享按钮分享成功事件
     */
    public static final ClickBtnLogEvent H5_SHARE_SUCCESS =
            new ClickBtnLogEvent("点击h5页面分享按钮分享成功", "App_H5页面", "平台");

    /**
     * 点击右上角分享按钮分享成功事件
     */
    public static final ClickBtnLogEvent H5_TOP_RIGHT_SHARE_SUCCESS =
            new ClickBtnLogEvent("点击右上角分享按钮分享成功", "App_H5页面", "平台");
}
