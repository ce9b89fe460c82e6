/*
 * A RecyclerView whose height can be capped, either from the maxHeight XML attribute at
 * construction or through the maxHeight property later. When the cap is positive, each measure
 * pass replaces the parent's height spec with an AT_MOST spec of the cap, so the list sizes to its
 * content up to that limit. A cap of zero leaves measuring unchanged.
 */
package com.cytavel.allpay.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.allpay.R

class PayMaxHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                         defStyleAttr: Int = 0)
    : RecyclerView(context, attrs, defStyleAttr) {

    private var maxHeightPx: Int = 0

    var maxHeight: Int
        get() = maxHeightPx
        set(value) {
            maxHeightPx = value
            // Changing the cap needs a new measure pass, which requestLayout asks for.
            requestLayout()
        }

    init {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.PayMaxHeightRecyclerView)

        // Falls back to 0 when the attribute is absent; match_parent and wrap_content come back
        // negative, so they leave the cap off.
        maxHeightPx = array.getLayoutDimension(R.styleable.PayMaxHeightRecyclerView_maxHeight, maxHeightPx)

        // The typed array must be released once its values are read.
        array.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Custom height
        var heightSpec = heightSpec
        if (maxHeightPx > 0)
            // This replaces the parent's constraint rather than narrowing it, so a 300px cap under
            // a 200px parent limit still allows 300px.
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthSpec, heightSpec)
    }

    fun reset() {
    }


}
