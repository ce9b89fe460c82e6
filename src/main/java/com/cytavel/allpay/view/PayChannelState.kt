/*
 * Mutable holder for one payment channel: a label, its payment type and data, and a selected flag.
 */
package com.cytavel.allpay.view

import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

class PayChannelState {

    var label: String? = ""

    var payType: PayTypeBean? = null

    var payTypeData: PayTypeData? = null

    var isSelected: Boolean = false

}
