/*
 * Runs the given action when the observed lifecycle reaches ON_DESTROY, so callers can tie cleanup
 * to an owner's lifecycle.
 */
package com.cytavel.rm.lite.ble

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class LiteSimpleLifecycleObserver(private val onDestroyAction: () -> Unit) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        onDestroyAction()
    }
}
