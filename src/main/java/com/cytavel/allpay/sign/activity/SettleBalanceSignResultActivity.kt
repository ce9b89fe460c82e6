/*
 * A pass-through screen: on creation it logs, sends the local broadcast action
 * "com.cytavel.pay.balance.sign.success" to receivers in this app's process, and finishes at once
 * without setting any content view.
 */
package com.cytavel.allpay.sign.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.publicbundle.logger.AppLogger

class SettleBalanceSignResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log("SettleBalanceSignResultActivity onCreate --")

        val intent = Intent("com.cytavel.pay.balance.sign.success")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

        finish()
    }
}
