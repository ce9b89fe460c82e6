/*
 * Maps each layout engine to a view engine; Yoga gets a new YogaViewEngine on every call.
 */
package com.cytavel.magiccube.parser.engine

import android.content.Context

/** The view engine for a layout engine. */
object ViewEngineFactory {
    fun create(context: Context, engine: Engine): ViewEngine = when (engine) {
        Engine.YOGA -> YogaViewEngine()
    }
}
