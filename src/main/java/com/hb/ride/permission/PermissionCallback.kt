/*
 * Callback through which a permission request reports grant or denial.
 */
package com.hb.ride.permission

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
