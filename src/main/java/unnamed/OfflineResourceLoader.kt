/*
 * Resolves an offline web package into a resource interceptor and reports it, with its environment
 * name, through a callback. load picks a branch by the package's type string. An assets zip is
 * unzipped via WebRuntime.execute, and the same asset is then copied to a per-version backup
 * directory on WebRuntime.serialExecutor. An on-disk package is wrapped directly on the calling
 * thread. Both branches build a WebViewCacheImpl from the biz version path plus a subpath, backed
 * by a memory cache keyed by biz name and current version.
 */
package unnamed

import android.content.Context
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.cache.impl.WebViewCacheImpl
import com.cytavel.hb.web.offline.cache.impl.WebViewMemoryCacheHolder
import com.cytavel.hb.web.offline.entity.HbBizVersion
import com.cytavel.hb.web.offline.entity.PkgVersionInfo
import com.cytavel.hb.web.offline.tracking.OfflineContextHolder
import com.cytavel.hb.web.offline.tracking.OfflinePathStore
import com.cytavel.hb.web.util.SystemUtils
import java.io.File

object OfflineResourceLoader {
    const val logTag = "WebResourceLoaderFactory"
    /**
     * Queues the backup copy on WebRuntime.serialExecutor rather than running it on the unzip
     * thread.
     */
    private fun unzipInBackground(context: Context, path: String, bizName: String, pkgVersion: String) {
        WebRuntime.serialExecutor.execute { copyAssetToZip(context, path, bizName, pkgVersion) }
    }

    /**
     * Returns quietly when the asset cannot be opened or no backup directory is available;
     * exceptions are printed and swallowed, so a failed backup never reaches the caller.
     */
    private fun copyAssetToZip(context: Context, path: String, bizName: String, pkgVersion: String) {
        try {
            val opendAssets = SystemUtils.openAsset(context, path) ?: return
            val backupDir = WebRuntime.getBackupDir(context, bizName, pkgVersion)
            if (backupDir == null) {
                return
            }
            OfflinePathStore.saveStream(opendAssets, backupDir.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadAssetZipPackage(
        offlineContext: OfflineContextHolder,
        info: PkgVersionInfo,
        call: (String?, ResourceInterceptor?) -> Unit
    ) {
        // Version and biz name are read on the calling thread before the unzip work is handed to
        // WebRuntime.execute.
        val curVersion = info.getCurVersion()
        val bizName = info.getBizNameStr()
        WebRuntime.execute { unzipOfflinePackage(curVersion, offlineContext, bizName, call, info) }
    }

    // Unpacks the bundled assets zip, hands the cache to the callback, then backs up the zip.
    private fun unzipOfflinePackage(
        pkgVersion: String,
        offlineContext: OfflineContextHolder,
        bizName: String,
        call: (String?, ResourceInterceptor?) -> Unit,
        versionInfo: PkgVersionInfo
    ) {
        try {
            // The asset name is the current version, so version 1.2.0 reads hb_offline/1.2.0.zip.
            val assetsPath = "hb_offline/$pkgVersion.zip"
            val assets = SystemUtils.openAsset(
                offlineContext.context,
                assetsPath
            ) ?: return
            FileLogger.debug(
                logTag,
                "$bizName 开始从assets本地压缩包解压离线包 $pkgVersion.zip"
            )
            // use closes the asset stream once the callback returns or unzip throws.
            assets.use { stream ->
                val h5entity = OfflinePathStore.unzip(offlineContext.context, stream, pkgVersion, bizName, versionInfo.getDeployVersionStr())
                FileLogger.debug(
                    logTag,
                    "$bizName zip释放完成 ！版本号为$pkgVersion"
                )
                // A null env throws here, and the catch below turns that into call(null, null).
                val envName = h5entity.env!!
                val realTargetPath = WebRuntime.getBizVersionPath(
                    offlineContext.context, bizName, pkgVersion
                )
                // The served root is the version directory plus /env/h5VersionName; env prod with
                // h5 version 3 gives <versionPath>/prod/3.
                val needBakPath = "/$envName/${h5entity.h5VersionName}"
                call(
                    envName, WebViewCacheImpl(
                        bizName,
                        envName, File(realTargetPath, needBakPath).absolutePath,
                        WebViewMemoryCacheHolder.getCache(
                            offlineContext.context,
                            versionInfo.getBizNameStr(),
                            versionInfo.getCurVersion()
                        )
                    )
                )
            }
            // The backup is queued only after unzip and the callback succeed, and it reopens the
            // asset by the same path.
            unzipInBackground(offlineContext.context, assetsPath, bizName, pkgVersion)

        } catch (e: Exception) {
            e.printStackTrace()
            // If the callback itself threw, it is invoked again here with nulls.
            call(null, null)
        }
    }

    private fun loadSdcardPackage(
        offlineContext: OfflineContextHolder,
        info: PkgVersionInfo,
        call: (String?, ResourceInterceptor?) -> Unit
    ) {
        val bizName = info.getBizNameStr()
        // Only an HbBizVersion carries realEnv and path; any other PkgVersionInfo gets no
        // callback.
        val bizVersion = info as? HbBizVersion
        if (bizVersion != null) {
            val env: String = bizVersion.realEnv()
            val rootPath = WebRuntime.getBizVersionPath(offlineContext.context, bizName, bizVersion.version)
            // The callback runs synchronously on the caller's thread, unlike in the assets branch.
            call(
                env,
                WebViewCacheImpl(
                    bizName, env, "$rootPath/" + bizVersion.path,
                    WebViewMemoryCacheHolder.getCache(
                        offlineContext.context,
                        info.getBizNameStr(),
                        info.getCurVersion()
                    )
                )
            )
        }
    }

    /**
     * The callback may run on a worker thread (assets branch) or synchronously (disk branch). The
     * assets branch passes (null, null) when unzipping fails.
     */
    fun load(
        offlineContext: OfflineContextHolder,
        info: PkgVersionInfo,
        call: (String?, ResourceInterceptor?) -> Unit
    ) {
        val type: String? = info.getType()
        // Putting the constant first makes a null type match neither branch, so nothing is called
        // back.
        if ("type_assets_zip" == type) {
            loadAssetZipPackage(offlineContext, info, call)
        } else if ("type_sdcard_file" == type) {
            loadSdcardPackage(offlineContext, info, call)
        }
    }
}
