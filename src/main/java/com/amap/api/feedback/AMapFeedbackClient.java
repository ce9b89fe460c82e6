/*
 * Keeps one shared client for traffic-abnormality reports and limits how often reports are
 * accepted. The first call to getAmapFeedbackClient creates the instance and keeps the Context it
 * was given. Later calls get the same instance, whatever Context they pass. A report is accepted
 * only if at least 5 seconds have passed since the last accepted one and it has at least one event
 * location. An accepted report is passed to feedbackClient.a.
 */
package com.amap.api.feedback;

import android.content.Context;
import android.os.SystemClock;

import com.amap.api.col._3nslscp.u;
import com.amap.api.feedback.model.TrafficAbnormalInfo;

public class AMapFeedbackClient {

    private u feedbackClient;

    /**
     * SystemClock.elapsedRealtime value, in milliseconds, of the last accepted report. It starts
     * at 0, so a report made less than 5 seconds after device boot is also rejected.
     */
    private long lastFeedbackTime;

    /**
     * Created once by the first getAmapFeedbackClient call and never replaced afterwards.
     */
    private static AMapFeedbackClient instance;

    private AMapFeedbackClient(Context context) {
        feedbackClient = new u(context);
    }

    /**
     * A null context throws even when the instance already exists. A non-null context is only used
     * on the very first call.
     */
    public static AMapFeedbackClient getAmapFeedbackClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (instance == null) {
            synchronized (AMapFeedbackClient.class) {
                if (instance == null) {
                    instance = new AMapFeedbackClient(context);
                }
            }
        }
        return instance;
    }

    /**
     * 交通异常信息反馈。
     * 两次提交间隔不少于5s，过快提交返回false
     *
     * @param abnormalInfo 交通反馈信息
     * @return true 提交成功
     */
    public boolean onTrafficAbnormalFeedback(TrafficAbnormalInfo abnormalInfo) {
        try {
            // elapsedRealtime counts from boot and is not affected by wall-clock changes. For
            // example, if the last report was accepted at 10000 and this call comes at 14000, the
            // gap is 4000, which is under 5000, so the call returns false.
            if (SystemClock.elapsedRealtime() - lastFeedbackTime < 5000) {
                return false;
            }
            if (abnormalInfo == null) {
                return false;
            }
            if (abnormalInfo.getEventLocationInfos() == null || abnormalInfo.getEventLocationInfos().size() == 0) {
                return false;
            }
            // The timestamp is stored before the hand-off, so a report whose hand-off throws still
            // starts a new 5-second window.
            lastFeedbackTime = SystemClock.elapsedRealtime();
            feedbackClient.a(abnormalInfo);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
