/*
 * Holds the display settings and callbacks used when an insert dialog is shown. Values are set on
 * the mutable Builder through chained calls and copied once into DialogParams by build(). The
 * copied properties stay var, so they can still be reassigned after building. When
 * DynamicDialogVersion.isV2Version is true, build() forces cancelable on, which makes
 * InsertDialogController pick the full-screen WKDialogV2.
 */
package com.cytavel.magiccube.loader

import android.view.Gravity
import com.cytavel.magiccube.util.DynamicDialogVersion
import com.cytavel.magiccube.v2.click.AdapterFilter
import com.cytavel.magiccube.v2.click.AdapterListener
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.click.UrlInterceptor

/**
 * 弹框加载参数
 */
class DialogParams private constructor(builder: Builder) {

    /**
     * Each property is copied from the builder at construction, so later changes to the Builder do
     * not reach an already built instance.
     */
    var extras: HashMap<String, Any>? = builder.extras
    var tag = builder.tag
    var dimAmount = builder.dimAmount
    var gravity = builder.gravity
    var canceledOnTouchOutside = builder.canceledOnTouchOutside
    var urlListener = builder.urlListener
    var adapterListener = builder.adapterListener
    var viewListener = builder.viewListener
    var paramsListener = builder.paramsListener
    var cancelable = builder.cancelable
    var fullscreen = builder.fullscreen
    var showOnLoad = builder.showOnLoad

    class Builder {
        var extras: HashMap<String, Any>? = null
        var tag: String? = null
        var dimAmount = 0.5f
        /**
         * The default places the content at the bottom, centred horizontally.
         */
        var gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        var canceledOnTouchOutside = true
        var urlListener: UrlInterceptor? = null
        var adapterListener: AdapterFilter? = null
        var viewListener: AdapterListener? = null
        var paramsListener: ParamsListener? = null
        /**
         * InsertDialogController uses this flag to choose WKDialogV2 when true and WKDialog when
         * false; it is not passed to Dialog.setCancelable.
         */
        var cancelable = false
        /**
         * Both dialog classes pass this value to setCancelable, so it decides whether the back key
         * can cancel the dialog.
         */
        var fullscreen = true
        var showOnLoad = false

        /**
         * No builder method sets this back to false; only the property itself can.
         */
        fun makeCancelable(): Builder {
            cancelable = true
            return this
        }

        fun withExtras(extras: HashMap<String, Any>?): Builder {
            this.extras = extras
            return this
        }

        fun withTag(tag: String?): Builder {
            this.tag = tag
            return this
        }

        fun withGravity(gravity: Int): Builder {
            this.gravity = gravity
            return this
        }

        fun withCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): Builder {
            this.canceledOnTouchOutside = canceledOnTouchOutside
            return this
        }

        fun withShowOnLoad(showOnLoad: Boolean): Builder {
            this.showOnLoad = showOnLoad
            return this
        }

        /**
         * Clamps the value into 0..1; for example 1.5 becomes 1.0, -0.2 becomes 0.0 and 0.3 is
         * kept. Only WKDialog applies it, because WKDialogV2 always uses 0.5.
         */
        fun withDimAmount(dimAmount: Float): Builder {
            this.dimAmount = when {
                dimAmount <= 0.0f -> 0.0f
                dimAmount >= 1.0f -> 1.0f
                else -> dimAmount
            }
            return this
        }

        fun withUrlListener(listener: UrlInterceptor): Builder {
            urlListener = listener
            return this
        }

        fun withAdapterListener(listener: AdapterFilter): Builder {
            adapterListener = listener
            return this
        }

        fun withViewListener(listener: AdapterListener): Builder {
            viewListener = listener
            return this
        }

        fun withParamsListener(listener: ParamsListener): Builder {
            paramsListener = listener
            return this
        }

        fun withFullscreen(fullscreen: Boolean) : Builder{
            this.fullscreen = fullscreen
            return this
        }

        fun build(): DialogParams {
            //弹框模拟系统弹框效果，强制改为全屏
            if (DynamicDialogVersion.isV2Version){
                // Runs before the copy, so in V2 mode every built instance has cancelable set to
                // true whatever the caller chose.
                makeCancelable()
            }
            return DialogParams(this)
        }
    }
}
