/*
 * Declares a factory for named Boolean Tweak values with a default.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.Tweak

interface TweakFactory {
    fun getBooleanTweak(name: String, defaultValue: Boolean): Tweak<Boolean>
}
