/*
 * Relays system Bluetooth adapter state broadcasts to listeners on the main thread. Constructing
 * it registers the receiver with the application. Each broadcast is posted to a main-looper
 * handler, which converts the raw state and calls each listener while holding the shared lock.
 */
package com.cytavel.rm.multi.ble

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

class MultiRideBluetoothStateReceiver(application: Application) : BroadcastReceiver() {

    private val listeners = arrayListOf<(MultiRideBluetoothState) -> Unit>()

    private val handler = Handler(Looper.getMainLooper())

    private val lock: Any = Any()

    init {
        application.registerReceiver(
            this,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent causes no dispatch. A missing extra becomes -1, which fromValue maps to
        // STATE_OFFMulti.
        val state = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) ?: return
        handler.post {
            notifyListeners(this, state)
        }
    }

    private fun notifyListeners(receiver: MultiRideBluetoothStateReceiver, state: Int) {
        synchronized(receiver.lock) {
            // Iterating over a copy lets a listener add or remove listeners during dispatch
            // without breaking the loop. The lock is reentrant on this thread.
            receiver.listeners.toList().forEach {
                try {
                    it.invoke(MultiRideBluetoothState.fromValue(state))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun addListener(listener: (MultiRideBluetoothState) -> Unit) {
        synchronized(lock) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: (MultiRideBluetoothState) -> Unit) {
        synchronized(lock) {
            RideBluetoothLog.debug("RideBluetooth", "removeListener: ")
            listeners.remove(listener)
        }
    }
}
