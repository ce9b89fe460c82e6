/*
 * Serves boolean tweaks for one module by passing each call to an AbTweaksImpl built from the same
 * context, module code and preference reader.
 */
package com.cytavel.configcenterclient.abtest

import android.content.Context
import com.cytavel.configcenterclient.PreferenceReader
import com.cytavel.configcenterclient.TweakFactory

internal class AbTweakProvider(context: Context,moduleCode: String,accessor: PreferenceReader) :
    TweakFactory {

    private val delegate = AbTweaksImpl(context,moduleCode,accessor)

    override fun getBooleanTweak(keyCode: String, fallback: Boolean): Tweak<Boolean> {
        return delegate.getBooleanTweak(keyCode, fallback)
    }


}
