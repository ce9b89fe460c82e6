/*
 * Uploads a log archive to object storage in two network stages. uploadLogs first asks the backend
 * for storage settings and temporary keys and keeps them in the shared ossInfo; then uploadToOss
 * sends the file through a lazily built client and suspends until UploadCallback resumes it. On
 * success the callback sends the stored key back to the backend in the background, and the
 * caller's callback receives 1 with a URL; otherwise it receives FAILURE_CODE with a message.
 * State such as ossInfo, currentFileName, syncTimestamp and logRetrieveInfo lives on the singleton
 * and is read across these steps, so updateRetrieveInfo must run before uploadLogs.
 */
package com.cytavel.logger.upload

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.app.logger.upload.data.remote.api.LogUploadService
import com.blankj.utilcode.util.Utils
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.logger.LogRetriever
import com.cytavel.logger.config.LogRetrieveContent
import com.cytavel.logger.storage.files.DebugLog
import com.cytavel.logger.storage.files.LogZipper
import com.cytavel.logger.ubt.LogRetrieveUbtReporter
import com.cytavel.logger.upload.model.request.OssConfigRequest
import com.cytavel.logger.upload.model.request.OssSyncRequest
import com.cytavel.logger.upload.model.entity.LogOssInfo
import com.cytavel.networking.http.core.awaitResponse
import java.io.File
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.random.Random
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

object LogUploader {

    private const val FAILURE_CODE = -2
    /**
     * 90 days in milliseconds, 90 × 24 × 60 × 60 × 1000 = 7,776,000,000, added to the current time
     * to set the object's expiration.
     */
    private const val URL_EXPIRE_MILLIS = 90L * 24 * 60 * 60 * 1000
    private const val TIMEOUT_MILLIS = 15_000
    private const val MAX_RETRY_COUNT = 5
    private const val MAX_CONCURRENT_REQUESTS = 2
    private const val OBJECT_DIR_PREFIX = "sync-logs"
    const val NAME_MODE_RANDOM = 1
    const val NAME_MODE_FIXED = 2
    private const val DEFAULT_NAME_MODE = NAME_MODE_RANDOM

    /**
     * Built on the first read of ossClient, taking the endpoint from ossInfo as it is at that
     * moment; uploadWithCallback is only reached after uploadLogs has set ossInfo.
     */
    private val ossClientLazy = lazy {
        ClientConfiguration().apply {
            connectionTimeout = TIMEOUT_MILLIS
            socketTimeout = TIMEOUT_MILLIS
            maxErrorRetry = MAX_RETRY_COUNT
            maxConcurrentRequest = MAX_CONCURRENT_REQUESTS
        }.let { OSSClient(Utils.getApp(), ossInfo?.endPoint, createCredentialProvider(), it) }
    }

    private val ossClient: OSS by ossClientLazy

    /**
     * Timestamp of the current upload, set by uploadLogs and sent by reportSync in the fileSize
     * field.
     */
    private var syncTimestamp: Long? = 0

    /**
     * Last token handed out by LogOssCredentialProvider, returned again when ossInfo is null.
     */
    private var credentials: OSSFederationToken? = null
    private var ossInfo: LogOssInfo? = null
    /**
     * Chooses the key format in buildFileName, starting in random-suffix mode.
     */
    private var fileNameMode: Int? = DEFAULT_NAME_MODE
    /**
     * Set through updateRetrieveInfo; uploadLogs, buildFileName and reportSync all read it, so
     * that call must come first.
     */
    private lateinit var logRetrieveInfo: LogRetrieveContent

    private val uploadScope = JobScope()

    /**
     * Object key of the latest put, written by uploadToOss and later read by UploadCallback's log
     * and by reportSync.
     */
    private var currentFileName: String? = null

    fun updateRetrieveInfo(logRetrieveInfo: LogRetrieveContent) {
        this.logRetrieveInfo = logRetrieveInfo
    }

    fun updateFileNameMode(mode: Int) {
        fileNameMode = mode
    }

    private class LogOssCredentialProvider : OSSFederationCredentialProvider() {
        /**
         * Rebuilds the token from the current ossInfo on every request, so keys fetched by a later
         * uploadLogs are used, and caches it in credentials as a fallback for when ossInfo is
         * null.
         */
        override fun getFederationToken(): OSSFederationToken? {
            ossInfo?.run {
                return OSSFederationToken(accessKeyId, accessKeySecret, token, expiration).also {
                    credentials = it
                }
            }
            return credentials
        }
    }

    private fun createCredentialProvider(): OSSFederationCredentialProvider = LogOssCredentialProvider()

    suspend fun uploadLogs(
        filePath: String,
        timestamp: Long,
        callback: (Int, String, String?) -> Unit
    ) {

        syncTimestamp = timestamp
        LogRetrieveUbtReporter.reportFileUploadBefore(syncTimestamp ?: 0, filePath)

        // Fields come from logRetrieveInfo; the data of a successful response becomes ossInfo.
        val request = OssConfigRequest()
            .apply {
                type = OBJECT_DIR_PREFIX
                userId = logRetrieveInfo.userNewId.toString()
                subTaskId = logRetrieveInfo.subTaskId.toString()
                taskId = logRetrieveInfo.taskId.toString()
                clientId = logRetrieveInfo.clientId.toString()
            }
        LogRetrieveUbtReporter.reportFetchConfigBefore(
            request
        )
        val call = UploadApiClient.getInstance().createService(LogUploadService::class.java)
            .fetchOssInfo(request)
        DebugLog.d("HelloLogExtension", "request = $call")
        // Suspends until the config call completes; each branch below ends by invoking callback,
        // and on the success path that happens only after the upload itself finishes.
        val response = call.awaitResponse()
        DebugLog.d("HelloLogExtension", "response.msg = ${response.msg}")

        // When code is 200 but data is null, the callback gets the upload failure.
        if (response.code == 200) {
            response.data?.run {
                LogUploader.ossInfo = this
                DebugLog.d("HelloLogExtension", "LogOssUpload  ossInfo= ${LogUploader.ossInfo}")
                LogRetrieveUbtReporter.reportFetchConfigSuccess()
                uploadWithCallback(filePath, callback)
            } ?: callback.invoke(FAILURE_CODE, "上传失败，请稍后尝试", null)
        } else if (response.isTokenError()) {
            LogRetrieveUbtReporter.reportFetchConfigFailure(
                "登录信息已失效，请重新登录"
            )
            callback.invoke(FAILURE_CODE, "登录信息已失效，请重新登录", null)
            DebugLog.d("HelloLogExtension", "登录信息已失效，请重新登录")
        } else {
            LogRetrieveUbtReporter.reportFetchConfigFailure(
                response.msg ?: "上传失败，请稍后尝试"
            )
            callback.invoke(
                FAILURE_CODE,
                if (response.msg.isNullOrEmpty()) "上传失败，请稍后尝试" else response.msg!!,
                null
            )
        }
    }

    private suspend fun uploadWithCallback(
        filePath: String,
        callback: ((Int, String, String?) -> Unit)?
    ) {
        // Any exception from uploadToOss, including the client or service errors that
        // UploadCallback resumes with, becomes the FAILURE_CODE result; on success the code is 1
        // and the third argument carries the URL.
        try {
            val res = uploadToOss(filePath)
            DebugLog.d("HelloLogExtension", "res =$res")
            callback?.invoke(1, "上传成功", res)
        } catch (e: Exception) {
            callback?.invoke(FAILURE_CODE, "上传失败，请稍后尝试", null)
        }
    }

    private suspend fun uploadToOss(filePath: String): String =
        suspendCancellableCoroutine { continuation ->
            val metadata = ObjectMetadata().apply {
                // If hashing the file fails, the MD5 header is left unset and the upload still
                // goes ahead.
                runCatching {
                    contentMD5 = com.alibaba.sdk.android.oss.common.utils.BinaryUtil.calculateBase64Md5(filePath)
                }
                expirationTime = Date(System.currentTimeMillis() + URL_EXPIRE_MILLIS)
            }
            val name = File(filePath).name
            // Kept in the shared field rather than a local so that UploadCallback and reportSync
            // read the same key.
            currentFileName = buildFileName()
            val request = PutObjectRequest(ossInfo?.bucketName, currentFileName, filePath, metadata)

            val task = ossClient.asyncPutObject(
                request,
                UploadCallback(
                    name = name,
                    filePath = filePath,
                    continuation = continuation
                )
            )

            // Cancelling the suspended caller cancels the put that is in flight.
            continuation.invokeOnCancellation {
                task.cancel()
            }
        }

    /**
     * Bridges the SDK's completion callbacks to the suspended continuation, and deletes the local
     * file on both success and failure.
     */
    private class UploadCallback(
        private val name: String,
        private val filePath: String,
        private val continuation: CancellableContinuation<String>
    ) : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

        override fun onSuccess(
            request: PutObjectRequest,
            result: PutObjectResult
        ) {
            val uploadUrl =
                "https://${ossInfo?.bucketName}.${ossInfo?.endPoint}/vvsmart${ossInfo?.filePath}"
            DebugLog.e(
                "HelloLogExtension",
                "uploadFile2OSS  Success name=${name}" +
                " url=${currentFileName}" +
                " uploadUrl=${uploadUrl}"
            )

            // reportSync launches in uploadScope and is not awaited, so the continuation resumes
            // whatever that report returns.
            reportSync()
            LogRetrieveUbtReporter.reportFileUploadSuccess()

            LogZipper.deleteFile(filePath)
            continuation.resume(uploadUrl)
        }

        override fun onFailure(
            request: PutObjectRequest,
            clientException: ClientException?,
            serviceException: ServiceException?
        ) {
            LogRetrieveUbtReporter.reportFileUploadFailure()
            LogZipper.deleteFile(filePath)
            if (serviceException != null) {
                DebugLog.e("HelloLogExtension", "uploadFile2OSS name=${name} errorMsg = ${serviceException.message}")
                // Only a service error installs a new credential provider on the client before
                // failing.
                ossClient.updateCredentialProvider(createCredentialProvider())
                continuation.resumeWithException(serviceException)
            } else if (clientException != null) {
                DebugLog.e("HelloLogExtension", "uploadFile2OSS name=${name} errorMsg = ${clientException.message}")
                continuation.resumeWithException(clientException)
            } else {
                continuation.resumeWithException(Exception("Unknown Exception"))
                DebugLog.e("HelloLogExtension", "uploadFile2OSS name=${name} Unknown Exception")
            }
        }
    }

    private fun buildFileName(): String {
        // NAME_MODE_RANDOM appends a random suffix, while NAME_MODE_FIXED and any unknown mode
        // produce the same deterministic key. A null or unrecognised mode falls to the else branch.
        return when (fileNameMode) {
            // With dayDesc d, hours 8 and 10 and a subTaskId beginning 12345678901, this gives
            // sync-logs/d-8-10-…-12345678901-NNNNN.zip; a null subTaskId puts the text null in the
            // key.
            NAME_MODE_RANDOM -> {
                // 带随机数后缀
                "$OBJECT_DIR_PREFIX/${logRetrieveInfo.dayDesc}-" +
                        "${logRetrieveInfo.beginHour}-${logRetrieveInfo.endHour}-EasyBike-Android-" +
                        "${logRetrieveInfo.subTaskId?.substring(0, 11)}-${randomSuffix()}.zip"
            }
            NAME_MODE_FIXED -> {
                // 无随机数后缀
                "$OBJECT_DIR_PREFIX/${logRetrieveInfo.dayDesc}-" +
                        "${logRetrieveInfo.beginHour}-${logRetrieveInfo.endHour}-EasyBike-Android-" +
                        "${logRetrieveInfo.subTaskId?.substring(0, 11)}.zip"
            }
            else -> {
                // 无随机数后缀
                "$OBJECT_DIR_PREFIX/${logRetrieveInfo.dayDesc}-" +
                        "${logRetrieveInfo.beginHour}-${logRetrieveInfo.endHour}-EasyBike-Android-" +
                        "${logRetrieveInfo.subTaskId?.substring(0, 11)}.zip"
            }
        }
    }

    /**
     * The upper bound is exclusive, so the suffix runs from 10000 to 99999 and always has five
     * digits.
     */
    private fun randomSuffix(): Int = Random.nextInt(10000, 100000)

    /**
     * Reports the stored object key and task identifiers to the backend; the call is created here
     * but awaited inside uploadScope.
     */
    private fun reportSync() {
        val request = OssSyncRequest()
            .apply {
                type = OBJECT_DIR_PREFIX
                // toString on a null key, or on a null ossInfo or fileId below, sends the text
                // null.
                ossFileKey = currentFileName.toString()
                taskId = logRetrieveInfo.taskId.toString()
                subTaskId = logRetrieveInfo.subTaskId.toString()
                userId = logRetrieveInfo.userNewId.toString()
                // 此字段上报同步时间戳
                fileSize = syncTimestamp.toString()

                clientId = logRetrieveInfo.clientId.toString()
                appKey = LogRetriever.getFilePath().toString()
                fileId = ossInfo?.fileId.toString()
            }
        LogRetrieveUbtReporter.reportSyncUploadInfoBefore(request)

        val call = UploadApiClient.getInstance().createService(LogUploadService::class.java)
            .reportUploadResult(request)
        uploadScope.launch {
            val response = call.awaitResponse()
            // The outcome only goes to UBT reporting and the debug log; nothing is passed back to
            // the upload caller.
            if (response.code == 200) {
                LogRetrieveUbtReporter.reportSyncUploadInfoSuccess()
            } else {
                LogRetrieveUbtReporter.reportSyncUploadInfoFailure(
                    response.msg ?: "同步状态失败"
                )
            }
            DebugLog.d("HelloLogExtension", "response = $response")
        }
    }
}
