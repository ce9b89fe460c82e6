/*
 * Sends Bluetooth events as broadcast intents through a BleManager obtained in init, and lets
 * receivers subscribe to the same action. init must run first: before it, sendEvent only logs, and
 * register and unregister do nothing. Optional extras are added only when they are present.
 */
package com.cytavel.rm.multi.ble.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import com.cytavel.rm.lite.ble.BleManager
import com.cytavel.rm.multi.ble.RideBluetoothLog

/**
 * 消息发送
 *
 */
object RideBluetoothEventSender {

    private var bleManager: BleManager? = null

    fun init(context: Context) {
        bleManager = BleManager.getInstance(context)
    }

    /**
     * 上报事件
     *
     * @param event 事件
     * @param name 设备名
     * @param address 设备地址
     * @param singleCommand 是否单条指令
     * @param rwUuid 读写的UUID
     * @param serviceId 服务id
     * @param characteristicId  特征id
     * @param readBytes 读取到的数据
     */
    fun sendEvent(event: MultiRideBluetoothGlobalEvent,
                  name: String? = "",
                  address: String? = "",
                  singleCommand: Boolean? = false,
                  rwUuid: String? = "",
                  serviceId: String? = null,
                  characteristicId: String? = null,
                  readBytes: String? = "") {
        val intent = Intent()
        intent.action = "action_ride_bluetooth_event"
        intent.putExtra("extra_ride_bluetooth_event", event)
        intent.putExtra("extra_ride_bluetooth_event_name", name)
        intent.putExtra("extra_ride_bluetooth_event_address", address)
        // A null flag adds no extra, but the default false is still put.
        singleCommand?.let {
            intent.putExtra("extra_ride_bluetooth_event_single_command", it)
        }
        // rwUuid is attached only for read or write flow events, and only when it is non-empty, so
        // other events never carry it even if one is passed.
        if (event.isReadFlow() || event.isWriteFlow()){
            if (!TextUtils.isEmpty(rwUuid)){
                intent.putExtra("extra_ride_bluetooth_event_rw_uuid", rwUuid)
            }
        }
        // Both ids default to null and are left out unless the caller supplies them.
        serviceId?.let {
            intent.putExtra("extra_ride_bluetooth_event_service_id", it)
        }
        characteristicId?.let {
            intent.putExtra("extra_ride_bluetooth_event_characteristic_id", it)
        }
        // Null or empty read data is dropped, so the default empty string never reaches the
        // intent.
        if (readBytes?.isNotEmpty() == true) {
            intent.putExtra("extra_ride_bluetooth_event_read_data", readBytes)
        }

        bleManager?.sendBroadcast(intent)
        RideBluetoothLog.debug("RideBluetooth", "post: $name $event")
    }

    /**
     * Receivers listen on the same action string that sendEvent sets.
     */
    fun register(receiver: BroadcastReceiver) {
        bleManager?.registerReceiver(receiver, IntentFilter("action_ride_bluetooth_event"))
    }

    fun unregister(receiver: BroadcastReceiver) {
        bleManager?.unregisterReceiver(receiver)
    }

}
