/*
 * Wraps a load outcome's code and message; only code 0 counts as success.
 */
package com.cytavel.ads.loader

class LoadStatus(val code: Int, val msg: String) {

    val isSuccess: Boolean get() = code == 0

    companion object LoadStatusFactory {

        fun success(): LoadStatus {
            return LoadStatus(0, "success")
        }
    }
}
