/*
 * oaid is a read-only view of message, so changing message changes oaid. updateState changes only
 * the code.
 */
package com.cytavel.deviceinfo.oaid

/**
 * The OAID state: the SDK's result code, the OAID itself (message) and a description of the code.
 */
class StatusInfo(var code: Int, var message: String?) {

    var extra: String? = null

    val oaid: String?
        get() = message

    fun updateState(code: Int) {
        this.code = code
    }
}
