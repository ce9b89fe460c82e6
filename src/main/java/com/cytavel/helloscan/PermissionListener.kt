/*
 * Callback contract with argument-free start and stop notifications for implementers.
 */
package com.cytavel.helloscan

interface PermissionListener {
    fun onStart()
    fun onStop()
}
