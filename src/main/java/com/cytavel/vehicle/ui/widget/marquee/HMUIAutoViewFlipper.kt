/*
 * Shows one adapter child at a time and resizes itself to fit that child. setAdapter wraps the
 * given adapter in a MeasuringAdapter, which measures each child it produces with no size limit
 * and passes that size to a callback. The callback rewrites this view's layout params to fit the
 * child plus padding, with the width capped at the last AT_MOST width that onMeasure recorded.
 * Nothing is resized until onMeasure has run with an AT_MOST width spec, and after that only when
 * the child size differs from the one last applied.
 */
package com.cytavel.vehicle.ui.widget.marquee

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterViewFlipper

open class HMUIAutoViewFlipper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdapterViewFlipper(context, attrs) {

    /**
     * Stays null until an AT_MOST measure pass, and while it is null the resize callback does
     * nothing.
     */
    private var maxWidth: Int? = null

    /**
     * Width of the child size last applied; -1 means none yet, so the first measured child always
     * counts as a change.
     */
    private var lastWidth: Int = -1

    private var lastHeight: Int = -1

    open fun refresh() {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // EXACTLY and UNSPECIFIED passes leave any cap recorded earlier in place.
        if (widthMode == MeasureSpec.AT_MOST) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec)
        }
    }

    override fun setAdapter(adapter: Adapter?) {
        val wrapperAdapter = if (adapter == null) {
            null
        } else {
            // Setting the same adapter again reuses the existing wrapper instead of wrapping it a
            // second time.
            if ((this.adapter as? MeasuringAdapter)?.adapter === adapter) {
                this.adapter
            } else {
                MeasuringAdapter(adapter) { width, height ->
                    val maxWidth = this.maxWidth

                    // For example, with padding 8 on each side, a child 300 wide and maxWidth 250,
                    // the width becomes min(8+300+8, 250) = 250.
                    if (maxWidth != null && (lastWidth != width || lastHeight != height)) {
                        val params = layoutParams

                        params.width =
                            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                                params.width
                            } else {
                                (paddingStart + width + paddingEnd).coerceAtMost(
                                    maxWidth ?: Int.MAX_VALUE
                                )
                            }
                        params.height =
                            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                                params.height
                            } else {
                                paddingTop + height + paddingBottom
                            }


                        lastWidth = width
                        lastHeight = height
                        // Assigning layoutParams again makes the view lay itself out with the new
                        // size.
                        layoutParams = params
                    }
                }
            }
        }
        super.setAdapter(wrapperAdapter)
    }

    private class MeasuringAdapter(
        val adapter: Adapter,
        val childMeasureCallback: (Int, Int) -> Unit
    ) : Adapter {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = adapter.getView(position, convertView, parent)
            // Both arguments are the UNSPECIFIED constant, so the child measures to its natural
            // size with no limit.
            val spec = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            view.measure(spec, spec)
            val width = view.measuredWidth
            val height = view.measuredHeight
            // Runs on every getView, recycled views included, so each shown child may trigger a
            // resize.
            childMeasureCallback.invoke(width, height)
            return view
        }

        override fun getCount(): Int = adapter.count

        override fun getItem(position: Int): Any? = adapter.getItem(position)

        override fun getItemId(position: Int): Long = adapter.getItemId(position)

        override fun getItemViewType(position: Int): Int = adapter.getItemViewType(position)

        override fun getViewTypeCount(): Int = adapter.viewTypeCount

        override fun hasStableIds(): Boolean = adapter.hasStableIds()

        override fun isEmpty(): Boolean = adapter.isEmpty

        /**
         * Observers go straight to the wrapped adapter, so its data changes reach the flipper
         * without passing through the wrapper.
         */
        override fun registerDataSetObserver(observer: DataSetObserver) {
            adapter.registerDataSetObserver(observer)
        }

        override fun unregisterDataSetObserver(observer: DataSetObserver) {
            adapter.unregisterDataSetObserver(observer)
        }
    }
}
