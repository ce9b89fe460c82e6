/*
 * Zhima deposit-free freeze errors with codes and messages; three failure entries share one
 * message text, so callers tell them apart by constant rather than by text.
 */
package com.cytavel.allpay.sign.model

enum class ZMFreezeError(val errorCode: Int, val errorMsg: String) {
    NOT_LOGIN(103, "用户未登录"),
    TIMEOUT_ERROR(-1001, "查询超时，请重新授权免押"),
    ORDER_FAILED_ERROR(-1002, "免押失败"),
    ORDER_CLOSE_ERROR(-1003, "免押失败"),
    UNKNOWN_ERROR(-1004, "免押失败"),
    USER_CANCEL(-1003, "已取消")
}
