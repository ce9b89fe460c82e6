package com.cytavel.allpay.agentpay.cmbc

import android.app.Activity
import com.cytavel.allpay.agentpay.bank.DefaultPayHandler

/**
 * CMBC bank payment: the bank page at the pre-order's url, then the gateway's order state.
 */
class CmbcPayHandler(activity: Activity) : DefaultPayHandler(activity)
