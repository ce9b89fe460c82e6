/*
 * Describes a package version stored as files on external storage. realEnv derives the environment
 * when none is given: a non-empty env wins, an empty path gives "pro", and otherwise the first
 * segment of path is used.
 */
package com.cytavel.hb.web.offline.entity

import android.text.TextUtils

class HbBizVersion(
    bizName: String,
    version: String,
    val path: String,
    val env: String?,
    deployVersion: String?
) : BasePkgInfo(bizName, version, deployVersion) {
    override fun getType():String{
        return "type_sdcard_file"
    }

    fun realEnv():String{
        if (!TextUtils.isEmpty(env)) return env!!
        if(TextUtils.isEmpty(path)) return "pro"
        var targetDomain = "pro"
        try {
            // For example, a path of "test/app/index" yields "test".
            targetDomain = path.split("/")[0]
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return targetDomain
    }
}
