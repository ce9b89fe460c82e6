package com.cytavel.ads.base.view.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.base.BaseAdView

object RecyclerViewScrollListenerHelper {

    /**
     * Strong references are held for the object's lifetime; entries are never removed.
     */
    private val attachedRecyclerViews = hashSetOf<RecyclerView>()

    /**
     * A single listener shared by all registered views; setting one replaces the last for every
     * view.
     */
    private var currentScrollListener: OnScrollListener? = null


    fun register(recyclerView: RecyclerView, baseAdView: BaseAdView) {
        if (attachedRecyclerViews.contains(recyclerView)) {
            return
        }
        attachedRecyclerViews.add(recyclerView)
        attachListeners(recyclerView, baseAdView)
    }

    fun setScrollListener(view: RecyclerView?, onScrollListener: OnScrollListener) {
        view ?: return
        if (attachedRecyclerViews.contains(view)) {
            currentScrollListener = onScrollListener
        }
    }

    fun clearScrollListener(view: RecyclerView?) {
        view ?: return
        if (attachedRecyclerViews.contains(view)) {
            currentScrollListener = null
        }
    }

    private fun attachListeners(view: RecyclerView, baseAdView: BaseAdView) {
        // Captured per RecyclerView and tracks whether the given ad view is currently attached as
        // a child.
        var isAttached: Boolean = false
        view.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                // Equality with baseAdView only matches when the ad view is a direct child of this
                // RecyclerView.
                if (baseAdView == child) {
                    isAttached = true
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                if (baseAdView == view) {
                    isAttached = false
                }
            }

        })
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Passes whether the ad is on screen so listeners can react only while it is
                // visible.
                currentScrollListener?.onScrollStateChanged(recyclerView, isAttached, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                currentScrollListener?.onScrolled(recyclerView, dx, dy)
            }
        })
    }


    abstract class OnScrollListener {
        open fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        }

        open fun onScrollStateChanged(
            recyclerView: RecyclerView,
            isAdAttached: Boolean,
            newState: Int
        ) {
        }
    }
}
