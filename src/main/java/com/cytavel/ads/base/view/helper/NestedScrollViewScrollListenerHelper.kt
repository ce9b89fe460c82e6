/*
 * Reports a scroll end to listeners of registered NestedScrollViews, 800 ms after a touch that
 * moved is lifted or cancelled. The actual scroll position is not used. Registration installs a
 * touch listener and an attach-state listener, and creates an empty listener list in the map; only
 * then do add and remove calls take effect. Touch state and the pending end message are shared by
 * all registered views, so one view's gesture can cancel or suppress another's notification.
 */
package com.cytavel.ads.base.view.helper

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

object NestedScrollViewScrollListenerHelper {


    /**
     * Delay after ACTION_UP or ACTION_CANCEL before the end is reported.
     */
    private const val SCROLL_END_DELAY_MS = 800L

    private const val MSG_SCROLL_END = 9983761

    /**
     * Only registered views that are attached have an entry here; add and remove calls for any
     * other view are ignored.
     */
    private val scrollListenersByView = hashMapOf<NestedScrollView, ArrayList<OnScrollListener>>()

    private val scrollHandler = Handler(Looper.getMainLooper(), Handler.Callback {
        // If a new touch is under way when the delayed message fires, the end is not reported and
        // no later message replaces it.
        if (it.what == MSG_SCROLL_END && !touching) {
            val scrollView = it.obj as NestedScrollView
            scrollListenersByView[scrollView]?.forEach { listener ->
                listener.onScrollEnd(scrollView)
            }
            true
        } else {
            false
        }
    })

    /**
     * One flag for all views: a finger down on any registered view holds back every pending end.
     */
    private var touching = false
    private var startY = 0f
    private var downY = 0f
    private var endY = 0f
    private var lastY = 0f

    fun registerScrollView(scrollView: NestedScrollView) {
        // A second registration of the same view is ignored, so it never gets duplicate touch or
        // attach listeners.
        if (scrollListenersByView.containsKey(scrollView)) {
            return
        }

        attachTouchListener(scrollView)
        keepListenersWhileDetached(scrollView)

        // The list starts empty, and listeners must be added after this call.
        scrollListenersByView[scrollView] = arrayListOf()
    }

    fun addOnScrollListener(view: NestedScrollView?, onScrollListener: OnScrollListener) {
        if (view != null && scrollListenersByView.containsKey(view)) {
            scrollListenersByView[view]?.add(onScrollListener)
        }
    }

    fun removeOnScrollListener(view: NestedScrollView?, onScrollListener: OnScrollListener) {
        if (view != null && scrollListenersByView.containsKey(view)) {
            scrollListenersByView[view]?.remove(onScrollListener)
        }
    }

    private fun attachTouchListener(scrollView: NestedScrollView) {
        scrollView.setOnTouchListener { view, event ->
            onTouch(scrollView, view, event)
        }
    }

    // The map holds a view only while it is attached; its listeners are kept by the view itself
    // until it is attached again, so a destroyed screen is not retained here.
    private fun keepListenersWhileDetached(scrollView: NestedScrollView) {
        scrollView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            private var saved: ArrayList<OnScrollListener>? = null

            override fun onViewAttachedToWindow(v: View) {
                // Nothing saved means the view had no entry when it detached, so no entry is
                // recreated.
                val listeners = saved ?: return
                saved = null
                // Inserted at index 0 so the saved listeners keep their order ahead of any already
                // in the list.
                scrollListenersByView.getOrPut(scrollView) { arrayListOf() }.addAll(0, listeners)
            }

            override fun onViewDetachedFromWindow(v: View) {
                scrollListenersByView.remove(scrollView)?.let { saved = it }
            }
        })
    }

    /**
     * event.y is relative to the scroll view. A tap with no vertical movement between down and up
     * leaves downY equal to lastY and schedules nothing.
     */
    private fun onTouch(scrollView: NestedScrollView, view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                downY = event.y
            }
            MotionEvent. ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                touching = false
                lastY = event.y
                if (abs(lastY - downY) > 0f) {
                    scheduleScrollEnd(scrollView)
                }
            }

            else -> {
            }
        }
        // The event is forwarded to the scroll view's own handler, and its result is what the
        // touch listener returns.
        return scrollView.onTouchEvent(event)
    }

    private fun scheduleScrollEnd(obj: NestedScrollView) {
        // Removal is by message code only, so a new gesture on any view drops the end still
        // pending for another. For example, lifting on view B 300 ms after view A cancels A's
        // report.
        scrollHandler.removeMessages(MSG_SCROLL_END)
        val message = Message()
        message.what = MSG_SCROLL_END
        message.obj = obj
        scrollHandler.sendMessageDelayed(message, SCROLL_END_DELAY_MS)
    }

    interface OnScrollListener {
        fun onScrollEnd(view: NestedScrollView)
    }
}
