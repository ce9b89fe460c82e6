/*
 * Both calls get the InputMethodManager from the view's own context. Showing goes through the
 * view's message queue after a delay, while hiding happens at once.
 */
package com.cytavel.ui.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Opens and closes the soft keyboard for a view. */
object KeyboardUtils {

    /** Focuses the view and opens the keyboard after delayMillis, once the focus has settled. */
    @JvmStatic
    fun showKeyboard(view: View, delayMillis: Long) {
        view.postDelayed({
            view.requestFocus()
            inputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }, delayMillis)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        // Uses the view's window token, so the view must be attached to a window. Flags of 0 hide
        // the keyboard however it was opened.
        inputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun inputMethodManager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
