/*
 * Holds a local package's environment and H5 version; verify passes only when both are non-empty.
 */
package com.cytavel.hb.web.offline.entity

import android.text.TextUtils

data class HbWebLocalPkgResult(
    val env: String?,
    val h5VersionName: String?
){
    fun verify():Boolean{
        return !TextUtils.isEmpty(env) && !TextUtils.isEmpty(h5VersionName)
    }
}
