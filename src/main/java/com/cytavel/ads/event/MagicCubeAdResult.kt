/*
 * Adapts a RequestResult into an AdCreativeResult. Each property is read from the adapter on every
 * access rather than cached.
 */
package com.cytavel.ads.event

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.magiccube.v2.binding.RequestResult

class MagicCubeAdResult(
    override val responseAdapter: RequestResult,
    override val creativeBean: HBAdCreativeBean?
) : AdCreativeResult {

    /**
     * Returns -1 when the adapter holds no response.
     */
    override val code: Int
        get() = responseAdapter.getResponse()?.code ?: -1

    override val isSuccess: Boolean
        get() = responseAdapter.isReady()

    /**
     * Returns the data's "activityCode" entry only when data is a map and that entry is a String.
     * For example, a value of 42 gives null, and so does any exception raised while reading the
     * response.
     */
    override val activityCode: String?
        get() {
            try {
                val response = responseAdapter.getResponseObject()
                val data = response?.data
                if (data is Map<*, *>) {
                    val code = data["activityCode"]
                    return if (code is String) {
                        code
                    } else {
                        null
                    }
                }
            } catch (e: Throwable) {
                // unreadable response data yields no activity code
            }
            return null
        }
}
