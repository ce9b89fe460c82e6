/*
 * Looks up typed tweaks by key, with a default for each; the incremental variant takes a module
 * code, an incremental key code and a boolean fallback.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.Tweak
import org.json.JSONException

public interface AbTestRegistry {
    @Throws(JSONException::class)
    fun getStringTweak(key: String, defaultValue: String): Tweak<String>
    fun getIncrementalTweak(keyCode: String, moduleCode: String, incrementalKeyCode: String, fallback: Boolean): Tweak<Boolean>
    fun getBooleanTweak(key: String, defaultValue: Boolean): Tweak<Boolean>
}
