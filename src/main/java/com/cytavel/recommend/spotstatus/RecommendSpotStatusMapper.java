/*
 * Translates integer status codes into HLIVehicleGeocode.RecommendSpotStatus values, and
 * separately holds a process-wide on/off flag in a static field. The mapping is many-to-one: codes
 * 2 and 5 both give STATUS_RECOMMEND_LOAD_SUCCESS, and codes 3 and 11 both give
 * STATUS_RECOMMEND_LOAD_FAIL.
 */
package com.cytavel.recommend.spotstatus;

import com.cytavel.recommend.recommend.HLIVehicleGeocode;

public class RecommendSpotStatusMapper {
    /**
     * Starts false and is shared by all callers through the static accessors; toSpotStatus does
     * not read it.
     */
    private static boolean enabled = false;

    public static HLIVehicleGeocode.RecommendSpotStatus toSpotStatus(int statusCode) {
        if (statusCode == 0) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_IDLE;
        } else if (statusCode == 1) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVING;
        } else if (statusCode == 2) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS;
        } else if ((statusCode == 3)) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL;
        } else if (statusCode == 4) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOADING;
        } else if (statusCode == 5) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS;
        } else if (statusCode == 6) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_ZOOMING;
        } else if (statusCode == 7) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_ZOOMED;
        } else if (statusCode == 8) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_SUCCESS;
        } else if (statusCode == 9) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_REQUEST_FAIL;
        } else if (statusCode == 10) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL_NO_PERMISSION;
        } else if (statusCode == 11) {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL;
        } else {
            return HLIVehicleGeocode.RecommendSpotStatus.STATUS_IDLE;
        }
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean getEnabled() {
        return enabled;
    }
}
