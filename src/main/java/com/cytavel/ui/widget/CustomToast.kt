/*
 * Shows short or long toasts, either as plain text or as a centered custom view with an icon,
 * through static entry points in the companion object. Each entry point fills a private Builder
 * through the inline build helper, creates a CustomToast with the application context and calls
 * showToast once. showToast reads and writes companion fields shared by all instances. As a
 * result, a new toast cancels the previous one, and a repeat of the same message and icon within
 * two seconds is dropped.
 */
package com.cytavel.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.cytavel.ui.R
import com.cytavel.ui.util.ToastHelper
import java.lang.ref.WeakReference

/**
 * Holds a single toast request. Instances come only from Builder.build, and each is used for one
 * showToast call.
 */
class CustomToast private constructor(builder: Builder) {
    private val message = builder.message
    private val iconRes = builder.iconRes
    @SuppressLint("WrongConstant")
    private val duration = builder.duration
    private val context: Context = builder.context
    private fun showToast() {
        // An iconRes below zero means no icon, which is the Builder default of -1. With no icon
        // and a null or empty message there is nothing to draw.
        if (iconRes < 0 && message.isNullOrEmpty()) {
            return
        }
        // Skip the same toast if it was shown less than two seconds ago
        if (lastMessage == message && lastIconRes == iconRes && System.currentTimeMillis() - lastShowTime < 2000) {
            return
        }
        // Cancels the previous toast if it is still reachable, so toasts replace each other
        // instead of queueing.
        lastToast?.get()?.cancel()
        val messageTemp = if (message.isNullOrBlank()) {
            ""
        } else {
            message
        }
        val toast: Toast
        // Above API 29, unless the app is in the foreground, only a plain text toast is shown
        if (Build.VERSION.SDK_INT > 29 && !AppUtils.isAppForeground()) {
            toast = Toast(context)
            // runCatching swallows any exception from setup or show. If it fails before the state
            // lines, the dedup fields keep their old values.
            runCatching {
                toast.duration = duration
                toast.setText(messageTemp)
                lastIconRes = iconRes
                lastMessage = message
                lastShowTime = System.currentTimeMillis()
                ToastHelper.fix(toast)
                toast.show()
            }
        } else {
            toast = Toast(context)
            runCatching {
                toast.duration = duration
                toast.setGravity(Gravity.CENTER, 0, 0)
                val view = if (iconRes < 0) {
                    (LayoutInflater.from(context).inflate(R.layout.hmui_text_toast_new, null) as TextView).apply {
                        text = messageTemp
                    }
                } else {
                    LayoutInflater.from(context).inflate(R.layout.hmui_image_toast_new, null).apply {
                        findViewById<TextView>(R.id.tv_tip).apply {
                            text = messageTemp
                            // An empty message hides the text. For example, showSuccess with its
                            // default "" shows only the success icon.
                            visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
                        }
                        findViewById<ImageView>(R.id.iv_icon).setImageResource(iconRes)
                    }
                }
                toast.view = view
                lastIconRes = iconRes
                lastMessage = message
                lastShowTime = System.currentTimeMillis()
                ToastHelper.fix(toast)
                toast.show()
            }
        }
        // Runs even when the runCatching block failed. The weak reference lets the companion point
        // at the toast without keeping it alive.
        lastToast = WeakReference(toast)
    }

    private class Builder(var context: Context) {
        var message: String? = ""
        var iconRes: Int = -1

        /**
         * The default 0 matches Toast.LENGTH_SHORT.
         */
        @SuppressLint("WrongConstant")
        var duration: Int = 0
        fun build(): CustomToast {
            return CustomToast(this)
        }
    }

    companion object {
        private var lastToast: WeakReference<Toast>? = null
        private var lastMessage: String? = ""
        private var lastIconRes = -1
        private var lastShowTime: Long = -1

        /**
         * Because this function is inline, the return inside apply returns the built CustomToast
         * from build itself.
         */
        private inline fun build(context: Context, buildCall: (Builder) -> Unit): CustomToast {
            Builder(context).apply {
                buildCall(this)
                return build()
            }
        }

        @JvmStatic
        fun show(context: Context, message: String?) {
            // Passes the application context instead of the caller's context.
            build(context.applicationContext) {
                it.message = message
                it.duration = Toast.LENGTH_SHORT
            }.apply {
                showToast()
            }
        }

        @JvmStatic
        fun showSuccess(context: Context, message: String? = "") {
            build(context.applicationContext) {
                it.message = message
                it.iconRes = R.drawable.hmui_pop_icon_success
                it.duration = Toast.LENGTH_SHORT
            }.apply {
                showToast()
            }
        }

        @JvmStatic
        fun showAlert(context: Context, message: String? = "") {
            build(context.applicationContext) {
                it.message = message
                it.iconRes = R.drawable.hmui_pop_icon_alert
                it.duration = Toast.LENGTH_SHORT
            }.apply {
                showToast()
            }
        }

        @JvmStatic
        fun showFailure(context: Context, message: String? = "") {
            build(context.applicationContext) {
                it.message = message
                it.iconRes = R.drawable.hmui_pop_icon_failed
                it.duration = Toast.LENGTH_SHORT
            }.apply {
                showToast()
            }
        }

        @JvmStatic
        fun showLong(context: Context, message: String?) {
            build(context.applicationContext) {
                it.message = message
                it.duration = Toast.LENGTH_LONG
            }.apply {
                showToast()
            }
        }
    }
}
