/*
 * Log retrieval settings kept as nullable strings, each defaulting to empty text.
 */
package com.cytavel.logger.config

data class LogRetrieveConfig(
    var log_retrieve_open: String? = "", //日志检索开关
    var file_expiration_time: String? = "",
    var max_total_size: String? = "",
    var log_retrieve_time_span: String? = "" // 日志检索 时间跨度
)
