/*
 * Reports connectivity: false when the connectivity service is unavailable or there is no active
 * network, otherwise that network's connected state.
 */
package com.cytavel.networking.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
