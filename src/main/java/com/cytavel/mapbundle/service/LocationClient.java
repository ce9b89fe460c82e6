/*
 * Thin subclass of AMapLocationClient whose three constructors pass their arguments straight to
 * the matching parent constructors. Each declares Exception, so callers must catch it, as
 * MapServices.createLocationClient does.
 */
package com.cytavel.mapbundle.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;

public class LocationClient extends AMapLocationClient {


    public LocationClient(Context context) throws Exception {
        super(context);
    }

    public LocationClient(Context context, Intent intent) throws Exception {
        super(context,intent);
    }

    public LocationClient(Looper looper, Context context) throws Exception {
        super(looper, context);
    }

}
