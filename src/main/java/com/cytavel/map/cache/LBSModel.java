/*
 * Serializable pair of an LBSLocation and a reverse-geocode result. The two are set separately, so
 * the result held here need not match the one stored on the location itself.
 */
package com.cytavel.map.cache;

import com.cytavel.map.model.regeo.HLReGeoCodeResult;

import java.io.Serializable;

public class LBSModel implements Serializable {

    private LBSLocation mLBSLocation;

    private HLReGeoCodeResult mReGeocodeResult;

    public LBSLocation getLocation() {
        return this.mLBSLocation;
    }

    public void setLBSLocation(LBSLocation locationM) {
        this.mLBSLocation = locationM;
    }

    public HLReGeoCodeResult getReGeocodeResult() {
        return this.mReGeocodeResult;
    }

    public void setReGeocodeResult(HLReGeoCodeResult regeocodeResult) {
        this.mReGeocodeResult = regeocodeResult;
    }


}
