package com.cytavel.allpay.agentpay.ccb

import android.app.Activity
import com.cytavel.allpay.agentpay.bank.DefaultPayHandler

/**
 * CCB bank payment: the bank page at the pre-order's url, then the gateway's order state.
 */
class CcbPayHandler(activity: Activity) : DefaultPayHandler(activity)
