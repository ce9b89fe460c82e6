/*
 * Tracks offline web packages per business name and provides their resource loaders and install
 * status to the web container. When offline is on at construction, the init block builds one
 * shared resource interceptor and hands startup work to WebRuntime.execute. That work merges
 * packages found on disk with stored versions and registers one OfflineBizItem per business in
 * pkgMap. Each registered business gets a status LiveData in bizStatusMap, which the item's
 * install callback moves to completed through the main handler, while bizChangeLive emits the name
 * of any deleted business. install, deleteBiz and getBizLoaders serialize on lock; other reads go
 * straight to the concurrent maps.
 */
package com.cytavel.hb.web.offline

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.WebContainerConfig
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.cache.impl.WebViewMemoryCacheHolder
import com.cytavel.hb.web.offline.entity.HbBizVersion
import com.cytavel.hb.web.offline.entity.LocalPackageItem
import com.cytavel.hb.web.offline.entity.PkgInfoRequest
import com.cytavel.hb.web.offline.entity.PkgVersionInfo
import com.cytavel.hb.web.offline.entity.RemotePkgRequestV3
import com.cytavel.hb.web.offline.loader.WebResourceLoaderImpl
import com.cytavel.hb.web.offline.pkg.OfflinePkgManager
import com.cytavel.hb.web.offline.tracking.OfflineBizItem
import com.cytavel.hb.web.offline.tracking.OfflineContextHolder
import com.cytavel.hb.web.offline.tracking.OfflinePathStore
import com.cytavel.hb.web.offline.tracking.OfflineVersionStore
import com.cytavel.hb.web.util.DebugRealmConfig
import com.cytavel.hb.web.util.WebContainerPrefs
import com.cytavel.hb.web.util.WithoutInitValueMutableLiveData
import java.util.concurrent.ConcurrentHashMap

class OfflineManager constructor(application: Application, config: WebContainerConfig) : BizManager {

    /**
     * Monitor shared by install, deleteBiz and getBizLoaders, so a loader snapshot never
     * interleaves with a locked install or delete; every other pkgMap access relies on
     * ConcurrentHashMap alone.
     */
    private val lock = Any()

    /**
     * Fixed once in init; nothing shown changes it afterwards, so isReady, getInstallStatus and
     * observeStatus always see the construction-time value.
     */
    private val enabled: Boolean
    private val offlineModule: ResourceInterceptor?
    private val bizStatusMap: ConcurrentHashMap<String, MutableLiveData<HbBizInstallStatus>> by lazy { ConcurrentHashMap<String, MutableLiveData<HbBizInstallStatus>>() }
    /**
     * Emits a business name after deleteBiz removes it, for observers registered through observe
     * or observeForever.
     */
    private val bizChangeLive: WithoutInitValueMutableLiveData<String> by lazy { WithoutInitValueMutableLiveData() }

    /**
     * Registered packages keyed by business name; installBiz never overwrites an existing key,
     * while install's completion callback replaces it.
     */
    private val pkgMap: ConcurrentHashMap<String, OfflineBizItem> by lazy { ConcurrentHashMap<String, OfflineBizItem>(4) }
    /**
     * Assigned in init from the constructor argument, yet every method still reads it through null
     * checks.
     */
    private var config: WebContainerConfig? = null

    init {
        this.config = config
        // In debug builds the switch comes from a private preferences flag that counts as true
        // when unset; otherwise it comes from offlineConfig.enabled.
        enabled = if (config.debugEnabled) {
            application.getSharedPreferences("oho_realm_debug", Context.MODE_PRIVATE)
                .getBoolean("offlineEnable", true)
        } else config.offlineConfig.enabled
        FileLogger.warn("OfflineModule", "离线功能: $enabled")
        if (enabled) {
            offlineModule = WebResourceLoaderImpl(config.offlineConfig)
            // Package scanning and registration are handed to WebRuntime.execute, so pkgMap fills
            // only once that task has run.
            WebRuntime.execute {
                initOfflinePkgs(
                    application,
                    this,
                    config
                )
            }
        } else {
            // With offline off, getLoader falls back to EmptyResourceLoader.
            offlineModule = null
        }
    }

    /**
     * Reports only the configured switch, not whether startup registration has finished.
     */
    override fun isReady(): Boolean {
        return enabled
    }

    private fun initBizStatus(biz: String) {
        // postValue applies the value later on the main thread, so getInstallStatus can briefly
        // read null and report BIZ_NOT_EXIST right after registration.
        bizStatusMap[biz] = MutableLiveData<HbBizInstallStatus>().apply { postValue(HbBizInstallStatus.BIZ_INSTALL_ING) }
    }

    private fun postStatusToMain(biz: String, status: HbBizInstallStatus) {
        // Uses setValue on the main handler, so statuses posted in sequence, such as FORCE_RELOAD
        // then COMPLETED in install, each reach observers instead of collapsing into the last one,
        // as consecutive postValue calls can.
        WebRuntime.mainHandler.post {
            bizStatusMap[biz]?.value = status
        }
    }

    override fun getInstallStatus(biz: String): HbBizInstallStatus {
        if (!enabled) {
            return HbBizInstallStatus.SDK_NOT_SUPPORT_OFFLINE
        }
        // A business with no LiveData, or whose posted value has not landed yet, counts as
        // BIZ_NOT_EXIST.
        return bizStatusMap[biz]?.value ?: HbBizInstallStatus.BIZ_NOT_EXIST
    }

    override fun getLoaderFor(biz: String): ResourceInterceptor? {
        return getPkgItem(biz)?.loader
    }

    override fun getBizLoaders(): Map<String, UniqueBizLoader> {
        synchronized(lock) {
            val result = HashMap<String, UniqueBizLoader>()
            // Builds a fresh map under lock and skips items whose loader is null, so two
            // registered items with one null loader give a one-entry result.
            for ((key, value) in pkgMap) {
                val loader = value.loader
                if (loader != null) {
                    result[key] = UniqueBizLoader(value.version, value.env, value.deployVersion, loader)
                }
            }
            return result
        }
    }

    private fun installBiz(context: Context, offlineConfig: OfflineConfig, info: PkgVersionInfo) {
        val bizName = info.getBizNameStr()
        // A name already in pkgMap is skipped, leaving the existing item and its status untouched.
        if (pkgMap.containsKey(bizName)) {
            return
        }
        val webConfig = HbWebFacade.getWebConfig()
        // A null web config allows every business; only an explicit isBizEnabled false blocks
        // registration.
        if (webConfig != null && !webConfig.isBizEnabled(bizName)) {
            FileLogger.warn("installBiz", "${bizName}在配置中被禁用了, 不加载该离线包。")
            return
        }
        val onInstalled: ((OfflineBizItem) -> Unit)? = {
            postStatusToMain(bizName, HbBizInstallStatus.BIZ_INSTALL_COMPLETED)
        }
        // The status entry is created before the item so that the completion post from onInstalled
        // finds it in bizStatusMap.
        initBizStatus(bizName)
        pkgMap[bizName] = OfflineBizItem(OfflineContextHolder(context, offlineConfig), info, onInstalled)
        // 异步删除
        scheduleDelayedLoad(context, bizName)
    }

    /**
     * Combines stored versions with packages on disk into one map by business name: stored names
     * come first in list order, then names found only on disk.
     */
    private fun mergeVersions(map: Map<String, LocalPackageItem>?, list: MutableList<HbBizVersion>): Map<String, PkgVersionInfo> {
        val result = kotlin.collections.LinkedHashMap<String, PkgVersionInfo>()
        // With no local packages the stored list passes through unchanged.
        if (map == null || map.isEmpty()) {
            list.forEach { result[it.bizName] = it }
            return result
        }
        list.forEach {
            // For a name present in both, the local package is kept only if compareVersions(local,
            // stored) is positive; zero or negative keeps the stored entry.
            map[it.bizName].let { info ->
                if (info != null) {
                    // 用本地已经下载的更高版本
                    result[it.bizName] = if (OfflinePathStore.compareVersions(info.version, it.version) > 0) info else it
                } else {
                    result[it.bizName] = it
                }
            }
        }
        // Packages on disk with no stored version are still registered, after all stored names.
        for ((key, value) in map) {
            if (!result.containsKey(key)) {  // 避免覆盖已处理的条目
                result[key] = value
            }
        }
        return result
    }

    override fun observeStatus(biz: String, owner: LifecycleOwner, observer: Observer<HbBizInstallStatus>) {
        // Early outcomes go to the observer once, synchronously; it is not registered, so it sees
        // no later changes.
        if (config == null) {
            observer.onChanged(HbBizInstallStatus.SDK_NOT_INIT)
            return
        }
        if (!enabled) {
            observer.onChanged(HbBizInstallStatus.SDK_NOT_SUPPORT_OFFLINE)
            return
        }
        if (bizStatusMap[biz] == null) {
            // A placeholder set to BIZ_NOT_EXIST lets a caller observe a business that is not
            // registered yet.
            bizStatusMap[biz] = MutableLiveData<HbBizInstallStatus>().apply { postValue(HbBizInstallStatus.BIZ_NOT_EXIST) }
        }
        bizStatusMap[biz]?.observe(owner, observer)
    }

    override fun observeStatusForever(biz: String, observer: Observer<HbBizInstallStatus>) {
        // Does nothing when the business has no status LiveData yet, unlike observeStatus, which
        // creates one.
        bizStatusMap[biz]?.observeForever(observer)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<String>) {
        bizChangeLive.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<String>) {
        bizChangeLive.observeForever(observer)
    }

    override fun removeObserver(observer: Observer<String>) {
        try {
            // Any exception from removal is printed and swallowed.
            bizChangeLive.removeObserver(observer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun install(context: Context, notifyUiReload: Boolean, bizVersion: HbBizVersion) {
        synchronized(lock) {
            try {
                val bizName = bizVersion.bizName
                // Without a config the call returns before any status is posted.
                val offlineConfig = config?.offlineConfig ?: return
                postStatusToMain(bizName, HbBizInstallStatus.BIZ_INSTALL_ING)
                // The lambda runs when the new item finishes installing, and only then replaces
                // the pkgMap entry, so getPkgItem keeps returning the previous item until that
                // swap.
                val item = OfflineBizItem(OfflineContextHolder(context, offlineConfig), bizVersion) {
                    pkgMap[bizName] = it
                    FileLogger.debug("refreshPkg", "notifyUiReload: $notifyUiReload")
                    // FORCE_RELOAD is posted before COMPLETED, so an observer sees the reload
                    // request and then the final state.
                    if (notifyUiReload) {
                        postStatusToMain(bizName, HbBizInstallStatus.BIZ_FORCE_RELOAD)
                    }
                    postStatusToMain(bizName, HbBizInstallStatus.BIZ_INSTALL_COMPLETED)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        private fun initOfflinePkgs(
            application: Application, manager: OfflineManager, config: WebContainerConfig
        ) {
            // 清理下载临时目录
            OfflinePkgManager.clearTempCache(application)
            // 离线存储初始化
            OfflineVersionStore.setPrefs(WebContainerPrefs(application))
            // versions() is read only after setPrefs above, and each merged entry goes through
            // installBiz, which skips names already registered or disabled in the web config.
            val merged = manager.mergeVersions(OfflinePathStore.localPackages(application), OfflineVersionStore.versions())
            merged.forEach {
                manager.installBiz(application, config.offlineConfig, it.value)
            }
        }
    }

    override fun refresh() {
        // Gated on HbWebFacade.isOfflineEnabled rather than this instance's enabled flag.
        if (!HbWebFacade.isOfflineEnabled()) {
            return
        }
        // Each item is released before removal; bizStatusMap is left as is, so observers keep
        // their last status.
        val it = pkgMap.iterator()
        while (it.hasNext()) {
            val item = it.next()
            item.value.release()
            it.remove() // 直接在迭代器上删除元素
        }
        // Stored versions are cleared as well as the registered items.
        OfflineVersionStore.clear()
    }

    override fun getLoader(): ResourceInterceptor? {
        // Never returns null: a disabled manager yields EmptyResourceLoader.
        return offlineModule ?: EmptyResourceLoader
    }

    fun getPkgItem(biz: String): OfflineBizItem? {
        // Unlocked read used by getLoaderFor, getCurrentVersion and getDeployVersion; null when
        // the business is not registered.
        return pkgMap[biz]
    }

    override fun getCurrentVersion(bizName: String): String? {
        return getPkgItem(bizName)?.version
    }

    override fun getDeployVersion(bizName: String): String? {
        return getPkgItem(bizName)?.deployVersion
    }

    override fun getBizCount(): Int {
        // Both counts come from WebViewMemoryCacheHolder rather than from pkgMap.
        return WebViewMemoryCacheHolder.totalSize()
    }

    override fun getInstalledCount(): Int {
        return WebViewMemoryCacheHolder.totalMaxSize()
    }

    override fun deleteBiz(biz: String, version: String?) {
        synchronized(lock) {
            val item = pkgMap[biz]
            val v = item?.version
            // A null version deletes whatever is installed; otherwise it must match, so installed
            // 2.0 with a request for 1.0 does nothing, and an unregistered business with a
            // non-null version is also left alone because TextUtils.equals(null, "1.0") is false.
            if (version == null || TextUtils.equals(v, version)) {
                FileLogger.debug("删除离线包", "$biz: $version")
                val store = pkgMap.remove(biz)
                store?.release()
                // With a null version this branch also clears the memory cache and the stored
                // version entry, and posts the name, even when no item was registered.
                WebViewMemoryCacheHolder.release(biz, version ?: "")
                OfflineVersionStore.update(biz, "", "", "", "")
                // postValue allows calls off the main thread; names posted in quick succession can
                // coalesce, so observers may see only the last.
                bizChangeLive.postValue(biz)
            }
        }
    }

    override fun clearAll() {
        // Only the memory cache is cleared; pkgMap items and their statuses remain.
        WebViewMemoryCacheHolder.clearAll()
    }

    override fun getBizInfoMap(): HashMap<String, Triple<String, String, String>>? {
        // Returns an empty map, not null, when offline is off; otherwise each entry holds env,
        // version and deployVersion in that order.
        if (!HbWebFacade.isOfflineEnabled()) {
            return HashMap()
        }
        val map = HashMap<String, Triple<String, String, String>>()
        val iterator = pkgMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            map[next.key] = Triple(next.value.env, next.value.version, next.value.deployVersion)
        }
        return map
    }

    fun checkAndUpdatePkg(
        context: Context,
        biz: String?,
        deviceId: String?,
        nextAction: (Boolean) -> Unit
    ) {
        if (config == null || !enabled) {
            nextAction.invoke(false)
            return
        }
        // When HbWebFacade.isOfflineEnabled is true the URL comes from DebugRealmConfig; otherwise
        // it comes from infoProvider.serverGateway.
        val url = if (HbWebFacade.isOfflineEnabled()) DebugRealmConfig.getDebugUrl(context, config?.infoProvider)
        else config?.infoProvider?.serverGateway

        // Every early exit reports false through nextAction synchronously on the calling thread.
        if (url.isNullOrEmpty()) {
            nextAction.invoke(false)
            return
        }
        val env = config?.infoProvider?.env
        val appName = config?.infoProvider?.appName
        if (env == null || appName == null) {
            nextAction.invoke(false)
            return
        }
        WebRuntime.execute {
            val userId = config?.infoProvider?.customUserId
            val extra = config?.infoProvider?.extra
            // A missing version name is sent as an empty string.
            val appVersion = OfflinePathStore.versionName(context) ?: ""
            val list = mutableListOf<PkgInfoRequest>()
            // Only stored versions whose realEnv equals the current env are reported; a null list
            // sends an empty request list.
            OfflineVersionStore.bizVersions()?.forEach {
                if (it.realEnv() == env) {
                    list.add(PkgInfoRequest(it.bizName, it.version))
                }
            }
            val request = RemotePkgRequestV3(
                appName, appVersion, list, env, userId, extra, deviceId
            )
            // nextAction is passed on to OfflinePkgManager and is not invoked here on this path.
            OfflinePkgManager.checkRemotePackage(context, biz, url, request, config?.infoProvider?.extraParams, nextAction)
        }
    }

    private fun scheduleDelayedLoad(context: Context, biz:String) {
        // Waits 2000 ms before OfflinePkgManager.deleteOldVersions runs for the business.
        WebRuntime.executeDelayed(2000L) {
            OfflinePkgManager.deleteOldVersions(context, biz)
        }
    }

}
