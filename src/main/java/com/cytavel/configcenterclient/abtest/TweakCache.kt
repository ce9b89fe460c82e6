/*
 * Holds a condition outcome as a Boolean or a String, together with its reason, and converts it
 * into typed tweaks.
 */
package com.cytavel.configcenterclient.abtest

class TweakCache(value:Any,val reason: Tweak.Reason) {
    var value: Any = ""

    init {
        // Any other type throws RuntimeException at construction, so value is always a Boolean or
        // a String afterwards.
        if(value is Boolean || value is String){
            this.value = value
        }else{
            throw RuntimeException("TweakCache value must be type of Boolean or String")
        }
    }

    fun isBoolean():Boolean = value is Boolean
    fun isString():Boolean = value is String
    fun isTrue():Boolean = (isString() && value == "true") || (isBoolean() && value == true)

    fun toBooleanTweak():Tweak<Boolean>{
        if(value is Boolean){
            return BooleanTweak(value as Boolean,reason)
        }
        if(value is String){
            // Only the exact text "true" gives true, so "True" or "1" give false.
            return BooleanTweak("true" == value,reason)
        }
        return BooleanTweak(true,reason)
    }

    fun toStringTweak():Tweak<String>{
        // A Boolean value makes this cast throw ClassCastException.
        return StringTweak(value as String,reason)
    }

    fun isConditionMatch():Boolean{
        return reason == Tweak.Reason.CONDITION_MATCH
    }
}
