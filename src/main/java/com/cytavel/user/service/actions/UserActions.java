/*
 * Holds the user module's intent action strings inside the inner class IntentActions. That class
 * is not static, but its static final String fields are compile-time constants, so callers read
 * them as UserActions.IntentActions.X without any instance. Most values start with
 * "atlas.transaction.intent.action.user." or "action.user.", and one starts with
 * "atlas.fragment.intent.action.user.".
 */
package com.cytavel.user.service.actions;

/**
 * 跳转Action
 *
 */

public class UserActions {

    //<editor-fold desc="intent actions">

    public class IntentActions {

        //共享账号
        public static final String ACTION_SHARED_ACCOUNT = "atlas.transaction.intent.action.user.sharedAccount";

        public static final String ACTION_HELLO_B = "atlas.transaction.intent.action.user.helloB";

        //跳转账单明细
        public static final String ACTION_JUMP_BALANCE_DETAIL = "action.user.jump.balance.detail";

        public static final String ACTION_JUMP_AUTONYMFAST = "action.user.Jump_autonymfast";

        //资金信息
        public static final String ACTION_FUNDS_INFO = "atlas.transaction.intent.action.user.fundsInfo";

        public static final String ACTION_MESSAGES_NUMS = "atlas.transaction.intent.action.user.messagesNums";

        //用户协议更新
        public static final String ACTION_PROTOCOL_UPDATE = "atlas.transaction.intent.action.user.protocolUpdate";

        public static final String ACTION_JUMP_DISCOUNT = "action.user.Jump_discount";

        //实名认证状态
        public static final String ACTION_AUTONYM_STATUS = "action.user.autonym.status";

        public static final String ACTION_JUMP_LIFTHOUSE = "action.user.Jump_lifthouse";

        public static final String ACTION_USER_MENU_FRAGMENT = "atlas.fragment.intent.action.user.UserMenuFragment";

        /**
         * 登录action
         */
        public static final String ACTION_LOGIN = "action.user.login";

    }

// </editor-fold>

}
