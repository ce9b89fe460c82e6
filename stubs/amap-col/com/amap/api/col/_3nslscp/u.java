package com.amap.api.col._3nslscp;

import android.content.Context;
import android.util.Log;

import com.amap.api.feedback.model.TrafficAbnormalInfo;

/**
 * Stand-in for AMap's obfuscated traffic-feedback sender behind AMapFeedbackClient (not served by
 * any registry; AMap's feedback server does not run here): a report goes to logcat.
 */
public final class u {

    public u(Context context) {
    }

    public void a(TrafficAbnormalInfo info) {
        Log.i("AMapFeedback", "traffic abnormality at " + info.getEventLocationInfos().size() + " locations");
    }
}
