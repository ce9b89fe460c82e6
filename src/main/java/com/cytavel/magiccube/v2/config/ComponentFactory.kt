/*
 * Host-supplied factory for the engine's handlers. CubeManager calls it with the app context or
 * the current Activity, and treats a null result as no handler.
 */
package com.cytavel.magiccube.v2.config

import android.app.Activity
import android.content.Context

interface ComponentFactory {
    fun createJsBridge(context: Context): NativeActionHandler
    fun createTracker(context: Context): EventTracker
    fun createNavigationHandler(context: Activity):NavigationHandler?
    fun createRequestHandler(context: Activity):RequestHandler?
    fun createMapRequestHandler(context: Activity):MapRequestHandler?
    fun createImageLoader(context: Context):ImageLoader?

}
