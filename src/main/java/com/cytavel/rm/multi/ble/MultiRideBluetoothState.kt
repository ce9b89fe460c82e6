package com.cytavel.rm.multi.ble

/**
 * Bluetooth adapter states.
 */
enum class MultiRideBluetoothState(val value: Int) {

    /** Bluetooth off */
    STATE_OFFMulti(10),

    /** Bluetooth turning on */
    STATE_TURNING_ONMulti(11),

    /** Bluetooth on */
    STATE_ONMulti(12),

    /** Bluetooth turning off */
    STATE_TURNING_OFFMulti(13);

    /**
     * Unknown or missing values, including -1, map to STATE_OFFMulti, so callers always get a
     * non-null state and treat anything unrecognised as off.
     */
    companion object {
        fun fromValue(v: Int): MultiRideBluetoothState {
            return values().find {
                it.value == v
            } ?: STATE_OFFMulti
        }
    }
}
