/*
 * Adapts a location service listener to a map LocationSource. Each location fix is passed
 * unchanged to the map's OnLocationChangedListener, and failures are only logged. The business
 * type and interval given at construction are returned as a new BusinessOption on every request.
 */
package com.cytavel.fmap.amap.hlmap.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.cytavel.map.location.BusinessOption;
import com.cytavel.map.location.LocationListener;
import com.cytavel.map.maps.LocationSource;

public class HLLocationListenerAdapter implements LocationListener {
    private static final String TAG = "HLLocationListenerAdapt";
    private final String businessType;
    private final long locationInterval;
    private final LocationSource.OnLocationChangedListener mOnLocationChangedListener;

    public HLLocationListenerAdapter(LocationSource.OnLocationChangedListener mOnLocationChangedListener, String businessType, long locationInterval) {
        this.mOnLocationChangedListener = mOnLocationChangedListener;
        this.businessType = businessType;
        this.locationInterval = locationInterval;
    }

    @Override
    public BusinessOption getBusinessOption() {
        return new BusinessOption(businessType, locationInterval);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // There is no null check, so the constructor's listener must be non-null before the first
        // fix arrives.
        mOnLocationChangedListener.onLocationChanged(amapLocation);
    }

    @Override
    public void onLocationFail(int i, String s) {
        Log.d(TAG, "onLocationFail: " + i + "==>" + s);
    }
}
