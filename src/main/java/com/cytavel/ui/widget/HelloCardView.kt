/*
 * A CardView whose setContentPadding also writes View's padding fields directly before running
 * CardView's own handling, and which exposes setMeasuredDimension as setDimensions.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView

class HelloCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    override fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        setPaddingByReflection(left, top, right, bottom)
        super.setContentPadding(left, top, right, bottom)
    }

    //通过反射直接写入View的padding字段
    private fun setPaddingByReflection(left: Int, top: Int, right: Int, bottom: Int) {
        // The padding is written through reflection on View's private fields. If any lookup or
        // write throws, the stack trace is printed and any fields already set keep their new
        // values. setContentPadding still calls super afterwards.
        try {
            val fLeft = View::class.java.getDeclaredField("mPaddingLeft")
            val fTop = View::class.java.getDeclaredField("mPaddingTop")
            val fRight = View::class.java.getDeclaredField("mPaddingRight")
            val fBottom = View::class.java.getDeclaredField("mPaddingBottom")
            fLeft.isAccessible = true
            fTop.isAccessible = true
            fRight.isAccessible = true
            fBottom.isAccessible = true
            fLeft.set(this, left)
            fTop.set(this, top)
            fRight.set(this, right)
            fBottom.set(this, bottom)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDimensions(width: Int, height: Int) {
        // The size set here holds only until the next measure pass sets the measured dimensions
        // again.
        setMeasuredDimension(width, height)
    }

    fun reset() {

    }
}
