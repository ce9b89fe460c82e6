/*
 * Tells a tap on a whole card from a tap on its button.
 */
package com.cytavel.user.service.services.walletb

enum class CardClickAction {

    /**
     * 卡片点击响应
     */
    ITEM_CLICK,

    /**
     * 卡片按钮点击响应
     */
    BUTTON_CLICK
}
