/*
 * Turns the first location fix into a result code for onSuccess: 109 when the fix comes from a
 * mock provider, 111 when LocationSpeedChecker flags the movement, and 110 otherwise. Updates stop
 * after any of these, so one request yields one report.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.mocklocation

import android.content.Context
import android.location.Location
import android.location.LocationListener
import com.cytavel.devicefingerprint.fingerprint.anti.e.LocationStore

class LocationUpdateListener(
    private val context: Context,
    private val onSuccess: (Int) -> Unit,
    private val locationChecker: LocationChecker,
) : LocationListener {


    override fun onLocationChanged(location: Location) {

        LocationStore.saveLocation(
            context, location.latitude.toFloat(), location.longitude.toFloat()
        )
        // Runs before the provider test so the stored timestamp advances even when 109 is
        // reported.
        val isMockest = LocationSpeedChecker.checkMockByMovement(
            context,
            location.latitude.toFloat(),
            location.longitude.toFloat()
        )


        if (location.isFromMockProvider) {
            onSuccess.invoke(109)//模拟定位
            locationChecker.stopLocationUpdates()
            return
        }

        if (isMockest) {
            onSuccess.invoke(111)//模拟定位
            locationChecker.stopLocationUpdates()
            return
        }
        onSuccess.invoke(110)
        locationChecker.stopLocationUpdates()


    }
}
