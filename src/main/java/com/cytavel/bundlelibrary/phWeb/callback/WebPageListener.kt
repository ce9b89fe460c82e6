/*
 * Page events: load start, finish, error, and showing or hiding a custom view.
 */
package com.cytavel.bundlelibrary.phWeb.callback

interface WebPageListener {
    fun onPageStart()
    fun onPageFinish()
    fun onReceivedError()
    fun onShowCustomView()
    fun onHideCustomView()
}
