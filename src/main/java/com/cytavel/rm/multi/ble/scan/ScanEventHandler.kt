/*
 * Base for receivers of scan lifecycle callbacks. Attach and detach are optional hooks, while
 * find, stop and general events must be implemented. hasName lets a subclass skip results without
 * a device name.
 */
package com.cytavel.rm.multi.ble.scan

import android.bluetooth.le.ScanResult
import android.text.TextUtils
import androidx.annotation.CallSuper
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.util.BleFeatureGate

abstract class ScanEventHandler {
    open fun onAttach() {

    }

    /**
     * Subclasses that override onDetach must call super.
     */
    @CallSuper
    open fun onDetach() {

    }

    abstract fun onFind(scanResult: String)

    abstract fun onStop()

    abstract fun onEvent(event: MultiRideBluetoothGlobalEvent)

    fun hasName(scanResult: ScanResult): Boolean {
        return !TextUtils.isEmpty(BleFeatureGate.getDeviceName(scanResult))
    }
}
