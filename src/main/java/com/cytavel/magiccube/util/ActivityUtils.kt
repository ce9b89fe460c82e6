/*
 * findActivity unwraps ContextWrapper layers up to the first Activity. The finishing and alive
 * checks build on it, but they treat a missing activity differently.
 */
package com.cytavel.magiccube.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** Finds the activity behind a context and tells whether it can still show views and dialogs. */
object ActivityUtils {

    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }

    fun getActivity(context: Context?): Activity? = findActivity(context)

    /**
     * A null activity counts as finishing, so isActivityValid(null) is false.
     */
    fun isActivityFinishing(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed

    fun isActivityValid(activity: Activity?): Boolean = !isActivityFinishing(activity)

    fun isActivityAlive(context: Context?): Boolean {
        context ?: return false
        // A context with no activity behind it, such as the application context, counts as alive;
        // only a null context does not.
        val activity = findActivity(context) ?: return true
        return !isActivityFinishing(activity)
    }

    fun isAlive(context: Context?): Boolean = isActivityAlive(context)
}
