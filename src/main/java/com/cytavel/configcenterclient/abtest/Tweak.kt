/*
 * Lookup result holding a value and the reason it was chosen. isMatched is true only for
 * CONDITION_MATCH.
 */
package com.cytavel.configcenterclient.abtest

interface Tweak<out T> {

    enum class Reason {
        CONDITION_MATCH,
        CONDITION_LACK,
        UN_EXCEPT_ERROR
    }

    val isMatched: Boolean
        get() = reason == Reason.CONDITION_MATCH
    val reason: Reason
    val value: T

}
