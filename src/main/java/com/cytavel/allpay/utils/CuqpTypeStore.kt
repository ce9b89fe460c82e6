/*
 * Keeps a two-state request-type index, "00" or "01", for the CUQ_PAY channel and saves it in the
 * "CUQPTool" preferences under "requestCUQPTypeIndex". toggleType flips the in-memory index, saves
 * it and fires the callback, readTypeIndex reads the saved value statically, and reset writes "00"
 * back. Each instance starts at "00" and never loads the stored value, so displayName reflects
 * only changes made through that instance.
 */
package com.cytavel.allpay.utils

import android.content.Context
import androidx.core.content.edit
import com.cytavel.allpay.init.AllPayConfigManager
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum

class CuqpTypeStore(val context: Context) {

    private var cuqpTypeIndex = "00"

    fun toggleType(payChannel: String, callback: () -> Unit) {
        if (payChannel != PayTypeEnum.CUQ_PAY.channelCode) {
            return
        }
        // loggingEnabled must be exactly false; a null config or null flag skips the toggle, the
        // save and the callback.
        if (AllPayConfigManager.config?.loggingEnabled == false) {
            if (cuqpTypeIndex == "00") {
                cuqpTypeIndex = "01"
            } else if (cuqpTypeIndex == "01") {
                cuqpTypeIndex = "00"
            }
            context.getSharedPreferences("CUQPTool", Context.MODE_PRIVATE).edit {
                putString("requestCUQPTypeIndex", cuqpTypeIndex)
            }
            // The callback runs only after the index was flipped and written.
            callback.invoke()
        }
    }

    /**
     * "01" yields the development-version label; "00" and any other value yield the plain name.
     */
    val displayName: String
        get() {
            if (cuqpTypeIndex == "00") {
                return "银联云闪付"
            } else if (cuqpTypeIndex == "01") {
                return "银联云闪付-开发版"
            }
            return "银联云闪付"
        }

    companion object {
        @JvmStatic
        fun readTypeIndex(context: Context): String {
            // Outside the exactly-false case the stored value is ignored and "00" is returned,
            // even if "01" was saved earlier.
            if (AllPayConfigManager.config?.loggingEnabled == false) {
                return context
                    .getSharedPreferences("CUQPTool", Context.MODE_PRIVATE)
                    .getString("requestCUQPTypeIndex", "00") ?: "00"
            }
            return "00"
        }
    }

    /**
     * Unlike toggleType, reset writes to preferences whatever loggingEnabled is.
     */
    fun reset() {
        cuqpTypeIndex = "00"
        context.getSharedPreferences("CUQPTool", Context.MODE_PRIVATE).edit {
            putString("requestCUQPTypeIndex", cuqpTypeIndex)
        }
    }
}
