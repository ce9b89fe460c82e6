package com.cytavel.allpay.agentpay.cmb

import android.app.Activity
import com.cytavel.allpay.agentpay.bank.DefaultPayHandler

/**
 * CMB bank payment: the bank page at the pre-order's url, then the gateway's order state.
 */
class CmbPayHandler(activity: Activity) : DefaultPayHandler(activity)
