/*
 * Packs two boolean choices into an Int: bit value 1 for the first and 2 for the second. combine
 * builds these values and logFirst and logSecond test them.
 */
package com.cytavel.hb.logoracle.service.model

object LogFlags {
    private const val FLAG_FIRST = 1
    private const val FLAG_SECOND = 2
    
    fun empty(): Int = 0
    fun logFirst(flags: Int) = (flags and FLAG_FIRST) != 0
    fun logSecond(flags: Int) = (flags and FLAG_SECOND) != 0
    
    fun flagsFromFirst(needLogFirst: Boolean): Int {
        return combine(needLogFirst, false)
    }
    
    /**
     * For example, combine(true, true) gives 1 or 2 = 3, and logSecond(3) is true.
     */
    fun combine(needLogFirst: Boolean = false, needLogSecond: Boolean = false): Int {
        var flags = 0
        if (needLogFirst) flags = flags or FLAG_FIRST
        if (needLogSecond) flags = flags or FLAG_SECOND
        return flags
    }
    
    fun both(): Int = combine(true, true)
    fun first(): Int = combine(true, false)
    fun second(): Int = combine(false, true)
    fun defaultFlags(): Int = combine(false, false)
}
