package com.amap.pickupspot.area;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.pickupspot.AreaInfo;
import com.amap.pickupspot.RecommendSpotOptions;
import com.amap.pickupspot.core.entity.SpotPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap pickup-spot SDK's area manager (the SDK is not served by any registry; its
 * area outlines come from AMap's servers, which do not run here). It keeps the areas it is given and
 * selects one by id; with no outlines no point lies inside an area and there is no zoom limit.
 */
public class AreaManager {
    public interface AreaManagerListener {
        void onSpotPayload(SpotPayload payload);

        void onCleared();
    }

    private final List<AreaInfo> areas = new ArrayList<>();
    private AreaManagerListener listener;

    public AreaManager(Context context, AMap map, RecommendSpotOptions options) {
    }

    public void setListener(AreaManagerListener listener) {
        this.listener = listener;
    }

    public void setAreas(List<AreaInfo> newAreas) {
        areas.clear();
        if (newAreas != null) areas.addAll(newAreas);
    }

    public boolean isActive() {
        return !areas.isEmpty();
    }

    public boolean contains(LatLng point) {
        return false;
    }

    public void updateCenter(LatLng center) {
    }

    public float getZoomLimit() {
        return -1;
    }

    public boolean selectSpot(String id) {
        for (AreaInfo area : areas) {
            if (id != null && id.equals(area.getId())) {
                if (listener != null) listener.onSpotPayload(new SpotPayload(area, new ArrayList<>()));
                return true;
            }
        }
        return false;
    }

    public void clear() {
        areas.clear();
        if (listener != null) listener.onCleared();
    }

    public void destroy() {
        areas.clear();
        listener = null;
    }
}
