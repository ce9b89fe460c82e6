package com.cytavel.bundlelibrary.statistics

/**
 * 建议、弹窗及页面的APP事件名称
 *
 */
public object AppMiscEventNames{
    //点击反馈建议业务选择
    public const val FEEDBACK_BUSINESS_CHOICE = "APP_我有建议_业务选择"
    //提示打开蓝牙弹窗
    public const val BLUETOOTH_DIALOG_PROMPT = "APP_提示打开蓝牙弹窗"
    //扫码开锁页
    public const val SCAN_UNLOCK_PAGE = "APP_扫码开锁页"
    //手动开锁页
    public const val MANUAL_UNLOCK_PAGE = "APP_手动开锁页"
    //非本应用二维码弹窗
    public const val FOREIGN_QR_DIALOG = "APP_非哈啰二维码弹窗"
    //App_H5页面
    public const val H5_PAGE = "App_H5页面"


}
