/*
 * Wraps a BaseWidgetView in a WeakReference and exposes properties named like View animation
 * properties, so a property animator can read and write them by name. Each accessor looks up the
 * view again on every call. When the view is gone, most getters return a fixed fallback, and every
 * setter does nothing. The width and height setters also push the new size to the widget engine's
 * node before changing the layout params. Skew values live in the view's animationMatrix and only
 * take effect on API 29 and above.
 */
package com.cytavel.magiccube.v2.anim

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import java.lang.ref.WeakReference

/**
 * 弱引用持有 widget, 供属性动画读写 view 的属性
 * 收口取 view 时的异常, 同时减少 ?.
 */
class WKAnimatorViewWrapper<VIEW : View>(widget: BaseWidgetView<VIEW>) {
    /**
     * Held weakly, so an animator that keeps this wrapper does not keep the widget alive once it
     * is released.
     */
    private val weakWidget = WeakReference(widget)
    private val widget: BaseWidgetView<VIEW>?
        get() = weakWidget.get()
    private val view: View?
        get() {
            // Any Throwable from reading widget.view becomes null, so callers only need to handle
            // the null case.
            return try {
                widget?.view
            } catch (t: Throwable) {
                null
            }
        }

    var backgroundColor: Int
        get() {
            // Only a ColorDrawable background yields a color; any other drawable, or no
            // background, reads as Color.TRANSPARENT.
            return (view?.background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        }
        set(value) {
            view?.setBackgroundColor(value)
        }
    var rotation: Float
        get() = view?.rotation ?: 0f
        set(value) {
            view?.rotation = value
        }
    var rotationY: Float
        get() = view?.rotationY ?: 0f
        set(value) {
            view?.rotationY = value
        }
    var rotationX: Float
        get() = view?.rotationX ?: 0f
        set(value) {
            view?.rotationX = value
        }
    /**
     * Without a view, scale reads as 0f rather than the View default of 1f, while alpha below
     * falls back to 1f.
     */
    var scaleY: Float
        get() = view?.scaleY ?: 0f
        set(value) {
            view?.scaleY = value
        }
    var scaleX: Float
        get() = view?.scaleX ?: 0f
        set(value) {
            view?.scaleX = value
        }
    var translationX: Float
        get() = view?.translationX ?: 0f
        set(value) {
            view?.translationX = value
        }
    var translationY: Float
        get() = view?.translationY ?: 0f
        set(value) {
            view?.translationY = value
        }
    var alpha: Float
        get() = view?.alpha ?: 1f
        set(value) {
            view?.alpha = value
        }
    var width: Int
        get() = widget?.view?.width ?: 0
        set(value) {
            // The engine node's width is set before the layout params; reassigning the same params
            // object makes the view request a new layout, and with null layout params only the
            // node changes.
            val v = view ?: return
            widget?.getEngine()?.node?.setWidth(value.toFloat())
            v.layoutParams?.let { it.width = value; v.layoutParams = it }
        }
    var height: Int
        get() = view?.height ?: 0
        set(value) {
            val v = view ?: return
            widget?.getEngine()?.node?.setHeight(value.toFloat())
            v.layoutParams?.let { it.height = value; v.layoutParams = it }
        }
    var skewX: Float
        get() {
            // Element 1 of the 3x3 values is Matrix.MSKEW_X; animationMatrix is preferred and the
            // view's full matrix is used when none is set, and below API 29 skew always reads 0f.
            return if (Build.VERSION.SDK_INT >= 29) {
                val animMatrix = view?.animationMatrix ?: view?.matrix
                if (animMatrix == null) {
                    0f
                } else {
                    return FloatArray(9).apply { animMatrix.getValues(this) }[1]
                }
            } else {
                0f
            }
        }
        set(value) {
            if (Build.VERSION.SDK_INT >= 29) {
                val v = view
                if (v == null) {
                    return
                }
                // setSkew pivots on the view centre, so a measured size is needed; for a 200x100
                // view the pivot is (100, 50), and the current MSKEW_Y is passed back so only the
                // X skew changes.
                if (v.width > 0 && v.height > 0) {
                    val animMatrix = v.animationMatrix ?: Matrix()
                    val values = FloatArray(9).apply { animMatrix.getValues(this) }
                    animMatrix.setSkew(
                            value,
                            values[Matrix.MSKEW_Y],
                            v.width / 2f,
                            v.height / 2f
                    )
                    v.animationMatrix = animMatrix
                } else {
                    // 尚未布局时, 等布局后再按中心点设置
                    val animMatrix = v.animationMatrix ?: Matrix()
                    // The matrix is captured now, but its values are read and skewed when the
                    // posted runnable runs, using the width and height the view has at that point.
                    v.post {
                        val values = FloatArray(9).apply { animMatrix.getValues(this) }
                        animMatrix.setSkew(
                                value,
                                values[Matrix.MSKEW_Y],
                                v.width / 2f,
                                v.height / 2f
                        )
                        v.animationMatrix = animMatrix
                    }
                }
            }
        }
    var skewY: Float
        get() {
            if (Build.VERSION.SDK_INT >= 29) {
                val animMatrix = view?.animationMatrix ?: view?.matrix
                if (animMatrix == null) {
                    return 0f
                } else {
                    // Element 3 of the values array is Matrix.MSKEW_Y.
                    return FloatArray(9).apply { animMatrix.getValues(this) }[3]
                }
            }
            return 0f
        }
        set(value) {
            if (Build.VERSION.SDK_INT >= 29) {
                // Unlike skewX, this setter does not wait for layout; before layout, width and
                // height are 0, so the pivot is (0, 0).
                val v = view ?: return
                val animMatrix = v.animationMatrix ?: Matrix()
                val values = FloatArray(9).apply { animMatrix.getValues(this) }
                animMatrix.setSkew(
                        values[Matrix.MSKEW_X],
                        value,
                        v.width / 2f,
                        v.height / 2f
                )
                v.animationMatrix = animMatrix
            }
        }
}
