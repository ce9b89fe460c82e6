/*
 * Callbacks a page uses to report progress and toggle host UI: right action, refresh, loading and
 * error views.
 */
package com.cytavel.bundlelibrary.phWeb.callback

interface WebBridgeListener {
    fun onProgress(progress: Int)
    fun setRightAction(rightText: String?, rightUrl: String?)
    fun onUrlChanged(url: String?)
    fun setRefreshEnabled(enable: Boolean)
    fun setLoadingVisible(visible: Boolean)
    fun setErrorVisible(visible: Boolean)
}
