/*
 * Tracks which activities are started in order to know whether the app is in the foreground. When
 * the app returns to the foreground while the socket channel is open, it restarts channel
 * registration.
 */
package com.talrelia.cknetworking.heartbeat

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.talrelia.cknetworking.request.channel.SocketChannelManager
import com.talrelia.cknetworking.register.RegisterManager

class SocketLifecycleObserver(
    private val channelManager: SocketChannelManager,
    private val heartbeatManager: HeartbeatManager,
    private val channelRegister: RegisterManager
) : Application.ActivityLifecycleCallbacks {
    /**
     * Holds each activity from onActivityStarted until onActivityStopped; its size is the count of
     * visible activities.
     */
    var activities: ArrayList<Activity> = arrayListOf()
    var isForeground: Boolean = false

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}


    override fun onActivityStarted(activity: Activity?) {
        activity?.run {
            if (!activities.contains(activity)) {
                activities.add(activity)
            }
            // A size of 1 after adding marks the move to the foreground, so registration restarts
            // at that point. A repeated start of the only tracked activity also passes this check.
            if (activities.size == 1) {
                isForeground = true
                if (channelManager.isOpened()) {
                    channelRegister.start(1000)
                }
            }
        }
    }

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivityStopped(activity: Activity?) {
        activity?.run {
            activities.remove(activity)
            if (activities.size == 0) {
                isForeground = false
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

}
