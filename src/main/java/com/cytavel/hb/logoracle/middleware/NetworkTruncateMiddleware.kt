/*
 * Trims network events. Only events in category "app_network" are changed. When config.tags is
 * non-empty, an event survives only if its url is listed. Request or response text at or over the
 * size limit is replaced with a placeholder.
 */
package com.cytavel.hb.logoracle.middleware

import com.cytavel.hb.logoracle.service.EventInterceptor
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.model.LogEvent

/**
 * 网络中间件: 过滤、截断
 */
class NetworkTruncateMiddleware : EventInterceptor {

    companion object {
        /**
         * 100 × 1024 = 102,400, compared against the UTF-8 byte length rather than the character
         * count.
         */
        private const val MAX_MESSAGE_SIZE = 100 * 1024
    }

    override fun intercept(config: LogOracleConfig, event: LogEvent?): LogEvent? {
        // 过滤网络事件!
        if (event == null || event.categoryId != "app_network") {
            return event
        }

        // 过滤指定URL！
        val urlFilter = filterByUrl(config.tags, event) ?: return null
        // 替换过长的请求、响应信息!
        val binary = urlFilter.businessInfo ?: return urlFilter
        // Sizes are checked for whichever of request and response is present.
        val response = binary["response"]
        val request = binary["request"]
        return try {
            val responseSize = response?.toByteArray(Charsets.UTF_8)?.size ?: 0
            val requestSize = request?.toByteArray(Charsets.UTF_8)?.size ?: 0
            // Uses >=, so text of exactly 102,400 bytes is replaced. Replacement happens only when
            // businessInfo is a HashMap; otherwise the cast gives null and the oversized text
            // stays.
            if (requestSize >= MAX_MESSAGE_SIZE) {
                (binary as? HashMap<String, String>)?.put("request", "message too large")
            }
            if (responseSize >= MAX_MESSAGE_SIZE) {
                (binary as? HashMap<String, String>)?.put("response", "message too large")
            }
            urlFilter
        } catch (exception: Exception) {
            // Any exception while sizing or replacing drops the whole event.
            null
        }
    }

    // 根据tag中的URL匹配，过滤数据
    private fun filterByUrl(tags: List<String>?, event: LogEvent): LogEvent? {
        // With no tags, URL filtering is off and every network event passes.
        if (tags == null || tags.isEmpty()) {
            return event
        }

        val requestUrl = event.businessInfo?.get("url")
        // When tags are set, an event with no url is dropped.
        if (tags.contains(requestUrl)) {
            return event
        }

        return null
    }
}
