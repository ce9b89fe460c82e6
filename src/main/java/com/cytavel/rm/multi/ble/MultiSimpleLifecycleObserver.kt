/*
 * Runs the supplied callback when the lifecycle it observes emits ON_DESTROY, and reacts to no
 * other event.
 */
package com.cytavel.rm.multi.ble

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class MultiSimpleLifecycleObserver(private val onDestroyAction: () -> Unit) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        onDestroyAction.invoke()
    }
}
