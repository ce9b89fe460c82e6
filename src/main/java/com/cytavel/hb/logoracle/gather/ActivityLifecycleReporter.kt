/*
 * Reports activity creation and destruction as page-view events, once initialization finds the
 * gathering flag set and registers this object with the application. The system then drives every
 * lifecycle callback into reportLifecycleEvent, which resolves a page name, picks an event for the
 * stage and forwards it to the stored callback.
 */
package com.cytavel.hb.logoracle.gather

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.cytavel.hb.logoracle.service.EventFactory
import com.cytavel.hb.logoracle.service.HBLogOracleStrategy
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.LogOracleInitializer
import com.cytavel.hb.logoracle.service.PageIdParser
import com.cytavel.hb.logoracle.service.ResultCallback
import com.cytavel.hb.logoracle.service.activitykey.DefaultActivityKeyResolver
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags

class ActivityLifecycleReporter : Application.ActivityLifecycleCallbacks, LogOracleInitializer {

    /**
     * Stays null until initialize sees the flag, so nothing is ever forwarded before registration.
     */
    private var eventCall: ResultCallback? = null
    /**
     * Empty flags, passed as the first argument to every page-view event built here.
     */
    private val appId = LogFlags.empty()
    private var pageNameProvider: PageIdParser? = null

    override fun initialize(
        config: LogOracleConfig,
        eventCall: ResultCallback
    ) {
        val flags = config.flags
        // bit 8 enables automatic activity lifecycle gathering
        if (HBLogOracleStrategy.hasFlag(flags, 8)) {
            config.app.registerActivityLifecycleCallbacks(this)
            this.eventCall = eventCall
            // A page-id parser from the config wins, and the default activity-key resolver is used
            // only when none is supplied.
            pageNameProvider = config.pageIdParse ?: DefaultActivityKeyResolver()
        }
    }

    private fun reportLifecycleEvent(activity: Activity, event: Lifecycle.Event) {
        // Falls back to an empty page name when no parser is set.
        val pageName = pageNameProvider?.parsePageId(activity) ?: ""
        val logEvent: LogEvent? = when (event) {
            // Creation is reported as a page-view event and destruction as a page-view-out
            // event, both tagged "app_auto".
            Lifecycle.Event.ON_CREATE -> EventFactory.pageView(appId, "app_auto", pageName)
            Lifecycle.Event.ON_DESTROY -> EventFactory.pageViewOut(appId, "app_auto", pageName)
            else -> null
        }
        // The event's own sourceFrom value is passed alongside it to the callback.
        logEvent?.let{ eventCall?.onResult(it.sourceFrom, it)}
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_CREATE)
    }

    /**
     * Start, resume, pause and stop reach the else branch, give null and send nothing.
     */
    override fun onActivityStarted(activity: Activity) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_START)
    }

    override fun onActivityResumed(activity: Activity) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_RESUME)
    }

    override fun onActivityPaused(activity: Activity) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityStopped(activity: Activity) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_STOP)
    }

    /**
     * Saving instance state is not reported.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        reportLifecycleEvent(activity, Lifecycle.Event.ON_DESTROY)
    }
}
