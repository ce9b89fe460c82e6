/*
 * Maps four string keys (camera, notification, location and bluetooth) onto Android permission
 * checks and runtime requests. isPermissionGranted reads the current state synchronously through
 * ContextCompat or NotificationManagerCompat. requestPermission asks through AndPermission and
 * reports one Boolean to the caller's callback. Unknown keys give false from both paths. Which
 * permissions a key covers depends on the Android version.
 */
package com.hb.saas.smartev.helper

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.yanzhenjie.permission.AndPermission

object PermissionHelper {

    /**
     * Keys are matched exactly; for example, "Camera" or "storage" falls to else and reports
     * false.
     */
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        return when (permission) {
            "camera" -> isCameraGranted(context)
            "notification" -> isNotificationEnabled(context)
            "location" -> isLocationGranted(context)
            "bluetooth" -> isBluetoothGranted(context)
            else -> false
        }
    }

    private fun isNotificationEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun isCameraGranted(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    private fun isBluetoothGranted(context: Context): Boolean {
        // From Android 12 (S), Bluetooth access uses the runtime permissions SCAN and CONNECT, and
        // both must be granted for true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bluetoothScan = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            val bluetoothConnect = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            bluetoothScan && bluetoothConnect
        } else {
            // Below S, the legacy BLUETOOTH and BLUETOOTH_ADMIN are checked together with fine
            // location, and all three must be granted.
            val bluetooth = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            val bluetoothAdmin = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
            bluetooth && bluetoothAdmin && fineLocation
        }
    }

    private fun isLocationGranted(context: Context): Boolean {
        val fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        val coarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            android.content.pm.PackageManager.PERMISSION_GRANTED
        // Both fine and coarse must be granted, so a grant of coarse location alone returns false.
        return fineLocation && coarseLocation
    }

    /**
     * Unknown keys call back false right away without showing any prompt.
     */
    fun requestPermission(activity: Activity, permission: String, callback: (Boolean) -> Unit) {
        when (permission) {
            "camera" -> requestCameraPermission(activity, callback)
            "notification" -> requestNotificationPermission(activity, callback)
            "location" -> requestLocationPermission(activity, callback)
            "bluetooth" -> requestBluetoothPermission(activity, callback)
            else -> callback(false)
        }
    }

    private fun requestNotificationPermission(activity: Activity, callback: (Boolean) -> Unit) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); if
        // notifications are already enabled, no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (isNotificationEnabled(activity)) {
                callback(true)
                return
            }

            // The request goes to the first lambda on grant and the second on denial.
            AndPermission.with(activity).runtime().permission(Manifest.permission.POST_NOTIFICATIONS)
                .onGranted {
                    callback(true)
                }
                .onDenied {
                    // On denial, a low-importance channel is created and then deleted at once; any
                    // exception from this is printed and swallowed, and the callback still
                    // receives false afterwards.
                    try {
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        val channelId = "permission_request_channel"
                        val channelName = "Notification Permission Request"
                        val importance = NotificationManager.IMPORTANCE_LOW
                        
                        val channel = NotificationChannel(channelId, channelName, importance)
                        notificationManager.createNotificationChannel(channel)
                        notificationManager.deleteNotificationChannel(channelId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    callback(false)
                }
                .start()
        } else {
            // Below Android 13 there is no runtime request here, so the result is simply whether
            // notifications are currently enabled.
            callback(isNotificationEnabled(activity))
        }
    }

    /**
     * Requests CAMERA alone: onGranted reports true and onDenied reports false.
     */
    private fun requestCameraPermission(activity: Activity, callback: (Boolean) -> Unit) {
        AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA)
            .onGranted {
                callback(true)
            }
            .onDenied {
                callback(false)
            }
            .start()
    }

    private fun requestBluetoothPermission(activity: Activity, callback: (Boolean) -> Unit) {
        // From S, SCAN and CONNECT are requested together with both location permissions, and the
        // whole group yields a single Boolean.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AndPermission.with(activity).runtime()
                .permission(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .onGranted {
                    callback(true)
                }
                .onDenied {
                    callback(false)
                }
                .start()
        } else {
            // Below S, the legacy Bluetooth pair is requested with both location permissions,
            // again reported as one Boolean for the group.
            AndPermission.with(activity).runtime()
                .permission(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .onGranted {
                    callback(true)
                }
                .onDenied {
                    callback(false)
                }
                .start()
        }
    }

    /**
     * Requests fine and coarse location together, the same pair that isLocationGranted checks.
     */
    private fun requestLocationPermission(activity: Activity, callback: (Boolean) -> Unit) {
        AndPermission.with(activity).runtime()
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .onGranted {
                callback(true)
            }
            .onDenied {
                callback(false)
            }
            .start()
    }

    /**
     * Hands off to AndPermission, which opens the app's settings screen; no result comes back.
     */
    fun openAppSettings(context: Context) {
        AndPermission.with(context).runtime().setting().start()
    }
}
