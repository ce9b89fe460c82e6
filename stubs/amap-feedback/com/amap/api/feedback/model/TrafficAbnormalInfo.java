package com.amap.api.feedback.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Stand-in for the AMap feedback SDK's traffic abnormality report (`feedback.model`, not served by
 * any registry): the locations that the report is about.
 */
public class TrafficAbnormalInfo {

    private List<LatLng> eventLocationInfos;

    public List<LatLng> getEventLocationInfos() {
        return eventLocationInfos;
    }
}
