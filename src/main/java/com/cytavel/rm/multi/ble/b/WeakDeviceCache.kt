/*
 * Holds weak references to BluetoothDevice objects keyed by name, each stamped with its insertion
 * time. It drops entries by count on insert, when their device has been garbage-collected, and by
 * age. put, remove, get, getDevices and evictExpired share one lock. Age eviction runs from an
 * idle handler that scheduleIdleCleanup adds to the calling thread's message queue. It needs idle
 * passes at least ageLimitMillis apart before it evicts anything.
 */
package com.cytavel.rm.multi.ble.b

import android.bluetooth.BluetoothDevice
import android.os.Looper
import android.os.MessageQueue
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Defaults are 60 entries and 180000 ms (three minutes).
 */
class WeakDeviceCache(
    private val maxSize: Int = 60,
    private val ageLimitMillis: Long = 3 * 60 * 1000L
) : MessageQueue.IdleHandler {

    private val cache = LinkedHashMap<String, Pair<Long, WeakReference<BluetoothDevice>>>()
    /**
     * Non-positive means no idle pass has been recorded yet.
     */
    private var lastIdleCheck = -1L
    private val lock = Object()

    private val scheduled = AtomicBoolean(false)

    fun put(localName: String, device: BluetoothDevice) {
        synchronized(lock) {
            // At capacity the oldest inserted entry is dropped before adding, even when the name
            // being put is already present. Overwriting a name refreshes its timestamp but not its
            // position.
            if (cache.size >= maxSize) {
                val firstKey = cache.keys.first()
                cache.remove(firstKey)?.second?.clear()
            }
            cache[localName] = Pair(System.currentTimeMillis(), WeakReference(device))
        }
    }

    fun remove(localName: String) {
        synchronized(lock) {
            val rm = cache.remove(localName)
            rm?.second?.clear()
        }
    }

    fun clear() {
        synchronized(lock) {
            cache.clear()
        }
    }

    fun get(localName: String): BluetoothDevice? {
        synchronized(lock) {
            val pair = cache[localName]
            pair?.let {
                val device = it.second.get()
                // A collected device is removed on read, so later lookups skip straight to null.
                if (device == null) {
                    it.second.clear()
                    cache.remove(localName)
                    return null
                }
                return device
            }
        }
        return null
    }

    /**
     * Iterates under the lock, so concurrent put or remove from another thread waits.
     */
    fun getDevices(): ArrayList<BluetoothDevice> {
        val list: ArrayList<BluetoothDevice> = ArrayList()
        synchronized(lock) {
            val iterator = cache.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<*, *>
                val device = (entry.value as Pair<*, WeakReference<BluetoothDevice>>).second.get()
                // 已被回收的设备跳过
                if (device != null) {
                    list.add(device)
                }
            }
        }
        return list
    }

    fun scheduleIdleCleanup() {
        try {
            // The emptiness check is not taken under the lock. An empty cache registers no
            // handler, and any exception here is swallowed.
            if (cache.isEmpty()) {
                return
            }

            Looper.myQueue().addIdleHandler(this)
            scheduled.compareAndSet(false, true)
        } catch (e: Exception) {

        }

    }

    fun cancelIdleCleanup() {
        try {
            // The handler is removed only if the flag was set. This must run on the same thread
            // that scheduled it, since myQueue() is per thread.
            if (scheduled.compareAndSet(true, false)) {
                Looper.myQueue().removeIdleHandler(this)
            }
        } catch (e: Exception) {

        }

    }

    private fun evictExpired() {
        synchronized(lock) {
            try {
                val now = System.currentTimeMillis()
                val iterator = cache.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val createdTime = entry.value.first
                    // Collected entries are removed whatever their age.
                    if (entry.value.second.get() == null) {
                        iterator.remove()
                        continue
                    }
                    val age = now - createdTime
                    if (age >= ageLimitMillis) {
                        entry.value.second.clear()
                        iterator.remove()
                    } else {
                        // The scan stops at the first live entry younger than the limit. For
                        // example, with a 180000 ms limit, an entry aged 200000 ms is removed and
                        // one aged 90000 ms ends the loop.
                        break
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    override fun queueIdle(): Boolean {
        // The first idle pass only records the time and keeps the handler registered by returning
        // true.
        if (lastIdleCheck <= 0L) {
            lastIdleCheck = System.currentTimeMillis()
            return true
        }
        val nowTime = System.currentTimeMillis()
        // For example, idle at 0 records the time, idle at 100000 keeps waiting, and idle at
        // 180000 evicts. Returning false then removes the handler, so another scheduleIdleCleanup
        // call is needed for a further run.
        if (nowTime - lastIdleCheck >= ageLimitMillis) {
            evictExpired()
            lastIdleCheck = System.currentTimeMillis()
            return false
        } else {
            return true
        }
    }
}
