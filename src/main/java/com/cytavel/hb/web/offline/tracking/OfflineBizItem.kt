/*
 * The constructor starts the package load through OfflineResourceLoader. Its callback fills env
 * and loader, records a downloaded package's version in OfflineVersionStore, and then reports
 * readiness. release undoes the serving side.
 */
package com.cytavel.hb.web.offline.tracking

import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.offline.cache.impl.WebViewMemoryCacheHolder
import com.cytavel.hb.web.offline.entity.HbBizVersion
import com.cytavel.hb.web.offline.entity.PkgVersionInfo
import unnamed.OfflineResourceLoader

/**
 * One installed offline package: loads its files (unpacked on disk, or a bundled assets zip) and serves them through
 * its loader. onInstalled runs once the loader is ready; a downloaded package's version is then recorded.
 */
class OfflineBizItem(
    holder: OfflineContextHolder,
    info: PkgVersionInfo,
    onInstalled: ((OfflineBizItem) -> Unit)?
) {
    val bizName: String = info.getBizNameStr()
    val version: String = info.getCurVersion()
    val deployVersion: String = info.getDeployVersionStr() ?: ""

    @Volatile
    var env: String = ""
        private set

    /**
     * Volatile, so a thread other than the one running the callback reads the newest loader; it is
     * null until installed and again after release.
     */
    @Volatile
    var loader: ResourceInterceptor? = null
        private set

    init {
        // When the callback brings a null loader, env and loader keep their defaults and
        // onInstalled never runs for this item.
        OfflineResourceLoader.load(holder, info) { env, loader ->
            if (loader != null) {
                this.env = env ?: ""
                this.loader = loader
                if (info is HbBizVersion) {
                    OfflineVersionStore.update(bizName, version, info.path, this.env, deployVersion)
                }
                onInstalled?.invoke(this)
            }
        }
    }

    fun release() {
        loader = null
        WebViewMemoryCacheHolder.release(bizName, version)
    }
}
