/*
 * Polling helpers for the ads tests: they run pending main-looper work in 20 ms steps until a
 * condition holds or 20 s pass, and they search a view tree depth first.
 */
package com.cytavel.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf

/** Idles the main looper, where the ads SDK answers its listeners, until [done] holds or 20 s pass. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        // Runs every task queued on Robolectric's paused main looper, then sleeps so background
        // threads can post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** [value] once it is not null, idling the main looper meanwhile; null after 20 s. */
fun <T> await(value: () -> T?): T? {
    var result: T? = null
    // The condition saves each value it reads, so the last non-null value is returned without
    // calling value again.
    idleUntil { value().also { result = it } != null }
    return result
}

/** The first view in [view]'s tree, itself included, that [match] accepts. */
fun findView(view: View, match: (View) -> Boolean): View? = when {
    match(view) -> view
    // Depth first in child order; the first child subtree that holds a match wins.
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findView(view.getChildAt(it), match) }
    else -> null
}
