/*
 * Holds BluetoothDevice objects weakly under a name, each stamped with its put time and capped at
 * maxSize by dropping the oldest insertion. Reads and writes of the map happen under one lock. Age
 * eviction runs from the calling thread's Looper idle callback: registerIdleHandler attaches it,
 * queueIdle waits at least ageLimitMillis between runs, and evictExpired walks entries oldest
 * first, dropping collected ones and stopping at the first live entry still within the age limit.
 */
package com.cytavel.rm.lite.ble.cache

import android.bluetooth.BluetoothDevice
import android.os.Looper
import android.os.MessageQueue

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class WeakDeviceCache(
    private val maxSize: Int = 60,
    private val ageLimitMillis: Long = 3 * 60 * 1000L // 3分钟
) : MessageQueue.IdleHandler {

    private val lock = Any()
    private val entries =
        LinkedHashMap<String, Pair<Long, WeakReference<BluetoothDevice>>>()
    /**
     * -1 means no idle pass has run yet.
     */
    private var lastEvictionTime: Long = -1L
    /**
     * Lets unregisterIdleHandler remove the handler only once per registration.
     */
    private val idleRegistered = AtomicBoolean(false)

    // ============ Put ============
    fun put(name: String, device: BluetoothDevice) {
        synchronized(lock) {
            // Checked before inserting, so replacing an existing name at full size still drops the
            // oldest entry; with maxSize 60 a 61st put removes the first key.
            if (entries.size >= maxSize) {
                val oldestKey = entries.keys.first()
                entries.remove(oldestKey)?.second?.clear()
            }
            // A replaced name gets a new time but keeps its old position in the map.
            entries[name] = System.currentTimeMillis() to WeakReference(device)
        }
    }

    // ============ Remove ============
    fun remove(name: String) {
        synchronized(lock) { entries.remove(name)?.second?.clear() }
    }

    // ============ Clear ============
    fun clear() {
        synchronized(lock) { entries.clear() }
    }

    // ============ Get ============
    fun get(name: String): BluetoothDevice? {
        synchronized(lock) {
            entries[name]?.let { (_, weakRef) ->
                val device = weakRef.get()
                // A collected device removes its stale entry during the read.
                if (device == null) {
                    weakRef.clear()
                    entries.remove(name)
                    return null
                }
                return device
            }
        }
        return null
    }

    fun getDevices(): ArrayList<BluetoothDevice> {
        // Iterates under the lock, so a concurrent put or eviction waits until it finishes.
        synchronized(lock) {
            val keys = entries.iterator()

            val devices = ArrayList<BluetoothDevice>()
            while (keys.hasNext()) {
                val entry = keys.next()
                // 已被回收的设备跳过
                val bluetoothDevice = entry.value.second.get() ?: continue
                devices.add(bluetoothDevice)
            }
            return devices
        }


    }

    // ============ Idle Handler ============
    fun registerIdleHandler() {
        try {
            // With nothing cached no handler is attached, and eviction starts only on a later
            // call.
            if (entries.isEmpty()) return // 空 map 不注册
            val queue = Looper.myQueue()
            queue.addIdleHandler(this)
            idleRegistered.compareAndSet(false, true)
        } catch (e: Exception) {
        }
    }

    fun unregisterIdleHandler() {
        try {
            if (idleRegistered.compareAndSet(true, false)) {
                // Removal acts on the calling thread's queue, which matches the registered one
                // only on the same thread.
                Looper.myQueue().removeIdleHandler(this)
            }
        } catch (e: Exception) {
        }
    }

    private fun evictExpired() {
        synchronized(lock) {
            try {
                val now = System.currentTimeMillis()
                val iterator = entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val time = entry.value.first
                    val weak = entry.value.second
                    // 如果弱引用已被回收，直接删除
                    if (weak.get() == null) {
                        iterator.remove()
                        continue
                    }
                    // 时间未过期则停止
                    if (now - time < ageLimitMillis) break
                    // 过期则清理
                    weak.clear()
                    iterator.remove()
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun queueIdle(): Boolean {
        // The first idle pass only records the time; returning true keeps the handler attached.
        if (lastEvictionTime <= 0L) {
            lastEvictionTime = System.currentTimeMillis()
            return true
        }
        val now = System.currentTimeMillis()
        // With the 180000 ms default, idles before that gap return true; once it passes, eviction
        // runs and false makes the queue drop the handler, while idleRegistered is not reset here.
        return if (now - lastEvictionTime >= ageLimitMillis) {
            evictExpired()
            lastEvictionTime = System.currentTimeMillis()
            false
        } else true
    }
}
