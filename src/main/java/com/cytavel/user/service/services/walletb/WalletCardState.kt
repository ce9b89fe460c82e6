/*
 * Mutable holder of one card's texts, type, status, action URL and extras Bundle, with status
 * starting at -1.
 */
package com.cytavel.user.service.services.walletb

import android.os.Bundle

class WalletCardState {

    var cardType: Int = 0
    var title: String = ""
    var subtitle: String = ""
    var buttonText: String? = ""
    var status: Int = -1
    val extras: Bundle = Bundle()
    var actionUrl: String? = ""
}
