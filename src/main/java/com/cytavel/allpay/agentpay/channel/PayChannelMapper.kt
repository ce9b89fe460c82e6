/*
 * Maps a payment channel code to a channel-family name string, returning null for codes it does
 * not list. The Ali and WeChat groups match PayHandlerFactory. CCB_RMB_PAY and CCB_BANK_PAY share
 * "CCB_PAY", although the factory gives them different handlers. The BCM_RMB_PAY, CCB_DC_PAY and
 * balance codes have no name here and return null.
 */
package com.cytavel.allpay.agentpay.channel

import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum.*

object PayChannelMapper {

    @JvmStatic
    fun toChannelName(channelCode: String?): String? {
        return when (channelCode) {
            ALI_PAY.channelCode,
            HUABEI_PAY.channelCode,
            HUABEIPRE_PAY.channelCode,
            ALI_NO_PWD_PAY.channelCode,
            HUABEI_MONTH_PAY.channelCode,
            HUABEI_AUTO_PAY.channelCode -> "ALIPAY"

            WECHAT_PAY.channelCode,
            WECHAT_NO_PWD_PAY.channelCode -> "WECHAT"

            WECHAT_MINI_PROGRAM.channelCode,
            WECHAT_BAOFU_PAY.channelCode -> "WE_CHAT_MINI_PROGRAM"

            CCB_RMB_PAY.channelCode,
            CCB_BANK_PAY.channelCode -> "CCB_PAY"

            CMBC_BANK_PAY.channelCode,
            CMBC_BANK_INSTALLMENT_PAY.channelCode -> "CMBC_PAY"

            BOC_BANK_PAY.channelCode -> "BOC_PAY"

            CMB_PAY.channelCode -> "CMB_PAY"

            ABC_RMB_PAY.channelCode,
            ABC_BANK_PAY.channelCode -> "ABC_PAY"

            SPDB_PAY.channelCode -> "SPDB_PAY"

            // The returned name is "CUQP_PAY", which is spelled differently from the enum entry
            // CUQ_PAY.
            CUQ_PAY.channelCode -> "CUQP_PAY"
            else -> null
        }
    }

}
