/*
 * Null-tolerant visibility helpers, where hide uses GONE so the view gives up its layout space,
 * and safeInvoke, which logs any Throwable instead of rethrowing it.
 */
package com.cytavel.ads.ext

import android.view.View

fun hide(view: View?) {
    view?.visibility = View.GONE
}

fun show(view: View?) {
    view?.visibility = View.VISIBLE
}

@JvmName("hideThis")
fun View?.hide() = hide(this)

inline fun safeInvoke(block: () -> Unit) {
    try {
        block()
    } catch (t: Throwable) {
        AdLog.logError(t)
    }
}
