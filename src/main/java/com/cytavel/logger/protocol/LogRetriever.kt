/*
 * setup takes a tag and a context, while retrieveFile suspends while handling one file for one
 * LogRetrieveContent.
 */
package com.cytavel.logger.protocol

import android.content.Context
import com.cytavel.logger.config.LogRetrieveContent
import java.io.File

interface LogRetriever {

    fun setup(tag: String, context: Context)

    suspend fun retrieveFile(file: File, content: LogRetrieveContent)

}
