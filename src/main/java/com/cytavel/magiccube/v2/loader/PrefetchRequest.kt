/*
 * Holds the url and optional header map for a prefetch as read-only properties copied from a
 * Builder at construction. The Factory's build runs a configuration lambda on a fresh Builder and
 * returns the result.
 */
package com.cytavel.magiccube.v2.loader

class PrefetchRequest(builder: Builder) {

    /**
     * 请求地址
     */
    val url: String = builder.getUrl()

    /**
     * 请求 headers
     */
    val headers: HashMap<String, Any>? = builder.getHeaders()

    companion object Factory {
        // Example: build { setUrl(u) } creates a Builder and applies the lambda with the Builder
        // as receiver. It then calls Builder.build(), which passes the Builder to the
        // PrefetchRequest constructor. The headers map reference is stored as is, not copied.
        fun build(block: Builder.() -> Unit): PrefetchRequest {
            return Builder().apply(block).build()
        }
    }

    /**
     * 预加载请求构建器
     */
    class Builder {

        /**
         * 请求地址
         */
        private var url: String = ""

        /**
         * 请求 headers
         */
        private var headers: HashMap<String, Any>? = null


        fun getUrl(): String {
            return url
        }

        fun getHeaders(): HashMap<String, Any>? {
            return headers
        }

        /**
         * Setters return the same Builder so calls can be chained.
         */
        fun setUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun setHeaders(headers: HashMap<String, Any>?): Builder {
            this.headers = headers
            return this
        }

        fun build(): PrefetchRequest {
            return PrefetchRequest(this)
        }

    }

}
