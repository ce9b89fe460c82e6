/*
 * Holds the identifiers and extras of one request session, built through a nested builder. The
 * constructor reads every value from a Builder, so the builder must have its session id set first;
 * build() assigns it and then constructs, and create() runs a configuration lambda on a fresh
 * builder before calling build().
 */
package com.cytavel.ads.model

import java.io.Serializable

/**
 * 标识请求的session
 */
class AdSession private constructor(builder: Builder) {
    val sessionId: String? = builder.getSessionId()
    val extras: HashMap<String, Serializable>? = builder.getExtras()
    val id: String? = builder.getId()

    class Builder {
        // Read by getSessionId(); reading it before build() assigns it throws
        // UninitializedPropertyAccessException.
        private lateinit var sessionId: String
        private var id: String? = null
        private var extras: HashMap<String, Serializable>? = null

        fun getSessionId(): String {
            return sessionId
        }


        fun getId(): String? {
            return id
        }

        fun getExtras(): HashMap<String, Serializable>? {
            return extras
        }

        fun setExtras(extras: HashMap<String, Serializable>?): Builder {
            this.extras = extras
            return this
        }

        fun setId(id: String): Builder {
            this.id = id
            return this
        }

        fun build(sessionId: String): AdSession {
            this.sessionId = sessionId
            return AdSession(this)
        }
    }

    companion object {
        inline fun create(sessionId: String, initBuilder: Builder.() -> Unit): AdSession {
            return Builder().apply {
                this.initBuilder()
            }.build(sessionId)
        }
    }
}
