/*
 * Wraps a Boolean callback so only its first call is passed on, posted to the main handler; the
 * atomic compare-and-set drops every later call, even from other threads.
 */
package com.cytavel.hb.web.offline.pkg

import com.cytavel.hb.web.WebRuntime
import java.util.concurrent.atomic.AtomicBoolean

class OnceBooleanCallback(private val nextCall: (Boolean) -> Unit) : (Boolean) -> Unit {
    
    private val invoked = AtomicBoolean(false)
    
    override fun invoke(result: Boolean) {
        if (invoked.compareAndSet(false, true)) {
            WebRuntime.mainHandler.post {
                nextCall(result)
            }
        }
    }
}
