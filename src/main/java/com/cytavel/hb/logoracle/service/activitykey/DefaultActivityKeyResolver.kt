/*
 * Builds a page id by joining the activity's class name and its hashCode with a double underscore.
 */
package com.cytavel.hb.logoracle.service.activitykey

import android.app.Activity
import com.cytavel.hb.logoracle.service.PageIdParser

internal class DefaultActivityKeyResolver : PageIdParser {
    override fun parsePageId(activity: Activity): String {
        return "${activity.javaClass.name}__${activity.hashCode()}"
    }
}
