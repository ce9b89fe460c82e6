/*
 * Holds the parameters of a package query request and maps its environment label to the numeric
 * code sent with it.
 */
package com.cytavel.hb.web.offline.entity

data class RemotePkgRequestV3(
    val appName: String,
    val appVersion: String,
    val pkgList: List<PkgInfoRequest>,
    val pkgEnv: String,
    val userId: String?,
    val cityCode: String?,
    val deviceId: String?
) {
    val action: String = "pkg.manager.app.query"
    
    /**
     * The match ignores case, so "UAT" gives 2, and any other label gives 3.
     */
    fun getEnvNumber(): Int {
        return when {
            pkgEnv.equals("fat", ignoreCase = true) -> 1
            pkgEnv.equals("uat", ignoreCase = true) -> 2
            else -> 3
        }
    }
}
