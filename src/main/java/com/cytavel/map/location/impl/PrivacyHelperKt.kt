/*
 * Checks fine location permission through AndPermission and passes the app's stored privacy
 * consent to the AMap map, search and navigation SDKs.
 */
package com.cytavel.map.location.impl

import android.Manifest
import android.content.Context
import com.amap.api.maps.MapsInitializer
import com.amap.api.navi.NaviSetting
import com.amap.api.services.core.ServiceSettings
import com.blankj.utilcode.util.Utils
import com.cytavel.publicbundle.util.DeviceUtils
import com.yanzhenjie.permission.AndPermission

/**
 * Only ACCESS_FINE_LOCATION is checked, so a grant of coarse location alone returns false.
 */
fun hasLocationPermission(context: Context): Boolean {
    return AndPermission.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
}

/**
 * 更新隐私权限
 */
fun updatePrivacy() {
    val context = Utils.getApp()
    val isPrivacyAgree = DeviceUtils.isPrivacyAgreed(context)
    // The one consent flag fills both show arguments and the agree call for every SDK, so all
    // three always get the same state.
    MapsInitializer.updatePrivacyShow(context, isPrivacyAgree, isPrivacyAgree)
    MapsInitializer.updatePrivacyAgree(context, isPrivacyAgree)
    ServiceSettings.updatePrivacyShow(context, isPrivacyAgree, isPrivacyAgree)
    ServiceSettings.updatePrivacyAgree(context, isPrivacyAgree)
    NaviSetting.updatePrivacyAgree(context, isPrivacyAgree)
    NaviSetting.updatePrivacyShow(context, isPrivacyAgree, isPrivacyAgree)
}
