/*
 * Renders an ad template from a remote style description. The template's segment is converted to a
 * DSLBean, and then either a MagicBoxLayout loads the style with its data or a fallback image is
 * shown. bindingData drives the flow. The layout is placed into contentFl only after its
 * asynchronous load succeeds, while a missing style URL, an empty data map or a load failure all
 * lead to displayRevealImg. magicLayout is shared state: displayRevealImg clears it, so the next
 * bindingData call empties contentFl and builds a fresh layout.
 */
package com.cytavel.ads.template

import android.content.Context
import com.cytavel.magiccube.parser.core.ErrorCodes
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.MobileAds
import com.cytavel.ads.R
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.Model
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.util.JsonUtils
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions
import com.cytavel.magiccube.util.isNotBlank
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.widget.MagicBoxLayout
import java.io.Serializable

class HBDSLTemplate @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr) {

    var magicLayout: MagicBoxLayout? = null
    /**
     * The single full-size child of this view; each rendered result, whether the style layout or
     * the fallback image, replaces its contents.
     */
    lateinit var contentFl: FrameLayout

    init {
        // White by default; bindingData switches to transparent unless the default ad background
        // is enabled.
        setBackgroundColor(Color.WHITE)
        contentFl = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        addView(contentFl)
    }

    override var templateType: TemplateType = TemplateType("temp_style")

    override fun release() {
        super.release()
        magicLayout?.refreshAll()
    }

    override fun bindingData(templateBean: TemplateBean?) {
        try {
            if (!hasEnableAdsDefaultBg()) {
                setBackgroundColor(Color.TRANSPARENT)
            }
            // A null layout means no style is attached, either on the first bind or after a
            // fallback, so old content is dropped before parsing again.
            if (magicLayout == null) {
                contentFl.removeAllViews()
            }
            // The segment is serialized and parsed again to map its untyped content onto DSLBean's
            // fields. A segment without _styleId leaves the view as it stands.
            val templateData = JsonUtils.fromJson(JsonUtils.toJson(templateBean?.segment), DSLBean::class.java)
            ErrorCodes.recordStart()
            if (templateData == null || templateData._styleId == null) {
                return
            }
            if (templateData.styleUrl == null) {
                displayRevealImg(templateData)
                return
            }
            if (magicLayout == null) {
                magicLayout = MagicBoxLayout(context).apply {
                    this.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                }
            }
            val data = templateData.data
            // Only a present but empty map counts as empty, and null data is still passed to the
            // loader. The layout created just above is discarded here by displayRevealImg.
            if (data != null && data.isEmpty()) {
                ErrorCodes.recordEmpty()
                displayRevealImg(templateData)
                return
            }
            if (magicLayout == null) {
                return
            }
            val context = context
            val openWebBlock: (String) -> Unit = { url ->
                MobileAds.openLink(context, url)
            }
            val time = System.currentTimeMillis()
            // The scene is fixed to ads, and the sub-scene comes from templateType.
            val config = CubeConfig.Builder()
                    .withScene("ads")
                    .withSubScene(templateType.templateId)
                    .build()
            magicLayout?.loadWithListener(templateData.styleUrl!!, templateData.data, config, object : LoadCallback {
                override fun onSuccess() {
                    (magicLayout?.parent as? ViewGroup)?.removeView(magicLayout)
                    contentFl.removeAllViews()
                    contentFl.addView(magicLayout)
                    AdLog.log("dsl Load success: >> duration: ${System.currentTimeMillis() - time}")
                }

                override fun onFailure(code: Int, message: String?) {
                    // The fallback also nulls magicLayout, so the failed layout is not reused on
                    // the next bind.
                    displayRevealImg(templateData)
                    AdLog.log("dsl Load failed [$code, $message] >> duration:${System.currentTimeMillis() - time}")
                }
            }, openWebBlock)
        } finally {
            // This runs on every path, including the early returns, and before the asynchronous
            // style load reports back. Callers are therefore told of success even when nothing was
            // rendered.
            onTemplateLoadSuccess()
        }
    }

    /**
     * Shows the segment's default image as the whole content. If defaultImg is null, nothing is
     * drawn and contentFl keeps its previous views.
     */
    private fun displayRevealImg(templateData: DSLBean) {
        magicLayout = null
        val context = context
        val defaultImg = RatioImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        val defaultImgUrl = templateData.defaultImg
        if (defaultImgUrl != null) {
            // The same bundled icon serves as both the placeholder and the error image.
            val loadOptions = LoadOptions.Builder()
                    .withPlaceholder(R.drawable.hb_ad_icon_image_default)
                    .withErrorRes(R.drawable.hb_ad_icon_image_default)
                    .build()
            val picLoader = ImageRequest.Builder2(defaultImgUrl, loadOptions).build()
            ImageLoader.loadStrategyWithCallbacks(picLoader, defaultImg, {}, {})
            // Clicks open defaultUrl only when it is not blank; otherwise the image takes no
            // clicks.
            if (isNotBlank(templateData.defaultUrl)) {
                defaultImg.setOnClickListener {
                    MobileAds.openLink(context, templateData.defaultUrl)
                }
            }
            contentFl.removeAllViews()
            contentFl.addView(defaultImg, 0)
        }
    }

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    override val view: View
        get() = this

    /**
     * Fields are filled by name from the segment JSON. _styleId only gates rendering, and ext is
     * not read here.
     */
    private data class DSLBean(
            var _styleId: String? = null,
            var data: Map<String, Any>? = null,
            var defaultImg: String? = null,
            var defaultUrl: String? = null,
            var ext: Model? = null,
            var styleUrl: String? = null
    ) : Serializable
}
