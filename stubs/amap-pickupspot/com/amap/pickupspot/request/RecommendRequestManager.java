package com.amap.pickupspot.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.amap.pickupspot.ErrorListener;
import com.amap.pickupspot.RecommendSpotInfo;
import com.amap.pickupspot.RecommendSpotSource;
import com.amap.pickupspot.request.regeo.RegeoResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap pickup-spot SDK's request manager (the SDK is not served by any registry and
 * AMap's pickup-spot and geocode servers do not run here). Spots come from the source the app sets
 * with setSource, cut to the request's count and radius; without a source the error listener is
 * told. Reverse geocoding has no server here, so requestSpots reports no address.
 */
public class RecommendRequestManager {
    public static final int ERROR_NO_SOURCE = 1;

    public interface RecommendResultListener {
        void onResult(RecommendResult result);
    }

    public interface RegeoResultListener {
        void onRegeoResult(int reqId, RegeoResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecommendResultListener resultListener;
    private RegeoResultListener regeoListener;
    private ErrorListener errorListener;
    private RecommendSpotSource source;
    private RecommendRequest currentRequest;
    private int level;
    private long interval;

    public RecommendRequestManager(Context context) {
    }

    public void setResultListener(RecommendResultListener listener) {
        this.resultListener = listener;
    }

    public void setRegeoListener(RegeoResultListener listener) {
        this.regeoListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setSource(RecommendSpotSource source) {
        this.source = source;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** The request whose result has not arrived yet, or null. */
    public RecommendRequest getCurrentRequest() {
        return currentRequest;
    }

    public void request(final RecommendRequest request) {
        currentRequest = request;
        final RecommendSpotSource spotSource = source;
        if (spotSource == null) {
            currentRequest = null;
            if (errorListener != null) errorListener.onError(ERROR_NO_SOURCE, "no recommend spot source");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentRequest != request) return;
                currentRequest = null;
                RecommendResult result = new RecommendResult();
                result.spotInfos = select(spotSource.getRecommendSpots(request.point), request);
                if (resultListener != null) resultListener.onResult(result);
            }
        });
    }

    private static List<RecommendSpotInfo> select(List<RecommendSpotInfo> spots, RecommendRequest request) {
        List<RecommendSpotInfo> selected = new ArrayList<>();
        if (spots == null) return selected;
        for (RecommendSpotInfo spot : spots) {
            if (selected.size() >= request.count) break;
            if (spot != null && spot.distance <= request.radius) selected.add(spot);
        }
        return selected;
    }

    public void requestSpots(final int reqId, final LatLng location, int radius) {
        final RegeoResultListener listener = regeoListener;
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeoResult(reqId, new RegeoResult(location, null));
            }
        });
    }

    public void destroy() {
        currentRequest = null;
        resultListener = null;
        regeoListener = null;
        errorListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
