/*
 * Generic signing errors with codes and messages; NOT_LOGIN reuses 103 like the other error enums,
 * and the rest run from -1001 to -1005.
 */
package com.cytavel.allpay.sign.model

enum class HBSignErrorType(val errorCode: Int, val errorMsg: String) {
    NOT_LOGIN(103, "请先登录"),
    NOT_SUPPORT(-1001, "暂不支持该渠道"),
    USER_CANCEL(-1002, "已取消"),
    RES_DATA_EMPTY(-1003, "签约失败"),
    PARMA_ERROR(-1004, "入参错误"),
    UNKNOWN_ERROR(-1005, "未知错误")
}
