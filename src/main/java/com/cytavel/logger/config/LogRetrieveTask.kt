/*
 * Pairs a list of retrieval task entries with shared retrieval settings.
 */
package com.cytavel.logger.config

data class LogRetrieveTask(
    var taskList: MutableList<LogRetrieveContent>? = null,
    var config: LogRetrieveConfig? = null
)
