package com.cytavel.logger.protocol

import android.content.Context
import com.cytavel.logger.HelloLogRetriever
import com.cytavel.logger.config.LogRetrieveContent
import java.io.File

/**
 * Log retrieve manager
 */
internal interface LogRetrieveController {

    // region Getter

    val retrieveContents: List<LogRetrieveContent>

    val productKey: String

    val deviceId: String

    val userId: String?

    val filePath: String

    fun isEnabled(): Boolean

    // endregion

    // region Setter

    fun setConfig(callback: HelloLogRetriever.ExportCallback): HelloLogRetriever

    fun setTag(tag: String): HelloLogRetriever

    fun setEnabled(enabled: Boolean): HelloLogRetriever

    // endregion

    // region Operation

    suspend fun retrieveLogs(
        context: Context,
        contents: List<LogRetrieveContent>,
        fixedTag: String,
        productKey: String,
        limit: Long,
        onRetrieved: suspend (index: Int, file: File, content: LogRetrieveContent) -> Unit
    )

    suspend fun clearLogs(context: Context)

    fun deleteOldFiles(
        context: Context,
        productKey: String,
        userId: String?,
        limit: Long,
        onSizeUpdated: (Long) -> Unit = {}
    )

    // endregion

}
