/*
 * Builds and queries StartupGreyMessage values through extension functions. The setters return the
 * receiver so that calls can be chained. The resolve, isGrey and observeGreyState functions ask
 * DegradeChecker.shouldDegrade whether the message is degraded. When it is, the caller's grey
 * value is returned; otherwise the message's geryWrapper provider is asked, with the default
 * passed along.
 */
package com.cytavel.startupprotect.degrade

/**
 * 降级消息扩展
 */
object GreyMessageHelper {
    fun createGreyMessage(): StartupGreyMessage {
        return StartupGreyMessage()
    }

    fun StartupGreyMessage.setVersionRange(fromVersion: String, toVersion: String): StartupGreyMessage {
        this.fromVersion = fromVersion
        this.toVersion = toVersion
        return this
    }

    fun StartupGreyMessage.setKeyName(keyName: String): StartupGreyMessage {
        this.keyName = keyName
        return this
    }

    fun StartupGreyMessage.setGreyStrategy(greyStrategy: GreyValueProvider): StartupGreyMessage {
        this.geryWrapper = greyStrategy
        return this
    }
    /**
     * 命中降级时返回降级值，否则按灰度策略获取string值
     * @receiver StartupGreyMessage 降级消息
     * @param defaultValue String 默认值
     * @param greyValue String 降级值
     * @return String 结果
     */
    fun StartupGreyMessage.resolveString(defaultValue: String, greyValue: String): String? {
        validateMessage(this)
        return if (DegradeChecker.shouldDegrade(this)) {
            greyValue
        } else {
            // With no provider set, this yields null, not defaultValue. For example,
            // resolveString("a", "b") returns "b" when degraded, and null when not degraded and
            // geryWrapper is unset.
            geryWrapper?.resolveString(this, defaultValue)
        }
    }

    fun StartupGreyMessage.resolveNumber(defaultValue: Number, greyValue: Number): Number? {
        validateMessage(this)
        return if (DegradeChecker.shouldDegrade(this)) {
            greyValue
        } else {
            geryWrapper?.resolveNumber(this, defaultValue)
        }
    }

    fun StartupGreyMessage.resolveBoolean(defaultValue: Boolean, greyValue: Boolean): Boolean? {
        validateMessage(this)
        return if (DegradeChecker.shouldDegrade(this)) {
            greyValue
        } else {
            geryWrapper?.resolveBoolean(this, defaultValue)
        }
    }

    fun StartupGreyMessage.observeGreyState(callback: (Boolean) -> Unit) {
        validateMessage(this)
        // The callback runs once, synchronously, with the current result; later changes are not
        // reported.
        callback(DegradeChecker.shouldDegrade(this))
    }

    fun StartupGreyMessage.isGrey(): Boolean {
        validateMessage(this)
        return DegradeChecker.shouldDegrade(this)
    }

    private fun validateMessage(message: StartupGreyMessage) {
    }
}
