package com.amap.pickupspot.request.regeo;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;

/**
 * Stand-in for the AMap pickup-spot SDK's reverse-geocode result (the SDK is not served by any
 * registry): an address for a location.
 */
public class RegeoResult {
    private final LatLng location;
    private final RegeocodeAddress address;

    public RegeoResult(LatLng location, RegeocodeAddress address) {
        this.location = location;
        this.address = address;
    }

    public LatLng getLocation() {
        return location;
    }

    public RegeocodeAddress getAddress() {
        return address;
    }
}
