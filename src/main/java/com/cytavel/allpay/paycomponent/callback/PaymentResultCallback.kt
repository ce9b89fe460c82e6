/*
 * Extends PaymentCallback with one method that receives results as string-to-string pairs.
 */
package com.cytavel.allpay.paycomponent.callback

/**
 * A PaymentCallback that also gets the result details of a successful payment (e.g.
 * "discountAmount").
 */
interface PaymentResultCallback : PaymentCallback {
    fun onResult(result: Map<String, String>)
}
