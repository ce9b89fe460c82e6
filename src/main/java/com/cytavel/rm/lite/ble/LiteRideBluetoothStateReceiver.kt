/*
 * Receives adapter state broadcasts, registering itself on the application during construction,
 * and passes each decoded state to the registered callbacks on the main thread. The callback list
 * is guarded by one lock, shared by delivery, adding and removal.
 */
package com.cytavel.rm.lite.ble

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

@SuppressLint("MissingPermission")
class LiteRideBluetoothStateReceiver constructor(application: Application) : BroadcastReceiver() {
    private val listeners = ArrayList<(LiteRideBluetoothState) -> Unit>()
    private val handler = Handler(Looper.getMainLooper())
    private val lock = Any()

    init {
        application.registerReceiver(this, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent returns early, and a missing extra yields -1, which becomes STATE_OFFLite.
        val state =
            intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) ?: return

        handler.post {
            synchronized(lock) {
                // Iterating a copy lets a callback remove itself safely, and one callback that
                // throws is logged without stopping the rest.
                listeners.toList().forEach {
                    try{
                        it.invoke(LiteRideBluetoothState.fromValue(state))
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                }
            }

        }
    }

    fun addListener(listener: (LiteRideBluetoothState) -> Unit) {
        synchronized(lock) { listeners.add(listener) }
    }

    fun removeListener(listener: (LiteRideBluetoothState) -> Unit) {
        synchronized(lock) {
            BleLog.logDebug("LiteRideBluetooth","removeListener: ")
            // Removal depends on lambda equality, so pass the same function instance given to
            // addListener.
            listeners.remove(listener)
        }
    }
}
