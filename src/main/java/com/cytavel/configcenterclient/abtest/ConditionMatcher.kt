/*
 * Contract for one condition type, identified by key and evaluated by match.
 */
package com.cytavel.configcenterclient.abtest

interface ConditionMatcher {
    fun match(condition:Any):TweakCache
    val key:String
    val isValid:Boolean
}
