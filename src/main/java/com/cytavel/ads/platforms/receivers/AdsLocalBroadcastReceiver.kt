/*
 * Listens on the app-local LocalBroadcastManager for a single action and, when it arrives, asks
 * ThirdPartySdkHelper to resync the personalized-recommendation setting. register may be called
 * repeatedly, but it adds this instance only once.
 */
package com.cytavel.ads.platforms.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.ads.platforms.ThirdPartySdkHelper

class AdsLocalBroadcastReceiver: BroadcastReceiver() {

    companion object {
        //隐私广告通知
        private const val PERSONALIZED_CHANGED_ACTION = "hello.user.adPersonalizedRecommend.changed"
    }

    private val filter :IntentFilter by lazy {
        IntentFilter().apply { addAction(PERSONALIZED_CHANGED_ACTION) }
    }

    /**
     * Read and written only inside the synchronized register, so concurrent callers cannot
     * register this receiver twice.
     */
    private var isRegister = false
    @Synchronized
    fun register(context: Context) {
        if (!isRegister) {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter)
            isRegister = true
        }
    }

    /**
     * A null context or intent is ignored, and any other action falls through the when with no
     * effect.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        when (intent?.action) {
            PERSONALIZED_CHANGED_ACTION -> {
                ThirdPartySdkHelper.syncPersonalizedRecommend(context)
            }
        }
    }

}
