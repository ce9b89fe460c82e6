package com.cytavel.hb.web

/**
 * 会独立加载webSource
 *
 * @property priority 优先级，默认为 5
 */
interface ExtraWebSourceLoader : ResourceInterceptor {
    /**
     * Defaults to 5 when an implementation does not override it.
     */
    val priority: Int
        get() = 5
}
