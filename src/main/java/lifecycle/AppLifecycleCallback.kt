/*
 * Maps the observed owner's start and stop events onto two abstract hooks, so a subclass only says
 * what to do on entering the foreground or the background. Nothing is dispatched until an instance
 * is added as an observer to a lifecycle.
 */
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Process lifecycle observer (for ProcessLifecycleOwner): the app came to the foreground (started)
 * or went to the background (stopped).
 */
abstract class AppLifecycleCallback : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        onEnterForeground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        onEnterBackground()
    }

    abstract fun onEnterForeground()

    abstract fun onEnterBackground()
}
