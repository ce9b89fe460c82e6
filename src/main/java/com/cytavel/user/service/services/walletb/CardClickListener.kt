/*
 * Receives card taps with the CardClickAction and a Bundle of extras.
 */
package com.cytavel.user.service.services.walletb

import android.os.Bundle

interface CardClickListener {
    fun onCardClick(action: CardClickAction, extras: Bundle)
}
