/*
 * Updates one offline web package on a worker thread: it first tries to rebuild the new package
 * from the locally backed-up old one plus a downloaded diff, and falls back to downloading the
 * full package. Either file is then unzipped, installed through the offline cache, and copied to a
 * backup location. That backup is where a later update's diff check looks for the old package. An
 * atomic state moves IDLE→RUNNING→SUCCESS/FAILED so the task runs once and reports its outcome
 * once. Registered listeners are told the outcome, and the `taskFinish` callback always receives
 * the package name when a run ends.
 */
package com.cytavel.hb.web.offline.pkg

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.cytavel.hb.web.HbWebContainerStrategy
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.WebRuntime
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.entity.HbBizVersion
import com.cytavel.hb.web.offline.entity.RemotePkgItem
import com.cytavel.hb.web.offline.tracking.OfflinePathStore
import com.cytavel.hb.web.offline.tracking.OfflineTracker
import com.cytavel.hb.web.offline.tracking.OfflineVersionStore
import com.cytavel.hb.web.util.HttpDownloader
import com.blankj.utilcode.util.NetworkUtils
import com.cytavel.hb.web.util.SystemUtils
import com.cytavel.oho.jni.HbPatchProcessor
import java.io.File
import java.io.FileInputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * @description 单个离线包的更新任务
 */
class PkgUpdateTask(
    private val context: Context,
    private val appName: String,
    curPkgInfo: RemotePkgItem,
    private val taskFinish: (String) -> Unit
) : Runnable {

    private val pkgItem: RemotePkgItem = curPkgInfo.new()
    /**
     * Holds one of the STATE_* constants; every transition goes through compareAndSet, so only the
     * first caller of run(), and only one of success or failure, wins.
     */
    private val stateValue: AtomicInteger = AtomicInteger(STATE_IDLE)

    /**
     * Tells onTaskFailed whether the failure belongs to the diff path; run() resets it to false
     * before the full download so that a full-package failure is reported as such.
     */
    private var fromPatch: Boolean = false
    private var startTime: Long = 0

    /**
     * Fixed once in init and only read afterwards; it is volatile because addListener and the
     * callbacks may read it from threads other than the one that built the task.
     */
    @Volatile
    var effectType: PkgUpdateTask.Type = PkgUpdateTask.Type.NextLaunchEffect
        get() = field
        private set

    /**
     * Created lazily, so it is only created when an instant-effect listener needs a timeout
     * posted.
     */
    private val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
    /**
     * Keyed by a random UUID per registration, so the timeout in addListener and the
     * success/failure loops can each remove an entry and the one that removes it first is the only
     * one to notify it.
     */
    private val listeners: ConcurrentHashMap<String, PkgUpdateTask.TaskListener> by lazy {
        ConcurrentHashMap<String, PkgUpdateTask.TaskListener>()
    }

    /**
     * Forced update wins over everything. For example, forcedUpdate=0 with
     * diffPkgInstantEffect=null, pkgInstantEffect=1 and a 4G connection gives InstantEffect. The
     * same flags on 3G give NextLaunchEffect.
     */
    init {
        //强制更新优先，其次判断是否可以即时生效
        if (pkgItem.forcedUpdate == 1) {
            effectType = Type.Force
        } else if (canInstantUpdate()) {
            effectType = Type.InstantEffect
        } else {
            effectType = Type.NextLaunchEffect
        }
    }

    val pkgName: String?
        get() = pkgItem.pkgInfoName

    val state: Int
        get() {
            return stateValue.get()
        }

    enum class Type {
        InstantEffect,//即时生效
        NextLaunchEffect,//下一次启动生效
        Force//强制生效
    }

    interface TaskListener {
        fun onTaskFinished(type: PkgUpdateTask.Type, success: Boolean)
    }

    /**
     * Only the first call does anything; later calls fail the compareAndSet and skip the body,
     * including taskFinish. The finally block calls taskFinish on every path inside, including the
     * early returns after a diff install or a failed full download.
     */
    override fun run() {
        if (stateValue.compareAndSet(STATE_IDLE, STATE_RUNNING)) {
            FileLogger.debug(TAG, "开始更新" + pkgItem.pkgInfoName + ": " + pkgItem.pkgVersion)
            OfflineTracker.onPkgDownloadStart(
                appName,
                pkgItem.pkgInfoName ?: "",
                pkgItem.pkgVersion ?: "",
                pkgItem.h5PkgVersion ?: ""
            )
            startTime = System.currentTimeMillis()

            try {
                //优先走差分包
                val patchResult = checkDiffPackage()
                val oldFile = patchResult.first
                //临时缓存文件夹
                val signCacheDir: File =
                    File(WebRuntime.getDirectory(context, "hb_web_cache_temp"))

                // A diff attempt that fails is only reported; control then continues to the full
                // download below rather than ending the task.
                if (patchResult.second == 0 && oldFile!=null) {
                    fromPatch = true
                    FileLogger.debug(
                        TAG,
                        pkgItem.pkgInfoName + ": 开始下载差分包, 大小" + pkgItem.diffPkgSize + "kb"
                    )
                    //走差分包升级
                    val applyPatchResult = downloadAndApplyPatch(oldFile, signCacheDir)
                    val finalFile = applyPatchResult.first
                    if (finalFile!=null && applyPatchResult.second == 0) {
                        //差分包更新成功，直接安装
                        FileLogger.error(
                            TAG,
                            "<<<<< " + pkgItem.pkgInfoName + ": 差分包成功 >>>>>"
                        )
                        installOfflinePackage(true, finalFile)
                        return
                    } else {//差分包更新失败
                        reportPatchFailure(applyPatchResult.second)
                    }
                } else {//没有走差分包，直接进行整包升级
                    val error = patchResult.second
                    OfflineTracker.onPkgRefusePatch(
                        appName, pkgItem.pkgInfoName ?: "",
                        pkgItem.pkgVersion ?: "",
                        pkgItem.h5PkgVersion ?: "",
                        error
                    )
                }
                fromPatch = false
                FileLogger.error(
                    TAG,
                    pkgItem.pkgInfoName + ": 走整包更新, 整包大小 " + pkgItem.pkgSize + "kb"
                )
                val startDownloadPkg = System.currentTimeMillis()
                //走整包更新
                val pkgFile = downloadFullPackage(signCacheDir)
                // A non-null file always comes with CODE_OK from downloadFullPackage, so checking
                // both conditions catches every failure code such as -100 or -101.
                if (pkgFile.first==null || pkgFile.second != 0) {//整包下载失败
                    onTaskFailed(pkgFile.second, "差分包和整包都下载失败")
                    return
                }
                //整包更新成功，直接安装
                FileLogger.error(
                    TAG,
                    pkgItem.pkgInfoName + ": 整包更新成功, 耗时: "
                                + (System.currentTimeMillis() - startDownloadPkg) + "ms"
                )
                installOfflinePackage(false, pkgFile.first!!)
            } catch (e: Exception) {
                val message = e.message
                onTaskFailed(200, "异常点: $message")
            } finally {
                taskFinish.invoke(pkgItem.pkgInfoName ?: "")
            }
        }
    }

    /**
     * Reports the diff failure with the patch flag set to true and keeps the task RUNNING, since
     * the full download still follows. A download-level code such as -101 falls into the generic
     * "patch error!" branch.
     */
    private fun reportPatchFailure(downErrorCode: Int) {
        FileLogger.error(TAG, pkgItem.pkgInfoName + ": 差分包失败")
        var message: String? = null
        if (downErrorCode == CODE_PATCH_MERGE_ERROR) {
            message = "patch merge error!"
        } else if (downErrorCode == CODE_PATCH_MD5_ERROR) {
            message = "patch merge file md5 error!"
        } else {
            message = "patch error!"
        }
        OfflineTracker.onPkgDownloadFailed(
            appName,
            pkgItem.pkgInfoName ?: "",
            pkgItem.pkgVersion ?: "",
            pkgItem.h5PkgVersion ?: "",
            true,
            downErrorCode,
            message!!
        )
    }

    /**
     * Notifies every listener with success=false and removes each as it goes. Removal means a
     * pending instant-effect timeout later finds nothing and stays silent. Callbacks run on the
     * thread executing run(), not the main thread.
     */
    private fun onTaskFailed(errorCode: Int, errorMessage: String) {
        if (stateValue.compareAndSet(STATE_RUNNING, STATE_FAILED)) {
            FileLogger.error(
                TAG,
                "[" + pkgItem.pkgInfoName + "] onTaskFailed: " + errorCode + " => " + errorMessage
            )
            OfflineTracker.onPkgDownloadFailed(
                appName,
                pkgItem.pkgInfoName ?: "",
                pkgItem.pkgVersion ?: "",
                pkgItem.h5PkgVersion ?: "",
                fromPatch,
                errorCode,
                errorMessage
            )
            val it = listeners.entries.iterator()
            while (it.hasNext()) {
                val listener = it.next().value
                listener.onTaskFinished(effectType, false)
                it.remove()
            }
        }
    }

    /**
     * Mirrors onTaskFailed. It is reached only from installOfflinePackage after the install call
     * returns, and its compareAndSet keeps a second report from happening.
     */
    private fun onTaskSuccess(fromPatch: Boolean) {
        if (stateValue.compareAndSet(STATE_RUNNING, STATE_SUCCESS)) { // AFTER: install finished.
            FileLogger.debug(
                TAG,
                "[" + pkgItem.pkgInfoName + "] onTaskSuccess(" + (System.currentTimeMillis() - startTime) + "ms) >>>> fromPatch:" + fromPatch
            )
            OfflineTracker.onPkgDownloadSuccess(appName, pkgItem, fromPatch)
            val iter = listeners.entries.iterator()
            while (iter.hasNext()) {
                val listener = iter.next().value
                listener.onTaskFinished(effectType, true)
                iter.remove()
            }
        }
    }

    /**
     * For InstantEffect tasks the caller waits at most 500 ms. If the task has not finished by
     * then, the main-thread timeout removes the listener and reports failure, and that listener
     * later receives no success call. Other effect types wait for the real outcome.
     */
    fun addListener(listener: TaskListener) {
        val uuid = UUID.randomUUID().toString()
        listeners.put(uuid, listener)
        if (effectType == PkgUpdateTask.Type.InstantEffect) {
            FileLogger.debug(TAG, pkgItem.pkgInfoName + " 注册即时加载回调。")
            mainHandler.postDelayed({
                val b = listeners.remove(uuid)
                if (b != null) {
                    FileLogger.debug(
                        TAG,
                        "PkgUpdateTask[" + pkgItem.pkgInfoName + "]: 即时生效超时了 ！"
                    )
                    b.onTaskFinished(effectType, false)
                }
            }, 500)
        }
    }


   /**
    * Checks run in this order: strategy switch (-201), missing diff properties (-202), no recorded
    * installed version (-203), no backup file (-204), MD5 mismatch of the backup against oldPkgMd5
    * (-205). Only when all pass is the backup file returned with CODE_OK.
    */
   private fun checkDiffPackage(): Pair<File?, Int> {
       if(! HbWebContainerStrategy.isStrategyEnabled(1 shl 4)){
           FileLogger.debug(TAG,"${pkgItem.pkgInfoName}: 差分包功能关闭")
           return  Pair(null, CODE_PATCH_DISABLED)
       }

       if (pkgItem.diffPkgUrl == null
           || pkgItem.diffPkgSize == null
           || pkgItem.diffPkgMd5 == null
       ) {
           FileLogger.debug(TAG, "${pkgItem.pkgInfoName}: 差分包属性错误（diffPkgUrl | diffPkgSize | diffPkgMd5）")
           return  Pair(null, CODE_PATCH_PROPS_INVALID)
       }
       val version = OfflineVersionStore.getVersion(pkgItem.pkgInfoName ?: "")?.version

       if (version != null) {
           val file = WebRuntime.getBackupDir(context, pkgItem.pkgInfoName ?: "", version)
           if (file == null || !file.exists() || !file.isFile) {
               FileLogger.debug(TAG, "${pkgItem.pkgInfoName}: 不存在旧版本的整包，不使用差分包升级")
               return Pair(null, CODE_NO_OLD_FULL_PACKAGE  )
           }
           val oldMd5 = SystemUtils.computeMd5(file)
           // The diff only applies to the exact old bytes the server expects, so a backup whose
           // MD5 differs from oldPkgMd5 is scheduled for deletion and not used.
           if (!TextUtils.equals(oldMd5, pkgItem.oldPkgMd5)) {
               FileLogger.debug(TAG, "verifyPatch: 旧包的md5和服务端下发的md5不匹配，删除旧包，并且不应用差分包。")
               try {
                   file.deleteOnExit()
               } catch (ignored: Exception) {
                   ignored.printStackTrace()
               }
               return Pair(null, CODE_OLD_MD5_MISMATCH)
           }
           FileLogger.debug(TAG, "verifyPatch: " + pkgItem.pkgInfoName + " 可以应用差分包。")
           return Pair(file, CODE_OK)
       }
       FileLogger.debug(TAG, "${pkgItem.pkgInfoName}: 不存在旧版本，不使用差分包升级")
       return Pair(null, CODE_NO_OLD_VERSION)
   }

    /**
     * 是否即时生效。
     */
    private fun canInstantUpdate(): Boolean {
        val diff = pkgItem.diffPkgInstantEffect
        if (diff == null || diff!= 1 ) {
            val pkg = pkgItem.pkgInstantEffect
            if (pkg == null || pkg!= 1) {
                FileLogger.debug(TAG, "$pkgName 即时加载字段都不为1, 不使用即时更新！")
                return false
            }
        }
        val networkType = NetworkUtils.getNetworkType()
        if ((NetworkUtils.NetworkType.NETWORK_2G == networkType)) {
            FileLogger.debug(TAG, "$pkgName 当前是2G网络, 不使用即时更新！")
            return false
        } else if (NetworkUtils.NetworkType.NETWORK_3G == networkType) {
            FileLogger.debug(TAG, "$pkgName 当前是3G网络, 不使用即时更新！")
            return false
        } else if (NetworkUtils.NetworkType.NETWORK_NO == networkType) {
            FileLogger.debug(TAG, "$pkgName 当前是无网络, 不使用即时更新！")
            return false
        }
        FileLogger.debug(TAG, "$pkgName 使用即时更新！")
        return true
    }

    /**
     * The download goes into the shared temp directory under the package name, or "temp" when the
     * name is null, and is verified against pkgMd5.
     */
    private fun downloadFullPackage(temporaryDir: File): Pair<File?, Int> {
        val dstFile = File(temporaryDir, pkgItem.pkgInfoName ?: "temp")
        val downErrorCode =
            downLoadPkgFile(dstFile.absolutePath, pkgItem.pkgUrl ?: "", pkgItem.pkgMd5 ?: "")
        return if (downErrorCode == 0 && dstFile.exists() && dstFile.isFile) {
            Pair(dstFile, CODE_OK)
        } else {
            Pair(null, downErrorCode)
        }
    }

    /**
     * The downloaded diff is verified against diffPkgMd5. The merged result is verified against
     * pkgMd5, the same checksum as the full package, so a merge counts only if it reproduces the
     * full package byte for byte.
     */
    private fun downloadAndApplyPatch(oldFile: File, temporaryCacheDir: File): Pair<File?, Int> {
         val patchFile = File(temporaryCacheDir, "patch_" + pkgItem.pkgInfoName)
        val downError =
            downLoadPkgFile(patchFile.absolutePath, pkgItem.diffPkgUrl ?: "", pkgItem.diffPkgMd5 ?: "")
        if (downError != 0) {
            FileLogger.error(TAG, pkgItem.pkgInfoName + ": 差分包下载失败")
            return Pair(null, downError)
        }

        val newFile = File(temporaryCacheDir, "temp_all_" + pkgItem.pkgInfoName)

        val start = System.currentTimeMillis()
        // A native merge that throws is treated like one that returns false, and both end in
        // CODE_PATCH_MERGE_ERROR below.
        val patchOkay = try {
            HbPatchProcessor.applyPatch(oldFile, patchFile, newFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        if (patchOkay && newFile.exists() && newFile.isFile) {  //差分包合成好了
            FileLogger.error(
                TAG,
                "差分包[" + newFile.name + "]耗时: " + (System.currentTimeMillis() - start)
            )
            val allMd5 = SystemUtils.computeMd5(newFile)
            //合成好的整包和服务端配置的md5校验
            if (TextUtils.equals(allMd5, pkgItem.pkgMd5)) {
                return Pair(newFile, CODE_OK)
            } else {
                FileLogger.error(TAG, "${pkgItem.pkgInfoName}: 差分包MD5比对失败。")
                FileLogger.error(TAG, pkgItem.pkgInfoName + "服务端下发MD5: " + pkgItem.pkgMd5)
                FileLogger.error(TAG, pkgItem.pkgInfoName + "本地验证MD5: " + allMd5)
                return Pair(null, CODE_PATCH_MD5_ERROR)
            }
        }
        FileLogger.error(TAG, "<<<<< " + pkgItem.pkgInfoName + ": 差分包合成失败。 >>>>>")
        return Pair(null, CODE_PATCH_MERGE_ERROR)
    }

    /**
     * 下载离线包文件
     *
     * @param dstPath 本地保存路径
     * @param url     远程地址
     * @param md5Code md5
     * @return CODE_OK if successful; otherwise, an error code.
     */
    private fun downLoadPkgFile(dstPath: String, url: String, md5Code: String): Int {
        val start = System.currentTimeMillis()
        val dstFile = File(dstPath)
        val downSuccessful =
            try {
                // The first argument is passed as an empty string; the destination is the path
                // given by the caller.
                HttpDownloader.downloadToFile("", url, dstPath)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        if (downSuccessful && dstFile.exists() && dstFile.isFile) {
            FileLogger.debug(
                TAG,
                "文件下载: " + url + " 耗时" + (System.currentTimeMillis() - start) + "ms"
            )
            val md5 = SystemUtils.computeMd5(dstFile)
            if (!TextUtils.equals(md5, md5Code)) {
                FileLogger.error(TAG, pkgItem.pkgInfoName + ": 文件下载，MD5比较失败")
                FileLogger.error(TAG, pkgItem.pkgInfoName + "服务端下发MD5: " + md5Code)
                FileLogger.error(TAG, pkgItem.pkgInfoName + "文件MD5: " + md5)
                dstFile.deleteOnExit()
                return CODE_FILE_MD5_MISMATCH
            }
            FileLogger.warn(
                TAG,
                "[downLoadPkgFile]" + dstFile.name + ": " + (System.currentTimeMillis() - start) + "ms"
            )
            return CODE_OK
        } else {
            dstFile.deleteOnExit()
            return CODE_DOWNLOAD_FAILED
        }
    }

    /**
     * The unzip result supplies the environment and H5 version used to build the HbBizVersion
     * entry. Force tasks pass isForce=true to the cache's install.
     */
    private fun installOfflinePackage(fromPatch: Boolean, fileAll: File) {
        val pkgName = pkgItem.pkgInfoName ?: ""
        val pkgVersion = pkgItem.pkgVersion ?: ""

        try {
            FileInputStream(fileAll).use {
                val result = OfflinePathStore.unzip(
                    context,
                    it,
                    pkgVersion,
                    pkgName,
                    pkgItem.h5PkgVersion
                )

                // The backup copy is queued on the serial executor, so success can be reported
                // before the backup exists. A later checkDiffPackage for this package looks the
                // backup up by the same name and version.
                WebRuntime.serialExecutor
                    .execute {
                        copyToCache(pkgName, pkgVersion, fileAll)
                    }

                val bizVersion = HbBizVersion(
                    pkgName,
                    pkgVersion,
                    result.env + "/" + result.h5VersionName,
                    result.env,
                    pkgItem.h5PkgVersion
                )
                //更新点1：安装包
                var isForce= (effectType==Type.Force)
                // When getOfflineCache() returns null, the install step is skipped but the task is
                // still reported as successful.
                var bizManager=HbWebFacade.getOfflineCache()
                bizManager?.install(context, isForce, bizVersion)

                onTaskSuccess(fromPatch)
            }
        } catch (e: Exception) {
            onTaskFailed(CODE_UNZIP_ERROR, "离线包解压报错: " + e.message)
        }
    }

    /**
     * Any exception is printed and swallowed, so a failed backup never changes the task's already
     * reported result.
     */
    private fun copyToCache(pkgName: String, version: String, allFile: File) {
        try {
            val backupDir = WebRuntime.getBackupDir(context, pkgName, version)
            backupDir?.deleteOnExit()
            if (backupDir != null) {
                var absolutePath = backupDir.absolutePath
                OfflinePathStore.storeFile(allFile, absolutePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_RUNNING = 1
        const val STATE_SUCCESS = 2
        const val STATE_FAILED = 3

        /**
         * CODE_OK and the -1xx codes are download, merge and unzip outcomes passed to the tracker.
         * The -2xx codes only explain why the diff path was refused.
         */
        const val CODE_OK = 0
        const val CODE_DOWNLOAD_FAILED = -100
        const val CODE_FILE_MD5_MISMATCH = -101
        const val CODE_PATCH_MD5_ERROR = -102
        const val CODE_PATCH_MERGE_ERROR = -103
        const val CODE_UNZIP_ERROR = -104

        const val CODE_PATCH_DISABLED = -201
        const val CODE_PATCH_PROPS_INVALID = -202
        const val CODE_NO_OLD_VERSION = -203
        const val CODE_NO_OLD_FULL_PACKAGE = -204
        const val CODE_OLD_MD5_MISMATCH = -205

        const val TAG = "PkgUpdateTask"

    }
}
