/*
 * Every ActivityLifecycleCallbacks method has an empty body here, so a registered instance reacts
 * to nothing until a subclass overrides some methods; the class is open for that reason.
 */
package com.cytavel.hb.logoracle.gather.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity callbacks that do nothing, so a gatherer overrides only the ones it needs.
 */
internal open class NoOpActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
