/*
 * Turns a payment channel code into a new PayHandler bound to the given Activity, so callers can
 * start a payment without knowing which handler class serves a channel. The when expression
 * compares the code against the channelCode of PayTypeEnum entries and groups several codes under
 * one handler class. A new handler is built on every call and nothing is cached. A code that
 * matches no branch returns null, so callers must handle having no handler.
 */
package com.cytavel.allpay.agentpay

import android.app.Activity
import com.cytavel.allpay.agentpay.base.PayHandler
import com.cytavel.allpay.agentpay.bank.DefaultPayHandler
import com.cytavel.allpay.agentpay.bank.PreOrderPayHandler
import com.cytavel.allpay.agentpay.balance.BalancePayHandler
import com.cytavel.allpay.agentpay.ccb.CcbPayHandler
import com.cytavel.allpay.agentpay.cmb.CmbPayHandler
import com.cytavel.allpay.agentpay.cmbc.CmbcPayHandler
import com.cytavel.allpay.agentpay.payali.AliPayHandler
import com.cytavel.allpay.agentpay.payboc.BocPayHandler
import com.cytavel.allpay.agentpay.paywx.WeChatPayHandler
import com.cytavel.allpay.agentpay.paywxminiprogram.HBWxMiniProgramPayModule
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum.*

object PayHandlerFactory {

    // @JvmStatic lets Java code call PayHandlerFactory.createHandler directly, without going
    // through INSTANCE.
    @JvmStatic
    fun createHandler(mActivity: Activity, channelCode: String?): PayHandler? {
        // Branches are checked in order, so if two enum entries shared a channelCode, the earlier
        // branch would win.
        return when (channelCode) {
            ALI_PAY.channelCode,
            HUABEI_PAY.channelCode,
            HUABEIPRE_PAY.channelCode,
            ALI_NO_PWD_PAY.channelCode,
            HUABEI_MONTH_PAY.channelCode,
            HUABEI_AUTO_PAY.channelCode -> AliPayHandler(mActivity)

            WECHAT_PAY.channelCode,
            WECHAT_NO_PWD_PAY.channelCode -> WeChatPayHandler(mActivity)

            WECHAT_MINI_PROGRAM.channelCode,
            WECHAT_BAOFU_PAY.channelCode -> HBWxMiniProgramPayModule(mActivity)

            CMBC_BANK_PAY.channelCode,
            CMBC_BANK_INSTALLMENT_PAY.channelCode -> CmbcPayHandler(mActivity)

            BOC_BANK_PAY.channelCode -> BocPayHandler(mActivity)

            CCB_RMB_PAY.channelCode -> CcbPayHandler(mActivity)

            CMB_PAY.channelCode-> CmbPayHandler(mActivity)

            // These two codes use the pre-order handler, which reports a result at once or polls
            // the order instead of launching a channel app.
            BCM_RMB_PAY.channelCode,
            CCB_DC_PAY.channelCode -> PreOrderPayHandler(mActivity)

            BALANCE_PAY_020.channelCode,
            ALL_BALANCE_PAY.channelCode,
            BALANCE_PAY_1601.channelCode,
            BALANCE_PAY.channelCode -> BalancePayHandler(mActivity)

            // Bank codes with no dedicated handler fall back to DefaultPayHandler; note
            // CCB_RMB_PAY and CCB_DC_PAY go to other handlers above.
            CCB_BANK_PAY.channelCode,
            ABC_BANK_PAY.channelCode,
            ABC_RMB_PAY.channelCode,
            SPDB_PAY.channelCode,
            CUQ_PAY.channelCode -> DefaultPayHandler(mActivity)
            else -> null
        }
    }

}
