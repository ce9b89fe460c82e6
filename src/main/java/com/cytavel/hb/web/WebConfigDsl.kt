/*
 * Collects the settings that initialize() turns into a WebContainerConfig. ServerInfoBuilder
 * gathers server and user info, and its build() checks that info and wraps it in a
 * WebInfoProvider. The lambdas in configBlocks are later replayed, in the order they were added,
 * on the WebContainerConfigBuilder. addPackages writes straight into HbWebFacade. The required
 * info fields must be set before build() runs, because they are checked there.
 */
package com.cytavel.hb.web

import com.cytavel.hb.web.WebContainerConfig.WebContainerConfigBuilder

class WebConfigDsl {
    internal val info = ServerInfoBuilder()
    internal val configBlocks = mutableListOf<WebContainerConfigBuilder.() -> Unit>()

    inner class ServerInfoBuilder {
        private var userIdSupplier: (() -> String)? = null
        private var extraSupplier: (() -> String)? = null
        private val extraParams = mutableMapOf<String, String>()

        // 基础字段默认校验
        var appName: String = ""
            set(value) {
                // Swaps in a lambda that captures the new value, so a provider built earlier or
                // later reports it.
                appNameProvider = { value }
                field = value
            }
        var serverGateway: String = ""
            set(value) {
                serverGatewayProvider = { value }
                field = value
            }
        var env: String = ""
            set(value) {
                envProvider = { value }
                field = value
            }

        // userId 为空时使用
        var fallbackUserId: String? = null
            set(value) {
                userIdProvider = { value }
                field = value
            }

        // 各字段的取值函数
        private var userIdProvider: () -> String? = { null }
        private var serverGatewayProvider: () -> String = { "" }
        private var envProvider: () -> String = { "" }
        private var appNameProvider: () -> String = { "" }

        // 可外部注入的运行时参数
        var userId: String? = null
            set(value) {
                userIdProvider = { value }
                field = value
            }

        // Backs customUserId and is invoked on every read, with no caching.
        fun setUserIdSupplier(provider: () -> String) {
            userIdSupplier = provider
        }

        fun setExtraSupplier(provider: () -> String) {
            extraSupplier = provider
        }

        fun putExtraParam(key: String, value: String) {
            extraParams[key] = value
        }

        internal fun build(): WebContainerConfig.WebInfoProvider {
            // Required fields are checked only here, and an empty value counts as unset. For
            // example, leaving env as "" makes require throw IllegalArgumentException with "env
            // must be set".
            require(serverGatewayProvider() != "") { "serverGateway must be set" }
            require(envProvider() != "") { "env must be set" }
            require(appNameProvider() != "") { "appName must be set" }

            // The provider reads this builder live through its provider lambdas and suppliers.
            // Changes made after build() therefore show through, but they are not checked again.
            return object : WebContainerConfig.WebInfoProvider {
                override val userId: String?
                    get() {
                        // A set userId always wins. For example, a null userId with fallbackUserId
                        // "guest" yields "guest", and both null yields null.
                        return this@ServerInfoBuilder.userId ?: fallbackUserId
                    }
                override val serverGateway: String
                    get() = serverGatewayProvider()
                override val env: String
                    get() = envProvider()
                override val appName: String
                    get() = appNameProvider()
                override val customUserId: String?
                    get() = userIdSupplier?.invoke()
                override val extra: String?
                    get() = extraSupplier?.invoke()
                override val extraParams: Map<String, String>?
                    get() = if (this@ServerInfoBuilder.extraParams.isEmpty()) null else this@ServerInfoBuilder.extraParams
            }
        }
    }

    fun configureInfo(block: ServerInfoBuilder.() -> Unit) {
        // Each call edits the same ServerInfoBuilder, so repeated calls add to earlier settings or
        // overwrite them.
        info.block()
    }

    fun addConfigBlock(block: WebContainerConfigBuilder.() -> Unit) {
        // Only stored here. buildConfig later runs the blocks in insertion order on one builder,
        // so a later block overrides the same setting from an earlier one.
        configBlocks.add(block)
    }

    fun addPackages(vararg pkgNames: String) {
        pkgNames.forEach { HbWebFacade.addPackageName(it) }
    }
}
