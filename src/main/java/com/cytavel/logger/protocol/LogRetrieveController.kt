/*
 * Declares the contract for collecting, clearing and pruning retrieved logs. Getters expose the
 * current retrieval settings, the setters return a LogRetriever so calls can be chained, and
 * retrieveLogs reports each produced file through a suspend callback with a code, the file and its
 * content entry.
 */
package com.cytavel.logger.protocol

import android.content.Context
import com.cytavel.logger.LogRetriever
import com.cytavel.logger.config.LogRetrieveContent
import java.io.File

/**
 * Log retrieve manager
 */
interface LogRetrieveController {

    // region Getter

    fun getRetrieveContents(): List<LogRetrieveContent>?

    fun getProductKey(): String?

    fun getDeviceId(): String?

    fun getUserId(): String?

    fun getFilePath(): String?

    fun isEnabled(): Boolean

    // endregion

    // region Setter

    fun setConfig(callback: LogRetriever.ExportCallback): LogRetriever

    fun setTag(appKey: String): LogRetriever

    fun setEnabled(enabled: Boolean): LogRetriever

    // endregion

    // region Operation

    suspend fun retrieveLogs(
        context: Context,
        list: List<LogRetrieveContent>?,
        userNewId: String?,
        clientId: String?,
        timeoutMills: Long,
        onFileReady: suspend (code: Int?, file: File?, it: LogRetrieveContent?) -> Unit
    )

    suspend fun clearLogs(context: Context)

    /**
     * Unlike retrieveLogs and clearLogs, this is not a suspend function, and it reports a computed
     * size as a Long through onExceedSizeCallback.
     */
    fun deleteOldFiles(
        context: Context?,
        expirationTime: String,
        size: String?,
        timeoutMillis: Long,
        onExceedSizeCallback: (size: Long) -> Unit
    )

    // endregion

}
