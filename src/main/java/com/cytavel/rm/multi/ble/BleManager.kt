package com.cytavel.rm.multi.ble

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * In-process broadcast channel for the multi-vehicle ride Bluetooth events: one per application, the events never
 * leave the app.
 */
class BleManager private constructor(context: Context) {

    private val broadcastManager = LocalBroadcastManager.getInstance(context.applicationContext)

    fun sendBroadcast(intent: Intent): Boolean = broadcastManager.sendBroadcast(intent)

    fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        broadcastManager.registerReceiver(receiver, filter)
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        broadcastManager.unregisterReceiver(receiver)
    }

    companion object {
        @Volatile
        private var instance: BleManager? = null

        @JvmStatic
        fun getInstance(context: Context): BleManager =
            instance ?: synchronized(this) { instance ?: BleManager(context).also { instance = it } }
    }
}
