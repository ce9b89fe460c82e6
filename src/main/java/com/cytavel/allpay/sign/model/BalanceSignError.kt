/*
 * Pairs each balance-signing failure with a numeric code and a user-facing message; not-logged-in
 * uses 103 and the rest are negative.
 */
package com.cytavel.allpay.sign.model

enum class BalanceSignError(val errorCode: Int, val errorMsg: String) {
    NOT_LOGIN(103, "您未登录，请先登录后再签约"),
    TIMEOUT_ERROR(-1001, "签约查询超时，建议刷新页面再试"),
    HAS_SIGN(-1002, "已授权"),
    SIGN_STATUS_ERROR(-1003, "签约失败，请换种方式支付")
}
