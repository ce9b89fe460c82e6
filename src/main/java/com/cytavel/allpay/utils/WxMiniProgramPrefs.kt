/*
 * Reads the stored WeChat mini-program request type index and maps it to a display label. The
 * stored value counts only when loggingEnabled is exactly false; otherwise 0 is used.
 */
package com.cytavel.allpay.utils

import android.content.Context
import com.cytavel.allpay.init.AllPayConfigManager

object WxMiniProgramPrefs {

    @JvmStatic
    fun getRequestTypeIndex(context: Context): Int {
        if (AllPayConfigManager.config?.loggingEnabled != false) {
            return 0
        }
        val value = context
            .getSharedPreferences("HBWxMiniProgram", Context.MODE_PRIVATE)
            .getInt("wxMiniProgramRequestTypeIndex", 0)
        // Example: a stored 5 becomes 0, so getDisplayName always receives 0, 1 or 2.
        return if (value in 0..2) value else 0
    }

    /**
     * A null appName is inserted into the label as the text "null".
     */
    fun getDisplayName(context: Context, appName: String?): String {
        return when (getRequestTypeIndex(context)) {
            0 -> "微信($appName)-正式版小程序"
            1 -> "微信($appName)-开发版小程序"
            2 -> "微信($appName)-体验版小程序"
            else -> "微信"
        }
    }
}
