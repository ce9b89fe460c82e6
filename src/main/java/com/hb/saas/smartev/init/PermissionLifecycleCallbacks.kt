/*
 * Asks for location permission the first time a SaaSEVRealmWebActivity resumes, and starts app
 * location once it is granted. initialize records privacy consent and registers this object for
 * activity callbacks. Only onActivityResumed acts, guarded by permissionRequested.
 * LocationPermissionCallback then either unregisters the object on grant or clears the flag on
 * denial, so the next resume asks again.
 */
package com.hb.saas.smartev.init

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.hb.ride.permission.PermissionCallback
import com.hb.ride.permission.PermissionHelper
import com.hb.saas.smartev.init.base.AppInitializer
import com.hb.saas.smartev.webkit.web.SaaSEVRealmWebActivity
import com.cytavel.mapbundle.LocationManager
import com.cytavel.publicbundle.preference.PreferenceHelper

object PermissionLifecycleCallbacks : Application.ActivityLifecycleCallbacks, AppInitializer {

    /**
     * Set before the request is made, so further resumes while the request is pending do not ask a
     * second time.
     */
    var permissionRequested = false

    override fun initialize(app: Application, envTag: String, debug: Boolean) {
        // Marks the privacy agreement as accepted, unconditionally, on each initialize.
        PreferenceHelper.getInstance(app, "sp_hello_bike_app").putBoolean("sp_is_user_agree_privacy", true)
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        if (activity !is SaaSEVRealmWebActivity) return

        if (!permissionRequested) {
            permissionRequested = true
            PermissionHelper.requestPermissions(
                activity,
                "申请定位权限",
                "用于蓝牙扫描附近车辆",
                LocationPermissionCallback(activity),
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    class LocationPermissionCallback(private val activity: Activity) : PermissionCallback {
        override fun onGranted() {
            // Unregistering after starting location ends all further prompts for the process. The
            // cast holds because this callback is only built in onActivityResumed for that
            // activity type.
            LocationManager.getInstance().initAppLocation(activity)
            ((activity as SaaSEVRealmWebActivity)).application.unregisterActivityLifecycleCallbacks(
                PermissionLifecycleCallbacks
            )
        }

        override fun onDenied() {
            permissionRequested = false
        }
    }

}
