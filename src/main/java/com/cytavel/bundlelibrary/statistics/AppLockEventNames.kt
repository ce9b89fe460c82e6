package com.cytavel.bundlelibrary.statistics

/**
 * 开锁等操作的APP事件名称
 *
 */
public object AppLockEventNames{
    //允许蓝牙权限
    public const val BLUETOOTH_PERMISSION_ALLOWED = "APP_安卓_允许蓝牙权限"
    //拒绝蓝牙权限
    public const val BLUETOOTH_PERMISSION_DENIED = "APP_安卓_拒绝蓝牙权限"
    //点击输入编码开锁
    public const val INPUT_PASSCODE_UNLOCK = "APP_输入编码开锁"
    //打开手电
    public const val OPEN_FLASHLIGHT = "APP_打开手电"
    //关闭手电
    public const val CLOSE_FLASHLIGHT = "APP_关闭手电"
    //如何开锁
    public const val HOW_TO_UNLOCK = "APP_如何开锁"
    //点击h5页面分享按钮分享成功
    public const val H5_SHARE_SUCCESS = "点击h5页面分享按钮分享成功";
    //点击右上角分享按钮分享成功
    public const val TOP_RIGHT_SHARE_SUCCESS = "点击右上角分享按钮分享成功";


}
