/*
 * Presenter for the sign flow: signWithStr passes the sign string to AlipayLauncher.openSignParams
 * and then closes the screen through the view callback.
 */
package com.cytavel.allpay.sign

import android.content.Context
import com.cytavel.allpay.base.BasePresenter

class SignPresenter(context: Context, view: SignView.SignViewCallback) : BasePresenter(context, view), SignView {

    protected var view: SignView.SignViewCallback = view

    override fun signWithStr(signStr: String) {
        AlipayLauncher.openSignParams(context, signStr)
        view.finish()
    }

    override fun signWithUrl(signUri: String) {
    }

    override fun signWithData(aggregateData: String) {
    }
}
