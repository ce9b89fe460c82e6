/*
 * Reads a stored pay-recommend value from the "HBPayCommonDebug" preferences. The value is used
 * only when loggingEnabled is exactly false.
 */
package com.cytavel.allpay.utils

import android.content.Context
import com.cytavel.allpay.init.AllPayConfigManager

object PayRecommendPrefs {

    private const val FILE_NAME = "HBPayCommonDebug"
    private const val KEY_PAY_RECOMMEND = "payRecommend"

    /**
     * 获取支付推荐值。
     * @return 0..2 之间的已存值，否则为 -1
     */
    @JvmStatic
    fun getPayRecommend(context: Context): Int {
        // "!= false" also returns -1 when the config or the flag is null.
        if (AllPayConfigManager.config?.loggingEnabled != false) return -1
        val value = context
            .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
            .getInt(KEY_PAY_RECOMMEND, -1)
        // Example: a stored 3 or a missing key both yield -1.
        return if (value in 0..2) value else -1
    }
}
