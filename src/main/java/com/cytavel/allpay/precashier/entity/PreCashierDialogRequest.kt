/*
 * Bundles a pre-cashier request with the selected channel and channel data for the dialog.
 */
package com.cytavel.allpay.precashier.entity

import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

class PreCashierDialogRequest {
    var preCashierRequest: PreCashierRequest? = null
    var selectedChannel: PayTypeBean? = null
    var payChannelData: PayTypeData? = null
    /**
     * True only with a selected channel and a non-empty channel list.
     */
    fun isAvailable(): Boolean {
        return selectedChannel != null && payChannelData != null && payChannelData?.channelList?.isNotEmpty() == true
    }
}
