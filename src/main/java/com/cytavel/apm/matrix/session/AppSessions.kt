/*
 * Watches activity lifecycle callbacks to time app startups and report them as startup metrics.
 * The first activity create or start after a delayed init triggers one cold launch report when the
 * next activity starts. A warm launch is reported when the app returns to the foreground after
 * staying in the background for at least sessionDurationTime seconds. The create, start and resume
 * counters share the timestamps with uploadLaunchInfo, which builds the model on an executor
 * thread. register must run before activities appear, or their callbacks are missed.
 */
package com.cytavel.apm.matrix.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.cytavel.executor.ExecutorHolder
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.apm.matrix.bean.LaunchInfo
import com.cytavel.apm.matrix.config.APMConfig
import com.cytavel.apm.matrix.record.APMEventRecorder
import com.cytavel.apm.proto.Model
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.publicbundle.util.DeviceUtils

object AppSessions: Application.ActivityLifecycleCallbacks {
    private const val TAG = "HuskyAPM"
    /**
     * The default number of seconds in the background before a return counts as a warm start.
     */
    private const val SESSION_TIME = 10

    /**
     * This is set when the object is first accessed, so it marks that moment and not process
     * start.
     */
    var applicationBeginTime = System.currentTimeMillis()

    /**
     * Unless it is reassigned, startupAppCreate reads 100 ms.
     */
    var applicationEndTime: Long = applicationBeginTime + 100

    var firstActivityCreateMillis: Long = 0

    var firstActivityEndMillis: Long = 0

    var isDelayInit = false

    private var curSessionStartTime: Long = 0
    private var preSessionStopTime: Long = 0
    private var warmStartPending = false
    private var sessionDurationTime = SESSION_TIME
    private var activityCreateCount = 0
    private var activityResumeCount = 0
    private var activityStartCount = 0

    var forceUploadStartUp = false

    /**
     * Null or blank input gives 10. Text that isn't a number keeps the previous value. Results
     * below 1 become 10. For example, "5" gives 5, "0" gives 10 and "abc" first gives 10.
     */
    private fun setSessionDurationTime(durationTime: String?) {
        if (durationTime == null || durationTime.isEmpty()) {
            sessionDurationTime = SESSION_TIME
            return
        }
        try {
            sessionDurationTime = durationTime.toInt()
        } catch (e: Exception) {
            AppLogger.log(e.message)
        }
        if (sessionDurationTime < 1) {
            sessionDurationTime = SESSION_TIME
        }
    }

    fun register(application: Application, config: APMConfig) {
        setSessionDurationTime(config.sessionDurationTime)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun unRegister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(this)
    }

    /**
     * The next created activity will run initInner once privacy consent is agreed.
     */
    fun doDelayInit() {
        isDelayInit = true
    }

    /**
     * With no resume yet recorded, the first page end falls back to the create time, so that span
     * reads as zero. A warm start (warmEndMillis above zero) runs from the session's first start
     * to warmEndMillis, with no application create.
     */
    private fun uploadLaunchInfo(warmEndMillis: Long = 0) {
        if (firstActivityEndMillis == 0L) {
            firstActivityEndMillis = firstActivityCreateMillis
        }
        val isWarm = warmEndMillis > 0
        val launchInfo =
            LaunchInfo().apply {
                applicationBeginMillis = if (isWarm) curSessionStartTime else applicationBeginTime
                applicationEndMillis = if (isWarm) curSessionStartTime else applicationEndTime
                firstActivityCreateMillis = this@AppSessions.firstActivityCreateMillis
                firstActivityEndMillis = if (isWarm) warmEndMillis else this@AppSessions.firstActivityEndMillis
                launchEndMillis = if (isWarm) warmEndMillis else this@AppSessions.firstActivityEndMillis
            }
        // launchInfo is built before this task runs, so later timestamp changes don't affect it.
        ExecutorHolder.getExecutor().execute {
            val startUpModel = Model.StartupModel.newBuilder()
            var value = launchInfo.applicationBeginMillis
            // For example, a begin of 1000 and an end of 1800 record a startupTotal of 800.
            startUpModel.putTimeMetric(
                "startupTotal",
                (launchInfo.launchEndMillis - value).toFloat()
            )
            // A first-page end that is zero or below records 0. A positive one is clamped so it
            // never goes negative.
            if (launchInfo.firstActivityEndMillis != null) {
                if (launchInfo.firstActivityEndMillis > 0) {
                    startUpModel.putTimeMetric(
                        "startupFirstPage",
                        Math.max(0, launchInfo.firstActivityEndMillis - value).toFloat()
                    )
                } else {
                    startUpModel.putTimeMetric("startupFirstPage", 0.0F)
                }
            } else {
                startUpModel.putTimeMetric("startupFirstPage", 0.0F)
            }

            value = launchInfo.applicationBeginMillis
            startUpModel.putTimeMetric(
                "startupAppCreate",
                (launchInfo.applicationEndMillis - value).toFloat()
            )
            startUpModel.putTimeMetric("isWarmStartup", if (isWarm) 1.0F else 0.0F)
            // When APM is unavailable, the built model is dropped without being saved.
            if (HuskyAPM.isApmAvailable()) {
                APMEventRecorder.getInstance().saveManualLaunchInfo(startUpModel)
                AppLogger.logWithTag(TAG, "uploadLaunchInfo = $launchInfo")
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // This count never decreases, so only the very first activity sets the create time.
        activityCreateCount++
        if (activityCreateCount == 1) {
            firstActivityCreateMillis = System.currentTimeMillis()
            forceUploadStartUp = true
        }
        AppLogger.logWithTag(TAG, "onActivityCreated = $activity")
        // Delayed init runs once, and only after consent. It then forces a cold launch report at
        // the next start.
        if (isDelayInit && DeviceUtils.isPrivacyAgreed(activity.application)) {
            isDelayInit = false
            HuskyAPM.initInner(activity.application)
            forceUploadStartUp = true
        }
    }

    /**
     * The force branch takes priority. When it runs, curSessionStartTime is not updated for that
     * start.
     */
    override fun onActivityStarted(activity: Activity) {
        activityStartCount++
        if (forceUploadStartUp) {
            forceUploadStartUp = false
            uploadLaunchInfo()
        } else if (activityStartCount == 1) {
            curSessionStartTime = System.currentTimeMillis()
            // Example: with the default 10 s, a return 12000 ms after the last stop uploads a warm
            // start at the next resume; 8000 ms does not. No upload happens before the first full stop.
            if (curSessionStartTime - preSessionStopTime >= sessionDurationTime * 1000L && preSessionStopTime > 0) {
                warmStartPending = true
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // This count never decreases, so only the first resume ever sets firstActivityEndMillis.
        activityResumeCount++
        if (activityResumeCount == 1) {
            firstActivityEndMillis = System.currentTimeMillis()
        }
        // A warm launch ends at this resume and is measured from curSessionStartTime.
        if (warmStartPending) {
            warmStartPending = false
            uploadLaunchInfo(System.currentTimeMillis())
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        // A count of zero means every started activity has stopped and the app is in the
        // background.
        activityStartCount--
        if (activityStartCount == 0) {
            preSessionStopTime = System.currentTimeMillis()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
