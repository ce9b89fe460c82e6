/*
 * Does nothing by itself; a subclass set in PlatformSettings receives the events.
 */
package com.yanzhenjie.platform;

import java.util.HashMap;

/**
 * 曝光打点监听结果
 */
public class Tracker {
    public void trackEvent(String eventName, String category, HashMap<String, String> props) {
    }
}
