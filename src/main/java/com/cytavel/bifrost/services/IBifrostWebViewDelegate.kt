/*
 * Declares a web view wrapper: content view, navigation, loading, reload, teardown.
 */
package com.cytavel.bifrost.services

import android.view.View

interface IBifrostWebViewDelegate {

    fun getContentView(): View

    fun goBack()

    fun loadUrl(url: String)

    fun canGoBack(): Boolean

    fun onDestory()

    fun reload()
}
