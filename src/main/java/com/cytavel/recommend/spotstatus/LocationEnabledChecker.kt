/*
 * Reports whether location can be used: the app must hold fine-location permission and at least
 * one of the GPS or network providers must be on.
 */
package com.cytavel.recommend.spotstatus

import android.Manifest
import android.content.Context
import android.location.LocationManager
import com.yanzhenjie.permission.AndPermission

object LocationEnabledChecker {

    /**
     * Check location Permission
     */
    private fun hasLocationPermission(): Boolean {
        return AndPermission.hasPermissions(getApp(), Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Check if location services are available
     */
    private fun isLocationProviderEnabled(): Boolean {
        val locationManager = getApp().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Either provider is enough, so a device with only network location enabled still counts
        // as available.
        return gpsEnabled || networkEnabled
    }

    /**
     * Is location available, including permissions and location services
     */
    fun isLocationAvailable(): Boolean {
        // Short-circuits, so the location system service is not queried when the permission is
        // missing.
        return hasLocationPermission() && isLocationProviderEnabled()
    }
}
