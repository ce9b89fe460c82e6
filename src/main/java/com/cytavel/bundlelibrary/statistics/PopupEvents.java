package com.cytavel.bundlelibrary.statistics;

import com.cytavel.bundlelibrary.events.PageViewLogEvent;

/**
 * 弹窗及页面统计事件定义类
 * 
 * @see com.cytavel.bundlelibrary.events.PageViewLogEvent
 */
public class PopupEvents {
    
    /**
     * 提示打开蓝牙弹窗事件
     */
    public static final PageViewLogEvent BLUETOOTH_POPUP = 
            new PageViewLogEvent("APP_提示打开蓝牙弹窗", "单车");
    
    /**
     * 扫码开锁页事件
     */
    public static final PageViewLogEvent SCAN_UNLOCK_PAGE = 
            new PageViewLogEvent("APP_扫码开锁页");
    
    /**
     * 手动开锁页事件
     */
    public static final PageViewLogEvent MANUAL_UNLOCK_PAGE = 
            new PageViewLogEvent("APP_手动开锁页");
    
    /**
     * 非本应用二维码弹窗事件
     */
    public static final PageViewLogEvent FOREIGN_QR_POPUP = 
            new PageViewLogEvent("APP_非哈啰二维码弹窗", "扫码");
}
