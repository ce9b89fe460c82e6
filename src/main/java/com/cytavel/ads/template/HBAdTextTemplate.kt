/*
 * A view that renders a text ad from a template's segment data. bindingData parses the segment
 * JSON into a background color, a title built from colored pieces, two float-image URLs and
 * optional image sizes, then stores the URLs and sizes in fields. onSizeChanged calls
 * processImageSize, which applies those sizes to the two ImageViews and starts an image load for
 * each non-empty URL. The org* fields remember what was last loaded, so repeated size changes do
 * not start a new load each time. Images appear only if bindingData has run before a size change
 * or before processImageSize is called directly.
 */
package com.cytavel.ads.template

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.cytavel.allpay.utils.span.RichTextBuilder
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.util.ImageCachePaths
import com.cytavel.ads.util.JsonUtils
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions
import java.io.Serializable
import kotlin.math.abs

class HBAdTextTemplate @JvmOverloads constructor(

    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : BaseTemplate(context, attrs, defStyleAttr) {

    /**
     * The layout is inflated without a parent, so the full-size, centered FrameLayout params are
     * set by hand before the view is added.
     */
    init {
        // 加载布局文件
        val view = LayoutInflater.from(context)
            .inflate(R.layout.hb_ad_temp_text, null).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
                )
            }
        addView(view)
    }

    override var templateType: TemplateType = TemplateType("temp_text")

    /**
     * Set by bindingData and read only by processImageSize, which loads the image when the value
     * is non-empty.
     */
    private var leftImageUlr: String? = null
    private var rightImageUlr: String? = null

    /**
     * Matches the segment JSON. main_title holds a JSON string that is parsed again as a list of
     * TextStyleBean, and ext holds the FloatImgSize fields.
     */
    data class TextBean(
        var color_bottom: String? = null,
        var buoy_left_img: String? = null,
        var buoy_right_img: String? = null,
        var main_title: String? = null,
        var ext: Model? = null,
    ): Serializable

    data class TextStyleBean(
        var text: String? = null,
        var color: String? = null
    ): Serializable


    /**
     * -1 marks a size as not given. A side is resized only when both its width and height are
     * above -1.
     */
    data class FloatImgSize(
        /**
         * 浮层左图宽
         */
        var buoy_left_img_w: Int = -1,
        /**
         * 浮层左图高
         */
        var buoy_left_img_h: Int = -1,
        /**
         * 浮层右图宽
         */
        var buoy_right_img_w: Int = -1,
        /**
         * 浮层右图高
         */
        var buoy_right_img_h: Int = -1,
    ): Serializable

    /**
     * Stays null when ext is absent or fails to parse. processImageSize then leaves every computed
     * size at 0.
     */
    private var floatImgSizeBean: FloatImgSize? = null

    override fun bindingData(templateBean: TemplateBean?) {
        // try/finally with no catch: onTemplateLoadSuccess runs after the early return on a null
        // textBean and after any exception, and the exception still propagates.
        try {
            val textBean =
                JsonUtils.fromJson(JsonUtils.toJson(templateBean?.segment), TextBean::class.java) ?: return

            // A malformed main_title gives null, so the title text is left as it was.
            val mainTitleList = try {
                JsonUtils.fromJsonType<List<TextStyleBean>>(
                    textBean.main_title, object : TypeToken<List<TextStyleBean>>() {}.type
                )
            } catch (e: Exception) {
                null
            }

            // 背景色
            setBackgroundColor(Color.parseColor(textBean.color_bottom ?: "#ffffff"))

            if (mainTitleList.isNullOrEmpty().not()) {
                val spanBuilder = RichTextBuilder.from("")
                for (mainTitleTextBean in mainTitleList ?: return) {
                    // Pieces with null or empty text are dropped along with their color.
                    if (mainTitleTextBean.text.isNullOrEmpty()) {
                        continue
                    }
                    spanBuilder.append(mainTitleTextBean.text!!)
                    // Each piece's color is set right after its text is appended. A piece without
                    // a color uses #333333.
                    spanBuilder.setForegroundColor(Color.parseColor(mainTitleTextBean.color ?: "#333333"))
                }
                // The title is only replaced when the list is non-empty, so an empty list keeps
                // the earlier text.
                findViewById<TextView>(R.id.adTvTitle).text = spanBuilder.build()
            }

            leftImageUlr = textBean.buoy_left_img
            rightImageUlr = textBean.buoy_right_img

            // 左右图片尺寸
            floatImgSizeBean = try {
                JsonUtils.fromJson(
                    JsonUtils.toJson(textBean.ext), FloatImgSize::class.java
                )
            } catch (e: Exception) {
                null
            }
        } finally {
            // 加载成功
            onTemplateLoadSuccess()
        }
    }

    /**
     * Width, height and URL of the last load started for each side. They start at 0 and null,
     * which is what an unsized, unloaded image computes to.
     */
    private var orgLeftWidth = 0
    private var orgLeftHeight = 0
    private var orgRightWidth = 0
    private var orgRightHeight = 0
    private var orgLeftUrl: String? = null
    private var orgRightUrl: String? = null

    fun processImageSize() {
        var iLeftWidth = 0
        var iLeftHeight = 0
        var iRightWidth = 0
        var iRightHeight = 0
        floatImgSizeBean?.let { floatImgSize ->
            if (floatImgSize.buoy_left_img_h > -1) {
                if (floatImgSize.buoy_left_img_w > -1) {
                    // The configured value is halved before conversion. For example,
                    // buoy_left_img_w = 120 passes 60f to dpToPx.
                    val leftWidth = DensityUtils.dpToPx(floatImgSize.buoy_left_img_w / 2f)
                    val leftHeight = DensityUtils.dpToPx(floatImgSize.buoy_left_img_h / 2f)
                    iLeftWidth = leftWidth.toInt()
                    iLeftHeight = leftHeight.toInt()
                    // Compared against the last loaded size, not the current params. While no load
                    // has happened, the params are reassigned on every call.
                    if (iLeftWidth != orgLeftWidth || iLeftHeight != orgLeftHeight) {
                        findViewById<ImageView>(R.id.adIvLeftImg).layoutParams.width = iLeftWidth
                        findViewById<ImageView>(R.id.adIvLeftImg).layoutParams.height =
                            iLeftHeight
                    }
                }
            }

            if (floatImgSize.buoy_right_img_h > -1) {
                if (floatImgSize.buoy_right_img_w > -1) {
                    val rightWidth = DensityUtils.dpToPx(floatImgSize.buoy_right_img_w / 2f)
                    val rightHeight = DensityUtils.dpToPx(floatImgSize.buoy_right_img_h / 2f)
                    iRightWidth = rightWidth.toInt()
                    iRightHeight = rightHeight.toInt()
                    if (iRightWidth != orgRightWidth || iRightHeight != orgRightHeight) {
                        findViewById<ImageView>(R.id.adIvRightImg).layoutParams.width =
                            iRightWidth
                        findViewById<ImageView>(R.id.adIvRightImg).layoutParams.height =
                            iRightHeight
                    }
                }
            }
        }

        // Only reloads when there is a URL and the URL or computed size differs from that of the
        // last load. onSizeChanged can fire repeatedly, and this check keeps it from starting a new
        // request each time.
        if (leftImageUlr.isNullOrEmpty().not() && (leftImageUlr != orgLeftUrl || iLeftWidth != orgLeftWidth || iLeftHeight != orgLeftHeight)) {
            // The cache key is the absolute hashCode as a decimal string: a hashCode of -5 looks
            // up "5". When cachePath returns null or empty, the network URL is used.
            val cachedPath = ImageCachePaths.cachePath(abs(leftImageUlr?.hashCode() ?: 0).toString())
            val targetUrl = if (cachedPath.isNullOrEmpty()) leftImageUlr else cachedPath
            val options = LoadOptions.Builder()
                .withPlaceholder(R.drawable.hb_ad_icon_image_default)
                .withErrorRes(R.drawable.hb_ad_icon_image_default)
                .build()

            val request = ImageRequest.Builder2(targetUrl, options).build()
            ImageLoader.loadStrategyWithCallbacks(
                request,
                findViewById(R.id.adIvLeftImg),
                { findViewById<ImageView>(R.id.adIvLeftImg).visibility = View.GONE },
                { findViewById<ImageView>(R.id.adIvLeftImg).visibility = View.VISIBLE }
            )
            // Recorded as soon as the load is started, not when it finishes, so a later call with
            // the same URL and size skips it even if the load failed.
            orgLeftWidth = iLeftWidth
            orgLeftHeight = iLeftHeight
            orgLeftUrl = leftImageUlr
        }

        // Same gate as the left image: skipped when the URL is null or empty, or when the URL and
        // size both match the last load.
        if (rightImageUlr.isNullOrEmpty().not() && (rightImageUlr != orgRightUrl || iRightWidth != orgRightWidth || iRightHeight != orgRightHeight)) {

            // Same cache lookup as the left image, keyed on the right URL.
            val cachedPath = ImageCachePaths.cachePath(abs(rightImageUlr?.hashCode() ?: 0).toString())
            val targetUrl = if (cachedPath.isNullOrEmpty()) rightImageUlr else cachedPath
            val options = LoadOptions.Builder()
                .withPlaceholder(R.drawable.hb_ad_icon_image_default)
                .withErrorRes(R.drawable.hb_ad_icon_image_default)
                .build()

            val request = ImageRequest.Builder2(targetUrl, options).build()
            ImageLoader.loadStrategyWithCallbacks(
                request,
                findViewById(R.id.adIvRightImg),
                { findViewById<ImageView>(R.id.adIvRightImg).visibility = View.GONE },
                { findViewById<ImageView>(R.id.adIvRightImg).visibility = View.VISIBLE }
            )
            // Updating these after the request keeps the gate above from loading the same URL and
            // size again.
            orgRightWidth = iRightWidth
            orgRightHeight = iRightHeight
            orgRightUrl = rightImageUlr
        }
    }


    override val view: View
        get() = this

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs on every size change, including the first layout, so image sizing and loading wait
        // until the view has a size.
        processImageSize()
    }

    /**
     * Left empty, so any click listener passed in is ignored.
     */
    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
        // 文案浮层无点击事件
    }
}
