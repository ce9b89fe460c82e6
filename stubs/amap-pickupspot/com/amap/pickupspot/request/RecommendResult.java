package com.amap.pickupspot.request;

import com.amap.pickupspot.AreaInfo;
import com.amap.pickupspot.RecommendSpotInfo;

import java.util.List;

/**
 * Stand-in for the AMap pickup-spot SDK's spot result (the SDK is not served by any registry):
 * type 1 means the pin sits on a spot; areas, when present, take over from the spots.
 */
public class RecommendResult {
    public int type;
    public List<AreaInfo> areas;
    public List<RecommendSpotInfo> spotInfos;
}
