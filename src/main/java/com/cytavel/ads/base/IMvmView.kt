/*
 * Lifecycle-observing view contract whose default owner lookup works only when the implementer is
 * a View whose context is a LifecycleOwner; otherwise the cast throws.
 */
package com.cytavel.ads.base

import android.view.View
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

interface IMvmView : LifecycleObserver {
    fun getLifecycleOwner(): LifecycleOwner {
        return (this as View).context as LifecycleOwner
    }
}
