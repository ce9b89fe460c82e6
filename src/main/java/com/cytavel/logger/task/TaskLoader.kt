/*
 * Fetches the retrieval task list as JSON text from the ClientBase module of the config center and
 * parses it with Gson into a LogRetrieveTask, logging the outcome. A parse failure returns null.
 */
package com.cytavel.logger.task

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.logger.config.LogRetrieveTask
import com.cytavel.logger.storage.files.DebugLog

object TaskLoader {

    fun loadTask(): LogRetrieveTask? {

        val abTestModuleConfig = ConfigCenterManager.abTest.getModuleConfig("ClientBase")

        val taskContent = abTestModuleConfig.getString("log_retrieve_task_list", "")

        val type = object : TypeToken<LogRetrieveTask?>() {}.type

        var logRetrieveTask: LogRetrieveTask? = null

        try {
            // Gson returns null for empty text, so a missing key yields null without an exception.
            logRetrieveTask = Gson().fromJson(taskContent, type)

            DebugLog.d("HelloLogExtension", "logRetrieveTask   logRetrieveTask" + logRetrieveTask)
        } catch (e: Exception) {
            DebugLog.d("HelloLogExtension", "logRetrieveTask   e.getMessage " + e.message)
        }

        return logRetrieveTask
    }
}
