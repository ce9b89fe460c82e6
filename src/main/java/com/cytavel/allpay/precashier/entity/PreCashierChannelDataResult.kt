/*
 * Holds the pay channel data and the chosen channel together as one result object.
 */
package com.cytavel.allpay.precashier.entity

import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

class PreCashierChannelDataResult {
    var payChannelData: PayTypeData? = null
    var selectedChannel: PayTypeBean? = null
}
