/*
 * Callback that receives the result of a reverse geocoding request.
 */
package com.cytavel.mapbundle;

import com.amap.api.services.geocoder.RegeocodeResult;

public interface RegeocodeCallback {
    void onRegeocoded(RegeocodeResult regeocodeResult);
}
