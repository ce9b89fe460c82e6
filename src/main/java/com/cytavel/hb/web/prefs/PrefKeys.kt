/*
 * Names the SharedPreferences file and its keys; RealmSettings stores privacy consent under
 * privacyAgreeKey.
 */
package com.cytavel.hb.web.prefs

object PrefKeys {

    const val prefsName = "realm_update_prefs"

    const val rangeStartKey = "range_start"

    const val deviceIdKey = "key_device_id"

    const val privacyAgreeKey = "privacy_agree"

}
