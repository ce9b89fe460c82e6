/*
 * Shows centered custom toasts, either text-only or with a success, warning or error icon, through
 * static helpers. Each helper fills a builder, builds an instance and calls display(). The
 * companion keeps the current toast and the last message, icon and time. display() uses them to
 * cancel the previous toast and to drop a repeat of the same content within two seconds.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.cytavel.vehicle.ui.R
import com.cytavel.ui.util.ToastHelper

class HMUIToast private constructor(builder: ToastBuilder) {
    private val message: String?
    private val iconRes: Int
    private val context: Context
    private val duration: Int

    init {
        message = builder.message
        iconRes = builder.iconRes
        duration = builder.duration
        // The application context is stored, so the built toast and the shared currentToast do not
        // keep the caller's context.
        context = builder.context.applicationContext
    }

    private fun display() {
        // Nothing is shown without an icon and without text; an icon toast with empty text still
        // shows.
        if (iconRes < 0 && message.isNullOrEmpty()) return
        // Suppresses repeats: the same message and icon within 2000 ms of the last show is
        // dropped. A call 1500 ms later is ignored, while one 2500 ms later replaces the toast.
        if (currentToast != null && (lastMessage == message)
                && (lastIcon == iconRes) && (System.currentTimeMillis() - lastShownAt < 2000L)) {
            return
        }

        // Cancelling the previous toast keeps at most one on screen.
        currentToast?.cancel()

        val toast = Toast(context)
        toast.duration = duration
        toast.setGravity(Gravity.CENTER, 0, 0)

        // A negative iconRes selects the text-only layout. Otherwise the icon layout is used, and
        // its text view is hidden when the message is empty.
        val view = if (iconRes < 0) {
            (LayoutInflater.from(context).inflate(R.layout.hmui_text_toast, null) as TextView).apply {
                text = message
            }
        } else {
            LayoutInflater.from(context).inflate(R.layout.hmui_image_toast, null).apply {
                findViewById<TextView>(R.id.tv_tip).apply {
                    text = message
                    visibility = (if (message.isNullOrEmpty()) View.GONE else View.VISIBLE)
                }
                findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
            }
        }

        toast.view = view

        // The shown content and time are stored before show() for the next duplicate check.
        lastIcon = iconRes
        lastMessage = message
        lastShownAt = System.currentTimeMillis()
        ToastHelper.fix(toast)
        toast.show()

        currentToast = toast
    }

    companion object ToastCompanion {
        @JvmStatic
        fun showShort(context: Context, message: String?) {
            create(context) {
                it.message = message
                it.duration = Toast.LENGTH_SHORT
            }.display()
        }

        @JvmStatic
        fun showSuccess(context: Context, message: String? = "") {
            create(context) {
                it.message = message
                it.iconRes = R.drawable.pop_icon_success
                it.duration = Toast.LENGTH_SHORT
            }.display()
        }

        @JvmStatic
        fun showWarning(context: Context, message: String? = "") {
            create(context) {
                it.message = message
                it.iconRes = R.drawable.pop_icon_alert
                it.duration = Toast.LENGTH_SHORT
            }.display()
        }

        @JvmStatic
        fun showError(context: Context, message: String? = "") {
            create(context) {
                it.message = message
                it.iconRes = R.drawable.pop_icon_failed
                it.duration = Toast.LENGTH_SHORT
            }.display()
        }

        @JvmStatic
        fun showLong(context: Context, message: String?) {
            create(context) {
                it.message = message
                it.duration = Toast.LENGTH_LONG
            }.display()
        }

        /**
         * Shared by every call in the process; it holds the last shown toast and the state
         * compared by display().
         */
        private var currentToast: Toast? = null
        private var lastMessage: String? = ""
        private var lastIcon: Int = -1
        private var lastShownAt: Long = -1L

        /**
         * Applies the block to a builder with defaults (empty message, no icon, short duration)
         * and builds the toast.
         */
        private fun create(context: Context, block: (ToastBuilder) -> Unit): HMUIToast {
            return ToastBuilder(context).apply(block).build()
        }
    }

    private class ToastBuilder(var context: Context) {
        var message: String? = ""
        /**
         * -1 means no icon; display() treats any negative value this way.
         */
        var iconRes: Int = -1
        var duration: Int = Toast.LENGTH_SHORT

        fun build(): HMUIToast {
            return HMUIToast(this)
        }
    }
}
