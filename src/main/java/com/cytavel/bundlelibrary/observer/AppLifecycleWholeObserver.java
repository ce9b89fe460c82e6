/*
 * Measures how long the observed lifecycle owner stays stopped. ON_STOP records the current time
 * in backgroundTime. The next ON_START reads that time and sends the stop time, the start time and
 * the gap in whole seconds to UbtTracker.
 */
package com.cytavel.bundlelibrary.observer;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.publicbundle.logger.AppLogger;

import java.util.Date;
import java.util.HashMap;

/**
 * APP的生命周期观察者
 *
 */

public class AppLifecycleWholeObserver implements LifecycleObserver {
    private static final String TAG = AppLifecycleWholeObserver.class.getSimpleName();

    /**
     * Zero means no stop has been seen yet, so the first start after construction reports nothing.
     */
    private Long backgroundTime = 0L;
    private Context context;

    public AppLifecycleWholeObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onEnterForeground() {
        AppLogger.log(TAG, "this is show==>前台");
        long currentTime = System.currentTimeMillis();
        // The check needs a recorded stop that lies strictly before now. For example, a stop at
        // 10:00:00.000 and a start at 10:01:30.500 give living_diff "90", because integer division
        // drops the half second.
        if (currentTime > backgroundTime && backgroundTime > 0) {
            String backgroundTimeStr = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss.SSS", new Date(backgroundTime));
            String currentTimeStr = (String) DateFormat.format("yyyy-MM-dd HH:mm:ss.SSS", new Date(currentTime));
            HashMap<String, String> extMap = new HashMap<>();
            extMap.put("time_background", backgroundTimeStr);
            extMap.put("time_start", currentTimeStr);
            extMap.put("living_diff", String.valueOf((currentTime - backgroundTime) / 1000));
            UbtTracker.trackPlatformVariable("platform.Appstart.Livingtime",extMap);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onEnterBackground() {
        AppLogger.log(TAG, "this is hide==>后台");
        // Overwritten on every stop and never cleared on start, so each start is measured against
        // the latest stop.
        backgroundTime = System.currentTimeMillis();
    }


}
