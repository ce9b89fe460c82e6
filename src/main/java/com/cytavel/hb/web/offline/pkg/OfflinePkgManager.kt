/*
 * Keeps offline web packages current. A remote check returns the package list, the requested
 * package is upgraded on the caller's thread, and every other listed package is handed to
 * WebRuntime.execute. The shared taskMap holds at most one task per package name: entries are
 * added under the lock and removed by the task's finish lambda. Callers are answered through an
 * OnceBooleanCallback wrapper that both the loader and the upgrade paths invoke. Local cleanup
 * deletes the temp cache directory and version folders older than the stored version.
 */
package com.cytavel.hb.web.offline.pkg

import android.app.Application
import android.content.Context
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.entity.ApiResult
import com.cytavel.hb.web.offline.entity.RemotePkgInfo
import com.cytavel.hb.web.offline.entity.RemotePkgRequestV3
import com.cytavel.hb.web.offline.tracking.OfflineVersionStore
import com.cytavel.hb.web.offline.tracking.OfflineTracker
import com.cytavel.hb.web.util.SystemUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object OfflinePkgManager {

    const val TAG = "WebOfflinePackageManager"

    /**
     * Maps a package name to its pending update task; a name present here blocks a second task for
     * that package and makes upgradeOtherPkgs skip it.
     */
    private val taskMap = ConcurrentHashMap<String, PkgUpdateTask>()

    private val remoteChecker = RemotePkgLoader()

    /**
     * Holds the version check, the taskMap lookup and the insert together, so two callers for one
     * package cannot both create a task.
     */
    private val lock = Any()

    fun clearTempCache(application: Application) {
        deleteTempCache(application)
    }

    private fun deleteTempCache(context: Context) {
        val tempCache = File(WebRuntime.getDirectory(context, "hb_web_cache_temp"))
        if (tempCache.exists()) {
            SystemUtils.deleteRecursively(tempCache)
        }
    }

    fun deleteOldVersions(context: Context, bizName: String) {
        val info = OfflineVersionStore.getVersion(bizName)
        val lastVersion = info?.version
        if (lastVersion != null) {
            val bizDir = File(WebRuntime.getDirectory(context), bizName + File.separator)
            if (bizDir.exists()) {
                // Child folders are named by version and compared as Strings, character by
                // character: with stored "2.1.0", "2.0.9" is selected and "2.1.0" is kept; only
                // directories among the matches are deleted.
                bizDir.listFiles { _, afterVersion ->
                    isOlderVersion(lastVersion, bizDir, afterVersion)
                }?.forEach {
                    if (it.isDirectory) {
                        FileLogger.debug(TAG, "$bizName => 删除其他 deleteOldVersion: $it")
                        SystemUtils.deleteRecursively(it)
                    }
                }
            }
        }
    }

    private fun isOlderVersion(lastVersion: String, file: File, afterVersion: String): Boolean {
        //只删除版本号比当前使用版本更低的版本
        return afterVersion != lastVersion && afterVersion < lastVersion
    }

    /**
     * 检测项目更新  v3
     * @property bizName biz业务名
     * @property callback 回调函数 参数为是否有更新
     */
    fun checkRemotePackage(context: Context,
                           bizName: String?,
                           hostUrl: String,
                           request: RemotePkgRequestV3,
                           cacheLoader: Map<String, String>?,
                           callback: (Boolean) -> Unit) {
        FileLogger.info(TAG, "[${request.appName}] 调用checkRemotePackageV3检查远端离线包 hostUrl[$hostUrl]")
        //去重  避免回调一次以上
        val hasCallbacked = OnceBooleanCallback(callback)
        // The wrapper goes to the loader as well as being used in the lambda below, so the loader
        // can also answer the caller.
        remoteChecker.checkRemotePackage(hostUrl, request, cacheLoader, 200L, hasCallbacked) {
            noUpdate: Boolean, response: ApiResult<RemotePkgInfo>? ->
            val info = response?.data ?: hasCallbacked.invoke(false).run {
                return@checkRemotePackage
            }

            // Forced deletions from disableList run only when the check reports an update, and
            // before any upgrade starts.
            if (!noUpdate) {
                //强制清除旧版本缓存
                info.disableList?.forEach {
                    HbWebFacade.getOfflineCache()?.deleteBiz(it.pkgInfoName, it.pkgVersion)
                    OfflineTracker.onPkgForceDelete(request.appName, it.pkgInfoName, it.pkgVersion)
                }
            }

            // Each listed package other than bizName and not already in taskMap is upgraded
            // asynchronously with no callback; a failure for one is logged and the loop goes on.
            fun upgradeOtherPkgs() {
                info.pkgInfoList?.forEach { pkg ->
                    val pkgInfoName = pkg.pkgInfoName
                    if (pkgInfoName != null
                            && pkgInfoName != bizName
                            && !taskMap.containsKey(pkgInfoName)) {
                        FileLogger.debug(TAG, "后台更新离线包 [$pkgInfoName] >> ${pkg.pkgVersion}")
                        try {
                            upgradePkg(context, request.appName, info, pkgInfoName, true, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FileLogger.error(TAG, "upgradePkgOther[$pkgInfoName]报错了: ${e.message}")
                        }
                    }
                }
            }

            try {
                // With no biz to upgrade the caller hears false at once (a page whose URL names no
                // package loads on it); a cached or quick list leaves no timeout to answer instead.
                bizName?.let { name ->
                    upgradePkg(context, request.appName, info, name, false, hasCallbacked)
                } ?: hasCallbacked.invoke(false)
            } catch (e: Exception) {
                e.printStackTrace()
                FileLogger.error(TAG, "upgradePkg[$bizName]报错了: ${e.message}")
            } finally {
                // Runs in finally, so background upgrades still start when the requested upgrade
                // throws, but only after that synchronous upgrade returns.
                upgradeOtherPkgs()
            }
        }
    }

    /**
     * 后台更新
     * 更新完成后通知外部
     */
    private fun upgradePkg(
            context: Context,
            appName: String,
            info: RemotePkgInfo,
            pkgName: String,
            async: Boolean,
            callback: ((Boolean) -> Unit)?) {
        //获取信息
        val pkg = info.getPkg(pkgName)
        // A package missing from the remote list, or disabled in the web config, answers false and
        // starts no task; a null config counts as enabled.
        if (pkg == null) {
            callback?.invoke(false)
            return
        }
        val config = HbWebFacade.getWebConfig()
        if (config?.isBizEnabled(pkgName) == false) {
            callback?.invoke(false)
            FileLogger.warn("upgradePkg", "${pkgName}在配置中被禁用了，不拉取该离线包。")
            return
        }
        // synchronized is inline, so each return inside it exits upgradePkg itself and releases
        // the lock.
        val task: PkgUpdateTask = synchronized(lock) {
            //是否需要更新
            val info = OfflineVersionStore.getVersion(pkgName)
            // verify receives the stored version, or null if none is stored; false means no
            // update, so the caller hears false.
            if (!pkg.verify(info?.version)) {
                callback?.invoke(false)
                return
            }

            //判断是否存在
            if (taskMap.keys.contains(pkgName)) {
                val task = taskMap[pkgName]
                //增加等待队列
                if (callback != null && task != null && task.effectType == PkgUpdateTask.Type.InstantEffect) {
                    task.addListener(object : PkgUpdateTask.TaskListener {
                        override fun onTaskFinished(type: PkgUpdateTask.Type, success: Boolean) {
                            callback(true)
                        }
                    })
                }
                FileLogger.error(TAG, "[$pkgName] 更新任务执行中！！！")
                //有后台执行任务，不再执行
                return
            }
            FileLogger.error(TAG, "[$pkgName] 不在taskMap中！${taskMap.size}")

            // The finish lambda removes the entry from taskMap, freeing the name for a later
            // upgrade.
            PkgUpdateTask(
                    context.applicationContext,
                    appName,
                    pkg, {
                //结束后移除
                taskMap.remove(it)
            }).also { t ->
                //加入待执行任务中
                taskMap[pkgName] = t
                // Listeners are attached before the task runs, so its finish cannot be missed;
                // InstantEffect answers true on finish whatever the success flag, and any other
                // type answers false at once.
                callback?.let {
                    if (t.effectType == PkgUpdateTask.Type.InstantEffect) {
                        //需要等待即时执行任务完成
                        t.addListener(object : PkgUpdateTask.TaskListener {
                            override fun onTaskFinished(type: PkgUpdateTask.Type, success: Boolean) {
                                callback(true)
                            }
                        })
                    } else {
                        //非即时生效任务不阻塞
                        FileLogger.debug(TAG, "${t.pkgName} 非即时更新，无需等待。")
                        callback(false)
                    }
                }
            }
        }
        // The task runs outside the lock, so a long update does not hold up checks for other
        // packages.
        if (async) {
            //丢到线程池执行
            WebRuntime.execute(task)
        } else {
            //立即执行
            task.run()
        }
    }

}
