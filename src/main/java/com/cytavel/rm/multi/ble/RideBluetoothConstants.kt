/*
 * Declares an empty class with no members, fields or behavior.
 */
package com.cytavel.rm.multi.ble

class RideBluetoothConstants
