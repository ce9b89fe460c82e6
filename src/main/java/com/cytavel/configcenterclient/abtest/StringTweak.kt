/*
 * Mutable string tweak whose value and reason read straight from stringValue and tweakReason.
 */
package com.cytavel.configcenterclient.abtest

class StringTweak(res:String, reason: Tweak.Reason) : Tweak<String> {
    var stringValue: String = res
    var tweakReason: Tweak.Reason = reason

    override val reason: Tweak.Reason
        get() = tweakReason
    override val value: String
        get() = stringValue
}
