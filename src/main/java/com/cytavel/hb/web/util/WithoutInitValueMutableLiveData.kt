/*
 * Makes LiveData observers that register after a value exists skip the replayed current value and
 * receive only later updates. hasValue is captured for each observer at registration time, and
 * each observer is wrapped in SkipInitialObserver, which drops its first delivery when that flag
 * was set. Observers registered before any value see every update.
 */
package com.cytavel.hb.web.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class WithoutInitValueMutableLiveData<T : Any> : MutableLiveData<T>() {
    private var hasValue = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, SkipInitialObserver(observer, hasValue))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(SkipInitialObserver(observer, hasValue))
    }

    override fun setValue(value: T?) {
        super.setValue(value)
        // Set after the super call, so only observers registered from now on skip the replay.
        hasValue = true
    }

    override fun postValue(value: T?) {
        super.postValue(value)
        // Marked at once, before the posted value reaches the main thread, so an observer added in
        // between skips its first delivery.
        hasValue = true
    }

    override fun removeObserver(observer: Observer<in T>) {
        //移除 observe 监听器
        super.removeObserver(observer)
    }

    private class SkipInitialObserver<V : Any>(
        private val observer: Observer<in V>,
        private val skipInitialValue: Boolean
    ) : Observer<V> {
        private var hasReceived = false

        override fun onChanged(it: V) {
            // Drops only the first onChanged when a value existed at registration, and hasReceived
            // flips after any delivery, so later values always pass through.
            if (skipInitialValue && !hasReceived) {

            } else {
                observer.onChanged(it)
            }
            hasReceived = true
        }

        /**
         * Equality with the raw observer, plus a hashCode taken from it, lets a lookup or
         * removeObserver call made with the original observer match its wrapper.
         */
        override fun equals(other: Any?): Boolean =
            other === this || observer == other ||
                (other is SkipInitialObserver<*> && other.observer == observer)

        override fun hashCode(): Int = observer.hashCode()
    }
}
