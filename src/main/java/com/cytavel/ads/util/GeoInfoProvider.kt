/*
 * Builds a GeoInfo from the freshest last-known fix among the enabled location providers. Every
 * step that cannot go on returns null: SDK not initialized, neither location permission granted,
 * no LocationManager, no fix at all, or a SecurityException.
 */
package com.cytavel.ads.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.cytavel.ads.base.http.request.info.GeoInfo

/** The device's last known location, for ad requests when the host gives none. */
object GeoInfoProvider {

    val instance: GeoInfoProvider get() = this

    fun getGeoInfo(): GeoInfo? {
        // The context comes from AdsManager, so nothing is read before it is initialized.
        if (!AdsManager.isInitialized()) return null
        val context: Context = AdsManager.getApplication()
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) return null
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            // getProviders(true) lists only enabled providers, and the fix with the latest time
            // wins, so an older GPS fix loses to a newer network fix.
            val location = lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return null
            GeoInfo().apply {
                lat = location.latitude
                lon = location.longitude
                provider = location.provider
            }
        } catch (e: SecurityException) {
            null
        }
    }
}
