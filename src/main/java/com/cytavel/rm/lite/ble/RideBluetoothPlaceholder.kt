/*
 * Declares an empty class with no members or behaviour.
 */
package com.cytavel.rm.lite.ble

class RideBluetoothPlaceholder
