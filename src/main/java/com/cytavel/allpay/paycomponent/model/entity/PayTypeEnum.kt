package com.cytavel.allpay.paycomponent.model.entity

/**
 * Each constant pairs a display name with a channel code. Neither is unique on its own:
 * WECHAT_NO_PWD_PAY and WECHAT_MINI_PROGRAM share a display name, so look a constant up by
 * channelCode, not by payTypeName.
 */
enum class PayTypeEnum(val payTypeName:String,val channelCode:String){
    //支付方式
    ALI_PAY("支付宝","001"),      //支付宝
    ALI_NO_PWD_PAY("支付并免密","102"),      //支付宝免密支付
    HUABEI_PAY("花呗","103"),      //花呗支付
    HUABEIPRE_PAY("花呗支付","104"),      //花呗支付-预授权
    HUABEI_AUTO_PAY("花呗免密支付","105"),      //花呗免密支付
    HUABEI_MONTH_PAY("花呗月月付","701"),      //花呗月月付
    ALI_PRE_AUTH("支付宝预授权","106"),      //支付宝预授权
    WECHAT_PAY("微信","002"),     //微信
    WECHAT_NO_PWD_PAY("微信免密并支付","204"),      //微信免密并支付
    /**
     * Same display name as WECHAT_NO_PWD_PAY; only channelCode "205" tells them apart.
     */
    WECHAT_MINI_PROGRAM("微信免密并支付","205"),    //小程序支付
    WECHAT_BAOFU_PAY("微信宝付","206"),//微信宝付
    BALANCE_PAY_020("惠选储值余额","020"),   //储值余额
    BALANCE_PAY("余额","003"),   //余额
    BALANCE_PAY_1601("商户余额","1601"),     //商户余额
    /**
     * Shows the same name as BALANCE_PAY, so "余额" alone cannot pick between codes "003" and "013".
     */
    ALL_BALANCE_PAY("余额","013"),  //所有余额
    CCB_BANK_PAY("建设银行","004"),     //建行
    CMBC_BANK_PAY("民生银行","005") ,    //民生
    CMBC_BANK_INSTALLMENT_PAY("民生银行","009"),    //民生分期
    BOC_BANK_PAY("中国银行","006"),  //中行
    CMB_PAY("招商银行","007"),  //招行
    ABC_BANK_PAY("农业银行","1301"), //农行
    ABC_RMB_PAY("农行数币支付","1302"), //农行数币支付
    CUQ_PAY("银联云闪付","1201"), //银联云闪付
    CCB_RMB_PAY("建行数字人民币","1501"), //建行数字人民币
    CCB_DC_PAY("建行数字人民币","1502"), //建行数字人民币
    SPDB_PAY("浦发银行","1401"), //浦发
    BCM_RMB_PAY("交通银行数字人民币","1801"), //交通
    /**
     * The only code that is not numeric, so callers must treat channelCode as text.
     */
    DC_WALLET_PAY("数字人民币","DCWALLET") //数字人民币钱包
}
