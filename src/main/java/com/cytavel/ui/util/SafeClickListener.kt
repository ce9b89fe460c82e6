/*
 * Each instance owns its own DebouncedClickListener, so the interval is counted per listener and
 * not across listeners.
 */
package com.cytavel.ui.util

import android.view.View
import com.cytavel.ui.view.DebouncedClickListener

/**
 * A click listener that ignores repeated clicks within [DebouncedClickListener.CLICK_INTERVAL]
 * milliseconds and hands the others to [onSafeClick].
 */
abstract class SafeClickListener : View.OnClickListener {

    /**
     * Clicks that pass the debounce go on to onSafeClick.
     */
    private val debounced = DebouncedClickListener { onSafeClick(it) }

    override fun onClick(v: View) = debounced.onClick(v)

    abstract fun onSafeClick(v: View)
}
