/*
 * Models one remote offline package, with full and diff download fields, and decides via verify
 * whether it should be downloaded, logging each rejection reason; new returns an independent copy.
 */
package com.cytavel.hb.web.offline.entity

import android.text.TextUtils
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.tracking.OfflinePathStore

data class RemotePkgItem(
        val pkgInfoId: String?,
        var pkgInfoName: String?,
        var pkgInstantEffect: Int? = 0,
        var diffPkgInstantEffect: Int? = 0,
        var h5PkgCanUsed: Int? = 0,
        var pkgId: String?,
        var pkgUrl: String?,
        var pkgSize: Int?,
        //线上新包md5
        var pkgMd5: String?,
        var pkgVersion: String?,
        var forcedUpdate: Int? = 0,
        var diffPkgUrl: String?,
        var diffPkgSize: Int?,
        //增量包的md5
        var diffPkgMd5: String?,
        //增量包必须依赖的基础包md5
        var oldPkgMd5: String?,
        var h5PkgVersion: String?
) {

    /*检查*/
    fun verify(runtimeVersion: String?): Boolean {
        // Each check stops at the first failure; TextUtils.isEmpty counts null as empty, so a null
        // version, URL or md5 is rejected.
        if(TextUtils.isEmpty(pkgVersion)){
            FileLogger.warn(TAG, "[$pkgInfoName] => 远端版本号是空，不下载更新")
            return false
        }
        if(TextUtils.isEmpty(pkgUrl)){
            FileLogger.warn(TAG, "[$pkgInfoName] => 远端包下载地址是空，不下载更新")
            return false
        }
        if(TextUtils.isEmpty(pkgMd5)){
            FileLogger.warn(TAG, "[$pkgInfoName] => 远端包md5是空，不下载更新")
            return false
        }
        // pkgVersion!! cannot throw here since the first check rejected null; a null
        // runtimeVersion skips the comparison, and a result of 0 or more means the local version
        // is not older, so there is no download.
        if(runtimeVersion != null && OfflinePathStore.compareVersions(runtimeVersion, pkgVersion!!)>=0){
            FileLogger.warn(TAG, "[$runtimeVersion] => 当前本地版本更新，无需更新了")
            return false
        }
        FileLogger.debug(TAG, "[$pkgInfoName] => 条件通过，可下载")
        return true
    }

    /**
     * Builds a new instance from every constructor field, the same as copy() with no arguments, so
     * callers can change the var fields without touching this one.
     */
    fun new(): RemotePkgItem {
        return RemotePkgItem(
                pkgInfoId,
                pkgInfoName,
                pkgInstantEffect,
                diffPkgInstantEffect,
                h5PkgCanUsed,
                pkgId,
                pkgUrl,
                pkgSize,
                pkgMd5,
                pkgVersion,
                forcedUpdate,
                diffPkgUrl,
                diffPkgSize,
                diffPkgMd5,
                oldPkgMd5,
                h5PkgVersion
        )
    }

    /**
     * Labels h5PkgCanUsed as isCanUsed and leaves out h5PkgVersion.
     */
    override fun toString(): String {
        return "RemotePkgItem(pkgInfoId=$pkgInfoId, pkgInfoName=$pkgInfoName, pkgInstantEffect=$pkgInstantEffect, diffPkgInstantEffect=$diffPkgInstantEffect, isCanUsed=$h5PkgCanUsed, pkgId=$pkgId, pkgUrl=$pkgUrl, pkgSize=$pkgSize, pkgMd5=$pkgMd5, pkgVersion=$pkgVersion, forcedUpdate=$forcedUpdate, diffPkgUrl=$diffPkgUrl, diffPkgSize=$diffPkgSize, diffpkgMd5=$diffPkgMd5, oldPkgMd5=$oldPkgMd5)"
    }
}
