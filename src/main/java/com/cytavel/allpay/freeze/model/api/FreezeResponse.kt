/*
 * Holds a freeze call's result; every field is nullable, and extra takes values of any type.
 */
package com.cytavel.allpay.freeze.model.api

class FreezeResponse {
    var freezeParams: String? = ""
    var freezeOrderVoucherNo: String? = ""
    var extra: Map<String, Any>? = null
}
