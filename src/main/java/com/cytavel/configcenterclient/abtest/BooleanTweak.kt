/*
 * Immutable boolean tweak holding a value and the reason it was produced. The three-argument
 * constructor also records shouldCache, which otherwise stays true.
 */
package com.cytavel.configcenterclient.abtest

class BooleanTweak(private val booleanValue:Boolean,override val reason: Tweak.Reason) : Tweak<Boolean> {
    private var shouldCache: Boolean = true

    constructor(booleanValue: Boolean, reason: Tweak.Reason, shouldCache: Boolean) : this(booleanValue, reason) {
        this.shouldCache = shouldCache
    }

    override val value: Boolean
        get() = booleanValue
}
