/*
 * Wraps the remote package list and a locally built disable list; getPkg returns the first remote
 * entry whose pkgInfoName equals the name, else null.
 */
package com.cytavel.hb.web.offline.entity

/**
 * @param pkgInfoList : 远程包接口返回
 * @param disableList : 本地返回，业务在黑名单中
 */
data class RemotePkgInfo(
        val pkgInfoList: List<RemotePkgItem>?,
        val disableList: List<PkgInfo>?
) {
    fun getPkg(bizName: String): RemotePkgItem? {
        if (pkgInfoList.isNullOrEmpty()) {
            return null
        }

        pkgInfoList.forEach {
            if (it.pkgInfoName == bizName) {
                return it
            }
        }

        return null
    }
}
