package com.cytavel.allpay.sign.model

/**
 * 描述：签约相关常量
 */
object HBSignConstants {
    // 芝麻免押完成
    const val ZHI_MA_APSO_SUCCESS_ACTION = "com.cytavel.pay.zhima.apso.success"
    // 芝麻免押取消
    const val ZHI_MA_APSO_CANCEL_ACTION = "com.cytavel.pay.zhima.apso.cancel"
    // 分账签约成功
    const val BALANCE_SIGN_SUCCESS_ACTION = "com.cytavel.pay.balance.sign.success"

    /**
     * 渠道代扣包含的
     */
    var PFP_SIGN_CHANNEL: List<String> = arrayListOf(HBPFPSignChannel.ALI.type, HBPFPSignChannel.WECHAT_SCORE.type)
}
