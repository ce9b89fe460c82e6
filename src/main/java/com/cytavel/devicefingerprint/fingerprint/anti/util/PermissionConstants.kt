/*
 * Maps Android permission-group names to the individual permissions they cover. Callers pass a
 * group constant to getPermissions and get back an array of permission strings. Any other string
 * comes back wrapped as a one-element array, so a single permission name can go through the same
 * call. The Permission annotation has source retention and no members, so it only marks the
 * parameter and does no checking at compile time or run time.
 */
package com.cytavel.devicefingerprint.fingerprint.anti.util

import android.os.Build

internal object PermissionConstants {
    @Retention(
        AnnotationRetention.SOURCE
    )
    annotation class Permission

    /**
     * getPermissions matches these by string equality in its when, so input must equal these exact
     * texts to map to a group.
     */
    const val STORAGE: String = "android.permission-group.STORAGE"
    const val PHONE: String = "android.permission-group.PHONE"
    const val SENSORS: String = "android.permission-group.SENSORS"
    const val LOCATION: String = "android.permission-group.LOCATION"
    const val CONTACTS: String = "android.permission-group.CONTACTS"
    const val CAMERA: String = "android.permission-group.CAMERA"
    const val MICROPHONE: String = "android.permission-group.MICROPHONE"
    const val CALENDAR: String = "android.permission-group.CALENDAR"
    const val SMS: String = "android.permission-group.SMS"

    /**
     * getPermissions returns these arrays themselves rather than copies, so every caller shares
     * them and a write into a result would change later results.
     */
    private val STORAGE_PERMISSIONS = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    )
    private val PHONE_PERMISSIONS = arrayOf(
        "android.permission.READ_PHONE_STATE",
        "android.permission.READ_PHONE_NUMBERS",
        "android.permission.CALL_PHONE",
        "android.permission.READ_CALL_LOG",
        "android.permission.WRITE_CALL_LOG",
        "com.android.voicemail.permission.ADD_VOICEMAIL",
        "android.permission.USE_SIP",
        "android.permission.PROCESS_OUTGOING_CALLS",
        "android.permission.ANSWER_PHONE_CALLS"
    )
    /**
     * Same as PHONE_PERMISSIONS without ANSWER_PHONE_CALLS; returned below API 26.
     */
    private val PHONE_PERMISSIONS_PRE_O = arrayOf(
        "android.permission.READ_PHONE_STATE",
        "android.permission.READ_PHONE_NUMBERS",
        "android.permission.CALL_PHONE",
        "android.permission.READ_CALL_LOG",
        "android.permission.WRITE_CALL_LOG",
        "com.android.voicemail.permission.ADD_VOICEMAIL",
        "android.permission.USE_SIP",
        "android.permission.PROCESS_OUTGOING_CALLS"
    )
    private val SENSORS_PERMISSIONS = arrayOf("android.permission.BODY_SENSORS")
    private val LOCATION_PERMISSIONS = arrayOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    )
    private val CONTACTS_PERMISSIONS = arrayOf(
        "android.permission.READ_CONTACTS",
        "android.permission.WRITE_CONTACTS",
        "android.permission.GET_ACCOUNTS"
    )
    private val CAMERA_PERMISSIONS = arrayOf("android.permission.CAMERA")
    private val MICROPHONE_PERMISSIONS = arrayOf("android.permission.RECORD_AUDIO")
    private val CALENDAR_PERMISSIONS = arrayOf(
        "android.permission.READ_CALENDAR",
        "android.permission.WRITE_CALENDAR"
    )
    private val SMS_PERMISSIONS = arrayOf(
        "android.permission.SEND_SMS",
        "android.permission.RECEIVE_SMS",
        "android.permission.READ_SMS",
        "android.permission.RECEIVE_WAP_PUSH",
        "android.permission.RECEIVE_MMS"
    )

    fun getPermissions(@Permission permission: String): Array<String> {
        return when (permission) {
            STORAGE -> STORAGE_PERMISSIONS
            // On API 25 PHONE yields eight names, and on API 26 and above it yields nine, the
            // ninth being ANSWER_PHONE_CALLS.
            PHONE -> if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) PHONE_PERMISSIONS_PRE_O else PHONE_PERMISSIONS
            SENSORS -> SENSORS_PERMISSIONS
            LOCATION -> LOCATION_PERMISSIONS
            CONTACTS -> CONTACTS_PERMISSIONS
            CAMERA -> CAMERA_PERMISSIONS
            MICROPHONE -> MICROPHONE_PERMISSIONS
            CALENDAR -> CALENDAR_PERMISSIONS
            SMS -> SMS_PERMISSIONS
            else -> arrayOf<String>(permission)
        }
    }
}
