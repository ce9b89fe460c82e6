/*
 * Works by reflection on the Toast's private fields. Call it before the toast is shown, because it
 * swaps the handler that the system later uses to show the toast.
 */
package com.cytavel.ui.util

import android.os.Build
import android.os.Handler
import android.os.Message
import android.widget.Toast

/**
 * Guards a toast before it is shown. On Android 7.1 (API 25) a toast whose window token is gone by the time the
 * system shows it throws `BadTokenException` from the toast's own handler; the handler is wrapped so that the
 * exception is dropped instead of ending the app. Other versions are left as they are.
 */
object ToastHelper {

    @JvmStatic
    fun fix(toast: Toast) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return
        }
        // runCatching swallows reflection failures, such as a missing field, and the toast is then
        // shown unchanged.
        runCatching {
            val tnField = Toast::class.java.getDeclaredField("mTN").apply { isAccessible = true }
            val tn = tnField.get(toast) ?: return
            val handlerField = tn.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }
            val original = handlerField.get(tn) as? Handler ?: return
            // The original handler is kept inside the wrapper, so normal messages behave as
            // before.
            handlerField.set(tn, SafeHandler(original))
        }
    }

    /**
     * Created on the original handler's looper, so messages are still handled on the toast's
     * thread; BadTokenException is a RuntimeException and is caught below.
     */
    private class SafeHandler(private val original: Handler) : Handler(original.looper) {
        override fun dispatchMessage(msg: Message) {
            try {
                original.dispatchMessage(msg)
            } catch (e: RuntimeException) {
                // the window of the toast is gone; nothing to show
            }
        }
    }
}
