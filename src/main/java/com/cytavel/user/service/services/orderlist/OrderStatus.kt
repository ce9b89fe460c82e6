/*
 * Enumerates order-list filters, each pairing a negative numeric type, a string key and a display
 * label, with ALL_ORDER at -99.
 */
package com.cytavel.user.service.services.orderlist

enum class OrderStatus(val type: Int, val key: String, val desc: String) {
    /**
     * 全部订单
     */
    ALL_ORDER(-99, "all", "全部"),
    /**
     * 未支付订单
     */
    UNPAID_ORDER(-1, "unpaid", "待支付"),
    /**
     * 进行中订单
     */
    ONGOING_ORDER(-2, "ongoing", "进行中"),
    /**
     * 已完成订单
     */
    FINISH_ORDER(-3, "finish", "已完成"),
}
