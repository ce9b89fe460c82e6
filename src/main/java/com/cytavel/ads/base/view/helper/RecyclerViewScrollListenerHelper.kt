/*
 * Lets one scroll listener per RecyclerView follow scrolling, along with whether a given ad view
 * is currently attached as a child. register must come first: it installs a child-attach listener
 * that tracks the ad view and a scroll listener that forwards each event to whatever
 * OnScrollListener is stored for that RecyclerView at the time. Both sets are weak-keyed, so the
 * helper does not keep a RecyclerView reachable.
 */
package com.cytavel.ads.base.view.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.base.BaseAdView
import java.util.Collections
import java.util.WeakHashMap

object RecyclerViewScrollListenerHelper {

    /**
     * Weak references are held; entries go once a RecyclerView is no longer otherwise reachable.
     */
    private val attachedRecyclerViews: MutableSet<RecyclerView> =
        Collections.newSetFromMap(WeakHashMap<RecyclerView, Boolean>())

    /**
     * One listener per registered view; setting one replaces only that view's listener.
     */
    private val scrollListeners = WeakHashMap<RecyclerView, OnScrollListener>()


    fun register(recyclerView: RecyclerView, baseAdView: BaseAdView) {
        // Only the first registration of a RecyclerView counts; a later call with another
        // BaseAdView is ignored.
        if (attachedRecyclerViews.contains(recyclerView)) {
            return
        }
        attachedRecyclerViews.add(recyclerView)
        attachListeners(recyclerView, baseAdView)
    }

    fun setScrollListener(view: RecyclerView?, onScrollListener: OnScrollListener) {
        view ?: return
        // Has no effect on a view that was never registered.
        if (attachedRecyclerViews.contains(view)) {
            scrollListeners[view] = onScrollListener
        }
    }

    fun clearScrollListener(view: RecyclerView?) {
        view ?: return
        if (attachedRecyclerViews.contains(view)) {
            scrollListeners.remove(view)
        }
    }

    private fun attachListeners(view: RecyclerView, baseAdView: BaseAdView) {
        // Captured by both anonymous listeners below and starts false. An ad view that is already
        // a child when register runs reads as not attached until it is attached again.
        var isAttached: Boolean = false
        view.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(child: View) {
                // Only the registered ad view changes the flag; other children are ignored.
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
                // The stored listener is looked up on every event, so replacing or clearing it
                // takes effect on the next event.
                scrollListeners[recyclerView]?.onScrollStateChanged(recyclerView, isAttached, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollListeners[recyclerView]?.onScrolled(recyclerView, dx, dy)
            }
        })
    }


    /**
     * Both callbacks default to no-ops, so subclasses override only what they need.
     */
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
