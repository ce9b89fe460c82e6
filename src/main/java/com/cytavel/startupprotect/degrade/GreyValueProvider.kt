/*
 * Resolves a string, number or boolean for a StartupGreyMessage, given a default; each method may
 * return null.
 */
package com.cytavel.startupprotect.degrade

interface GreyValueProvider {
    fun resolveString(message: StartupGreyMessage, defaultValue: String): String?
    fun resolveNumber(message: StartupGreyMessage, defaultValue: Number): Number?
    fun resolveBoolean(message: StartupGreyMessage, defaultValue: Boolean): Boolean?
}
