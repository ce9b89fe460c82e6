package com.cytavel.allpay.agentpay.payboc

import android.app.Activity
import com.cytavel.allpay.agentpay.bank.DefaultPayHandler

/**
 * BOC bank payment: the bank page at the pre-order's url, then the gateway's order state.
 */
class BocPayHandler(activity: Activity) : DefaultPayHandler(activity)
