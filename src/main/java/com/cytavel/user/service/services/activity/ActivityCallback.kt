/*
 * Callback contract notified with an Activity whenever it resumes or pauses.
 */
package com.cytavel.user.service.services.activity

import android.app.Activity

interface ActivityCallback {
    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)
}
