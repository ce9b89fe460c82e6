/*
 * Extends AMapLocation with bookkeeping for the reverse-geocode cache: whether the fix came from a
 * cache, whether it has been reverse-geocoded, the detail level used, and the attached
 * HLReGeoCodeResult. The extra fields are independent get/set pairs; setting one never changes
 * another.
 */
package com.cytavel.map.cache;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.cytavel.map.model.regeo.HLReGeoCodeResult;

public class LBSLocation extends AMapLocation {

    private boolean isCache;

    private boolean isReGeocoded;

    /**
     * Package-private, so code in this package can read or set it directly as well as through the
     * accessors.
     */
    HLReGeoCodeResult result;

    public LBSLocation(Location location) {
        super(location);
    }

    public LBSLocation(String provider) {
        super(provider);
    }

    public int getReGeocodeLevel() {
        return reGeocodeLevel;
    }

    public void setReGeocodeLevel(int reGeocodeLevel) {
        this.reGeocodeLevel = reGeocodeLevel;
    }

    /**
     * Starts at -1 until setReGeocodeLevel is called.
     */
    private int reGeocodeLevel = -1;


    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public boolean isReGeocoded() {
        return isReGeocoded;
    }

    public void setReGeocoded(boolean reGeocoded) {
        isReGeocoded = reGeocoded;
    }

    public HLReGeoCodeResult getReGeoCodeResult() {
        return this.result;
    }

    public void setReGeoCodeResult(HLReGeoCodeResult result) {
        this.result = result;
    }
}
