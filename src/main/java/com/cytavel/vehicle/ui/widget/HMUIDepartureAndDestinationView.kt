/*
 * Inflates a two-row route card with a departure row and a destination row, and sends taps on each
 * row to an optional callback. setRoute fills the row texts from a RouteAddresses holder. The
 * public setters change icons or Lottie animations, fonts and backgrounds one view at a time.
 * Every view is looked up by id with a safe call, so a layout that lacks an id makes that setter
 * do nothing rather than fail.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.vehicle.ui.R
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.vehicle.ui.utils.getScreenWidth

class HMUIDepartureAndDestinationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read only when a click happens, so setCallback may be called before or after the card is
     * shown. Taps before that call are ignored.
     */
    private var callback: DepartureDestinationCallback? = null

    init {
        // This view is passed as the root, so the layout's views become its children.
        // bindClickListeners must come after this line because it looks those views up.
        LayoutInflater.from(context).inflate(R.layout.hmui_view_departure_and_destination, this)
        bindClickListeners()
    }

    /**
     * Both methods have empty default bodies, so an implementer can override only the row it cares
     * about.
     */
    interface DepartureDestinationCallback {
        //start clicked
        fun onStartClick() {}

        //end clicked
        fun onEndClick() {}
    }

    class RouteAddresses {
        data class Address(
            var status: Int,
            var text: String,
        ) {
            companion object {
                const val STATUS_PLAIN = 0
                const val STATUS_PREFIX = 1
            }

            override fun toString(): String {
                return "State(status=$status, text=$text)"
            }
        }

        /**
         * Either side may stay null. setRoute then leaves that row's current text unchanged.
         */
        var start: Address? = null
        var end: Address? = null
    }

    /**
     * bind click listeners
     */
    private fun bindClickListeners() {
        findViewById<ConstraintLayout>(R.id.clStartAddress)?.apply {
            setOnClickListener {
                callback?.onStartClick()
            }
        }

        findViewById<ConstraintLayout>(R.id.clEndAddress)?.apply {
            setOnClickListener {
                callback?.onEndClick()
            }
        }
    }

    /**
     * set departure and destination click callback
     */
    fun setCallback(callback: DepartureDestinationCallback) {
        this.callback = callback
    }

    fun setRoute(data: RouteAddresses) {
        data.start?.let {
            setStartAddress(it.status, it.text)
        }
        data.end?.let {
            // Only the text of the end address is used. Its status does not change how the
            // destination row looks.
            setDestination(it.text)
        }
    }

    /**
     * 设置起点展示文字
     *
     * @param status           status
     * @param departureAddress 要展示的文字
     */
    private fun setStartAddress(status: Int, departureAddress: String) {
        // Only STATUS_PREFIX takes this branch, and any other status value is treated as plain.
        // Here a fixed lead-in text goes in the prefix view, the address goes in its own view, and
        // the suffix and arrow are shown.
        if (status == RouteAddresses.Address.STATUS_PREFIX) {
            findViewById<TextView>(R.id.tvStartPrefix)?.text = "你将从"
            findViewById<TextView>(R.id.tvStartAddress)?.text = departureAddress
            findViewById<TextView>(R.id.tvStartAddress)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvStartSuffix)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivStartAddressArrow)?.visibility = View.VISIBLE
            // The width cap is applied only in this branch, where the address shares the row with
            // the prefix, the suffix and the arrow.
            limitMaxWidth(
                findViewById<ConstraintLayout>(R.id.clStartAddress),
                findViewById<TextView>(R.id.tvStartAddress)?.id
            )
        } else {

            // The plain form puts the address in the prefix view itself and hides the other three
            // views.
            findViewById<TextView>(R.id.tvStartPrefix)?.text = departureAddress
            findViewById<TextView>(R.id.tvStartAddress)?.visibility = View.GONE
            findViewById<TextView>(R.id.tvStartSuffix)?.visibility = View.GONE
            findViewById<ImageView>(R.id.ivStartAddressArrow)?.visibility = View.GONE
        }

    }

    /**
     * 设置终点展示文字
     *
     * @param destinationName 要展示的文字
     */
    private fun setDestination(destinationName: String) {
        findViewById<AppCompatTextView>(R.id.tvEndAddress)?.text = destinationName
    }

    /**
     * 设置背景
     *
     * @param drawable drawable
     */
    fun setBgDrawable(drawable: Drawable) {
        findViewById<ConstraintLayout>(R.id.clRoot)?.background = drawable

    }

    /**
     * Takes a drawable resource id instead of a Drawable object.
     */
    fun setBgDrawable(resId:Int) {
        findViewById<ConstraintLayout>(R.id.clRoot)?.setBackgroundResource(resId)

    }

    /**
     * 设置起点图标
     *
     * @param startPointRes 起点图标
     * @param width         图标宽
     * @param height        图标高
     * @param rightMargin   起点图标与文字间距
     */
    fun setStartPointImage(startPointRes: Int, width: Int, height: Int, rightMargin: Int) {
        findViewById<LottieAnimationView>(R.id.lavStartPoint)?.apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.height = height
                it.width = width
                it.rightMargin = rightMargin
                this.layoutParams = it
            }
            setImageResource(startPointRes)
        }
    }

    /**
     * 设置起点图标动画
     *
     * @param startPointAnim    lotti动画文件
     * @param imageAssetsFolder 动画文件folder
     * @param width             动画文件宽度
     * @param height            动画文件高度
     * @param rightMargin       动画文件右边距
     */
    fun setStartPointAnimation(
        startPointAnim: Int,
        imageAssetsFolder: String,
        width: Int,
        height: Int,
        rightMargin: Int,
    ) {
        findViewById<LottieAnimationView>(R.id.lavStartPoint)?.apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.height = height
                it.width = width
                it.rightMargin = rightMargin
                this.layoutParams = it
            }
            // Set before the animation so that images referenced by the animation are looked up in
            // this folder.
            setImageAssetsFolder(imageAssetsFolder)
            setAnimation(startPointAnim)
        }
    }

    /**
     * 设置顶部文字字体风格
     *
     * @param typeface 字体风格
     */
    fun setDepartureFont(typeface: Typeface) {
        // Only tvStartAddress is styled, and it is filled just in STATUS_PREFIX mode. In plain
        // mode the text sits in tvStartPrefix, so the three departure font setters have no visible
        // effect on it.
        findViewById<TextView>(R.id.tvStartAddress)?.let { it.typeface = typeface }
    }

    /**
     * 设置顶部文字size
     *
     * @param fontSize 文字size
     */
    fun setDepartureFontSize(fontSize: Float) {
        // The one-argument setTextSize treats the value as scaled pixels (sp).
        findViewById<TextView>(R.id.tvStartAddress)?.setTextSize(fontSize)
    }

    /**
     * 设置顶部文字字体颜色
     *
     * @param color 文字颜色
     */
    fun setDepartureFontColor(color: Int) {
        findViewById<TextView>(R.id.tvStartAddress)?.setTextColor(color)
    }

    /**
     * 设置destination图标
     *
     * @param destinationPointRes destination 图标
     * @param width               图标宽
     * @param height              图标高
     * @param rightMargin         图标与文字间距
     */
    fun setEndPointImage(
        destinationPointRes: Int,
        width: Int,
        height: Int,
        rightMargin: Int,
    ) {
        findViewById<LottieAnimationView>(R.id.lavEndPoint)?.apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.height = height
                it.width = width
                it.rightMargin = rightMargin
                this.layoutParams = it
            }
            setImageResource(destinationPointRes)
        }
    }

    /**
     * 设置destination图标动画
     *
     * @param endPointAnim      lotti动画文件
     * @param imageAssetsFolder 动画文件folder
     * @param width             动画文件宽度
     * @param height            动画文件高度
     * @param rightMargin       动画文件右边距
     */
    fun setEndPointAnimation(
        endPointAnim: Int,
        imageAssetsFolder: String,
        width: Int,
        height: Int,
        rightMargin: Int,
    ) {
        findViewById<LottieAnimationView>(R.id.lavEndPoint)?.apply {
            (layoutParams as? ConstraintLayout.LayoutParams)?.let {
                it.height = height
                it.width = width
                it.rightMargin = rightMargin
                this.layoutParams = it
            }
            setImageAssetsFolder(imageAssetsFolder)
            setAnimation(endPointAnim)
        }
    }

    /**
     * 设置底部文字字体风格
     *
     * @param typeface 字体风格
     */
    fun setDestinationFont(typeface: Typeface) {
        // The destination text is always in tvEndAddress, so these setters affect it whatever the
        // start status is.
        findViewById<AppCompatTextView>(R.id.tvEndAddress)?.let { it.typeface = typeface }
    }

    /**
     * 设置底部文字size
     *
     * @param fontSize 文字size
     */
    fun setDestinationFontSize(fontSize: Float) {
        findViewById<AppCompatTextView>(R.id.tvEndAddress)?.setTextSize(fontSize)
    }

    /**
     * 设置底部文字颜色
     *
     * @param color 文字颜色
     */
    fun setDestinationFontColor(color: Int) {
        findViewById<AppCompatTextView>(R.id.tvEndAddress)?.setTextColor(color)
    }

    /**
     * 设置底部行背景
     *
     * @param drawable drawable
     */
    fun setDestinationBgDrawable(drawable: Drawable) {
        findViewById<ConstraintLayout>(R.id.clEndAddress)?.background = drawable
    }

    /**
     * Caps the given child's width at the screen width minus 190dp. For example, on a
     * 1920-pixel-wide screen with density 1.5, 190dp becomes 285 pixels, so the cap is 1635
     * pixels. A null layout skips all of this, and a null id applies the cloned set unchanged.
     */
    private fun limitMaxWidth(constraintLayout: ConstraintLayout?, @IdRes view: Int?) {
        context?.let {
            constraintLayout?.let {
                val maxWidth =
                    context.getScreenWidth() - DensityUtils.dp2px(context, 190)

                val set = ConstraintSet()
                // clone copies the layout's current constraints, so that applyTo writes back only
                // the added max width and keeps everything else as it was.
                set.clone(constraintLayout)

                view?.let { set.constrainMaxWidth(it, maxWidth) }
                set.applyTo(constraintLayout)
            }
        }
    }

    fun reset() {

    }
}
