/*
 * Passes process-wide foreground and background changes, from ProcessLifecycleOwner ON_START and
 * ON_STOP, to registered listeners. Adding a listener attaches this object as an observer on the
 * main thread, and removing the last one detaches it. The attatched flag, switched by
 * compare-and-set, stops attach or detach from being scheduled twice in a row. The listener set is
 * only touched while synchronized on itself.
 */
package com.cytavel.magiccube.parser

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.log.debug
import java.util.concurrent.atomic.AtomicBoolean

object WKLifecycleProcessor : LifecycleObserver {
    /**
     * Created on first use. Every read and write happens inside synchronized(listeners).
     */
    private val listeners: HashSet<LifecycleListener> by lazy { HashSet() }
    private val attatched = AtomicBoolean(false)
    // set while the observer is being attached; lifecycle callbacks are skipped meanwhile
    private var isForeground = false

    private fun attachToProcess() {
        // Only the first call after a detach proceeds. The registration itself is posted to the
        // main thread.
        if (attatched.compareAndSet(false, true)) {
            CommonUtils.runOnMainThread {
                isForeground = true
                runSafely {
                    // addObserver replays events up to the current state, such as ON_START when
                    // the app is already started. With isForeground set, that replay is not passed
                    // on to listeners.
                    ProcessLifecycleOwner.get().lifecycle.addObserver(this)
                }
                isForeground = false
            }
        }
    }

    private fun detachFromProcess() {
        // Runs only while attached. It clears isForeground before removing the observer.
        if (attatched.compareAndSet(true, false)) {
            CommonUtils.runOnMainThread {
                isForeground = false
                runSafely {
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() = runSafely {
        if (isForeground) return@runSafely
        debug("onEnterForeground")
        // The snapshot is taken under the lock and the callbacks run outside it, so a listener may
        // add or remove listeners without changing the list being walked.
        val lCopy = synchronized(listeners) { listeners.toList() }
        lCopy.forEach {
            it.onForeground()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() = runSafely {
        if (isForeground) return@runSafely
        debug("onEnterBackground")
        // Same snapshot approach as onEnterForeground.
        val lCopy = synchronized(listeners) { listeners.toList() }
        lCopy.forEach {
            it.onBackground()
        }
    }

    fun addListener(callback: LifecycleListener) = runSafely {
        val shouldLoad = synchronized(listeners) {
            // The set keeps one entry per equal listener, so a repeated add leaves the count
            // unchanged.
            listeners.add(callback)
            debug("register 当前 LifecycleProcessor 监控数量: ${listeners.size}")
            listeners.isNotEmpty()
        }
        if (shouldLoad) {
            attachToProcess()
        }
    }

    fun removeListener(callback: LifecycleListener) = runSafely {
        val shouldUnload = synchronized(listeners) {
            listeners.remove(callback)
            debug("unregister 当前 LifecycleProcessor 监控数量: ${listeners.size}")
            listeners.isNotEmpty()
        }
        // Detaches only when the set is empty after removal. Removing an unknown listener from a
        // non-empty set changes nothing.
        if (!shouldUnload) {
            detachFromProcess()
        }
    }

    interface LifecycleListener {
        fun onForeground()
        fun onBackground()
    }
}
