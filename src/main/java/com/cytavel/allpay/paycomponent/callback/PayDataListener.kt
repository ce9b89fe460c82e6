package com.cytavel.allpay.paycomponent.callback

import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

/**
 * 获取数据回调接口
 *
 */
interface PayDataListener {

    /**
     * 数据获取成功
     */
    fun onSuccess(payData: PayTypeData)

    /*
     *  数据获取失败
     */
    fun onFailed(errorCode: Int, errorMsg: String)

}
