/*
 * Closes as soon as it has handled a return deep link: a URI path equal to CANCEL_PATH sends a
 * local cancel broadcast, and any other path just finishes.
 */
package com.cytavel.allpay.sign.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class AlipayZhiMaSignReturnActivity : AppCompatActivity() {

    companion object {
        const val SUCCESS_PATH = "/zhima/apso/success"
        const val CANCEL_PATH = "/zhima/apso/cancel"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or URI becomes the empty string, which matches no branch.
        when (intent?.data?.path ?: "") {
            CANCEL_PATH -> {
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.cytavel.pay.zhima.apso.cancel"))
            }
        }
        finish()
    }

}
