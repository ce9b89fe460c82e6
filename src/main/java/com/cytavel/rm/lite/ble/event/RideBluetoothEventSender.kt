/*
 * Broadcasts LiteRideBluetoothGlobalEvent values as intents with action
 * action_ride_bluetooth_event and lets receivers subscribe to them, all through the BleManager
 * obtained in init. init must run first, because until then bleManager is null and post, register
 * and unregister do nothing except post's debug log. Optional details travel as extras, and each
 * is added only under the conditions checked in post.
 */
package com.cytavel.rm.lite.ble.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.cytavel.rm.lite.ble.BleLog
import com.cytavel.rm.lite.ble.BleManager

/**
 * 蓝牙广播
 */
object RideBluetoothEventSender {

    private var bleManager: BleManager? = null

    fun init(context: Context) {
        bleManager = BleManager.getInstance(context)
    }

    fun post(
        event: LiteRideBluetoothGlobalEvent,
        name: String? = "",
        address: String? = "",
        singleCommand: Boolean? = false,
        rwUuid: String? = "",
        serviceId: String? = null,
        characteristicId: String? = null,
        readData: String? = ""
    ) {
        val intent = Intent()
        intent.action = "action_ride_bluetooth_event"
        intent.putExtra("extra_ride_bluetooth_event", event)
        intent.putExtra("extra_ride_bluetooth_event_name", name)
        intent.putExtra("extra_ride_bluetooth_event_address", address)
        // singleCommand defaults to false, so this extra is present unless a caller passes null
        // explicitly.
        singleCommand?.let {
            intent.putExtra("extra_ride_bluetooth_event_single_command", it)
        }
        // A UUID passed with any non-read, non-write event, such as CHARACTERISTIC_CHANGED, is
        // dropped.
        if (event.isReadFlow() || event.isWriteFlow()) {
            if (!TextUtils.isEmpty(rwUuid)) {
                intent.putExtra("extra_ride_bluetooth_event_rw_uuid", rwUuid)
            }
        }
        serviceId?.let {
            intent.putExtra("extra_ride_bluetooth_event_service_id", serviceId)
        }
        characteristicId?.let {
            intent.putExtra("extra_ride_bluetooth_event_characteristic_id", characteristicId)
        }
        // An empty string, the default, adds nothing, so receivers see no read data extra rather
        // than an empty one.
        readData?.let {
            if (it.isNotEmpty()) {
                intent.putExtra("extra_ride_bluetooth_event_read_data", readData)
            }
        }
        // When init has not run, the broadcast is skipped silently while the log line below still
        // records the post.
        bleManager?.sendBroadcast(intent)
        BleLog.logDebug("LiteRideBluetooth", "post: $name $event")
    }


    fun register(receiver: BroadcastReceiver) {
        bleManager?.registerReceiver(receiver, IntentFilter("action_ride_bluetooth_event"))
    }

    fun unregister(receiver: BroadcastReceiver) {
        bleManager?.unregisterReceiver(receiver)
    }

}
