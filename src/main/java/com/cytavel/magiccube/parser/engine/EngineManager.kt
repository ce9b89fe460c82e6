/*
 * Holds no state; every init call goes straight to SoLoader.init with the given Context.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context
import com.facebook.soloader.SoLoader

/** Prepares the layout engine once per process: Yoga's native library is loaded through SoLoader. */
object EngineManager {
    fun init(context: Context) {
        SoLoader.init(context, false)
    }
}
