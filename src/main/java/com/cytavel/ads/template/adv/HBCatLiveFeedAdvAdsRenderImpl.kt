/*
 * Renders the first ad of a list as a live-feed card. A layout inflated once is filled with an
 * image or video, an audio toggle, a like button, close buttons, a logo, a title and a
 * description, then handed to the HLAdvNativeAdContainer that getView returns. renderAds looks up
 * views by id on each call and replaces their click listeners, so later calls reuse the same views
 * and drawables. The like state lives in starSelected and lasts between renders, and close taps go
 * to the protocol passed in.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.cytavel.ads.R
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.dpToPx
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.widget.SafeLottieAnimationView
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions

/**
 *     desc   : 直播feed流广告
 */
class HBCatLiveFeedAdvAdsRenderImpl(private val context: Context) : IHBAdvAdsRender {
    /**
     * Inflated without a parent on first use; it is never returned directly but is passed to
     * registerNativeAd at the end of renderAds.
     */
    private val contentView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.hb_layou_cat_live_feed_adv_ad, null, false)
    }
    /**
     * The view given out by getView; renderAds registers the inflated layout into it.
     */
    private val hlAdvNativeAdContainer: HLAdvNativeAdContainer by lazy {
        HLAdvNativeAdContainer(context)
    }

    /**
     * Like state kept per renderer instance, so a later renderAds shows the earlier choice without
     * replaying the animation.
     */
    private var starSelected = false

    /**
     * Top-to-bottom gradient of black with a lower alpha at the top, so the mask darkens toward
     * the bottom.
     */
    private val viewMaskDrawable: GradientDrawable by lazy {
        GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                Color.parseColor("#03000000"),
                Color.parseColor("#66000000")
        )
        )
    }
    /**
     * Outlined rounded rectangle for the ad label: 1 dp translucent white stroke, 3 dp corners and
     * no fill colour set.
     */
    private val adTvLabelDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(1f.dpToPx().toInt(), Color.parseColor("#99ffffff"))
            cornerRadius = 3f.dpToPx()
        }
    }

    /**
     * Filled translucent white shape behind the audio area, with 15 dp corners.
     */
    private val llAudioBgDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#33ffffff"))
            cornerRadius = 15f.dpToPx()
        }
    }

    /**
     * Picks the icon from isClickable alone: true loads the on icon and false the off icon. It
     * looks the view up on each call, so both renderAds and the click listener can use it.
     */
    private fun updateAudioIcon(ad: ListenedAd) {
        if (ad.isClickable) {
            ImageLoader.loadUrlIntoView(AUDIO_ON_ICON_URL, contentView.findViewById<ImageView>(R.id.adIvAudio))
        } else {
            ImageLoader.loadUrlIntoView(
                    AUDIO_OFF_ICON_URL,
                    contentView.findViewById<ImageView>(R.id.adIvAudio),
            )
        }
    }

    /**
     * Selected hides the static star and shows the Lottie view, playing it only when animate is
     * true. Unselected reverses the visibility but does not stop or rewind the animation. The
     * label text follows the state.
     */
    private fun updateStarState(animate: Boolean, selected: Boolean) {
        if (selected) {
            contentView.findViewById<ImageView>(R.id.adIvStar).visibility = View.GONE
            contentView.findViewById<SafeLottieAnimationView>(R.id.adLottieStar).visibility = View.VISIBLE
            if (animate) {
                contentView.findViewById<SafeLottieAnimationView>(R.id.adLottieStar).playAnimation()
            }
            contentView.findViewById<TextView>(R.id.adTvStartCount).text = "取消"
        } else {
            contentView.findViewById<ImageView>(R.id.adIvStar).visibility = View.VISIBLE
            contentView.findViewById<SafeLottieAnimationView>(R.id.adLottieStar).visibility = View.GONE
            contentView.findViewById<TextView>(R.id.adTvStartCount).text = "点赞"
        }
    }

    override fun getView(): View = hlAdvNativeAdContainer

    override fun renderAds(
            ads: List<ListenedAd>,
            creativeBean: HBAdCreativeBean,
            protocol: IHBAdvAdsHandlerProtocol,
    ) {
        // Only the first ad is shown. An empty list returns before any view is touched, which
        // leaves the previous render in place.
        val ad = ads.getOrNull(0) ?: return
        val adTvLabel = contentView.findViewById<TextView>(R.id.adTvLabel)
        val ivAdImage = contentView.findViewById<ImageView>(R.id.ivAdImage)
        val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
        val tvAdContent = contentView.findViewById<TextView>(R.id.tvAdContent)
        val ivAudio = contentView.findViewById<ImageView>(R.id.adIvAudio)
        val viewLine = contentView.findViewById<View>(R.id.adViewLine)
        val viewMask = contentView.findViewById<View>(R.id.viewMask)
        val llAudioContainer = contentView.findViewById<LinearLayoutCompat>(R.id.llAudioContainer)
        val ivAdClosed = contentView.findViewById<ImageView>(R.id.ivAdClosed)
        val adIvStar = contentView.findViewById<ImageView>(R.id.adIvStar)
        val flStarContainer = contentView.findViewById<FrameLayout>(R.id.flStarContainer)
        val adLottieStar = contentView.findViewById<SafeLottieAnimationView>(R.id.adLottieStar)
        val tvAdClosed = contentView.findViewById<TextView>(R.id.tvAdClosed)
        val adIvLogo = contentView.findViewById<RatioImageView>(R.id.adIvLogo)
        val tvAdTitle = contentView.findViewById<TextView>(R.id.tvAdTitle)

        adTvLabel.background = adTvLabelDrawable
        // 类型为 3 时展示媒体视图
        if (ad.skipSeconds == 3) {
            // The media branch also sets a 29 dp bottom margin on the description, against 14 dp
            // in the image branch.
            ivAdImage.visibility = View.GONE
            hlMediaView.visibility = View.VISIBLE
            (tvAdContent.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 29f.dpToPx().toInt()
            // 是否可跳过
            if (ad.isSkippable()) {
                // Skippable ads get no audio control or divider, and no mute call is made for
                // them.
                ivAudio.visibility = View.GONE
                viewLine.visibility = View.GONE
            } else {
                ivAudio.visibility = View.VISIBLE
                viewLine.visibility = View.VISIBLE
                // 声音开关配置
                val voiceOn = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                        .getBoolean("switch_cat_adv_ads_voice", true) ?: true
                // With the switch on, which is also its default, the ad is unmuted. With it off no
                // setMuted call is made, so the ad keeps its current mute state.
                if (voiceOn) {
                    ad.setMuted(!voiceOn)
                }
                updateAudioIcon(ad)
                // Each tap passes the negation of isClickable to setMuted and then redraws the
                // icon from isClickable, so both steps follow that one value.
                ivAudio.setOnClickListener {
                    ad.setMuted(!ad.isClickable)
                    updateAudioIcon(ad)
                }
            }
        } else {
            ivAdImage.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
            ivAudio.visibility = View.GONE
            viewLine.visibility = View.GONE
            (tvAdContent.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 14f.dpToPx().toInt()
        }
        viewMask.background = viewMaskDrawable
        llAudioContainer.background = llAudioBgDrawable
        ImageLoader.loadUrlIntoView(CLOSE_ICON_URL, ivAdClosed)
        ImageLoader.loadUrlIntoView(LIKE_ICON_URL, adIvStar)
        // With zero repeats the like animation plays once for each select.
        adLottieStar.repeatCount = 0
        adLottieStar.setAnimationFromUrl(LIKE_LOTTIE_URL)
        // Reapplies the stored state without animation; a like selected before a re-render stays
        // selected but static.
        updateStarState(false, starSelected)

        // setOnClickListener replaces any listener from an earlier render, so repeated calls don't
        // stack close actions. Both close views call the same protocol method.
        ivAdClosed.setOnClickListener {
            protocol.doCloseAd()
        }
        tvAdClosed.setOnClickListener {
            protocol.doCloseAd()
        }
        // Flips the stored state first, then animates only toward selected; deselecting just swaps
        // visibility.
        flStarContainer.setOnClickListener {
            starSelected = !starSelected
            updateStarState(true, starSelected)
        }

        // 加载广告logo
        val adLogoUrl = ad.landingUrl
        // landingUrl serves as the logo image source; a null or blank value hides the logo instead
        // of loading it.
        if (adLogoUrl.isNullOrBlank()) {
            adIvLogo.visibility = View.GONE
        } else {
            adIvLogo.visibility = View.VISIBLE
            val requestFacebook = ImageRequest.Builder2(adLogoUrl, LoadOptions.Builder().build()).build()
            // Both callbacks are empty, so the outcome of the load is not acted on here.
            ImageLoader.loadStrategyWithCallbacks(requestFacebook, adIvLogo, { }, { })
        }
        // A null name still gives "@" alone. Name and description are both trimmed.
        tvAdTitle.text = "@${ad.adName?.trim() ?: ""}"

        // 加载描述
        tvAdContent.text = ad.adDescription?.trim() ?: ""
        // Only the logo is added as a click view. Title, description and image are set as asset
        // views, then registerNativeAd is called last with the layout, the ad and the media view.
        hlAdvNativeAdContainer.addClickViews(adIvLogo)
        hlAdvNativeAdContainer.setDescView(tvAdContent)
        hlAdvNativeAdContainer.setTitleView(tvAdTitle)
        hlAdvNativeAdContainer.setImageViews(ivAdImage)
        hlAdvNativeAdContainer.registerNativeAd(contentView, ad, hlMediaView)
    }

    /**
     * Remote assets loaded during rendering: the like animation, the like and close icons, and the
     * two audio icons.
     */
    companion object {
        private const val LIKE_LOTTIE_URL = "https://m.cytavel.com/resource/helloyun/16215/eyTUO_like2.json"
        private const val LIKE_ICON_URL = "https://m.cytavel.com/resource/helloyun/16215/5Rw38_pet_live_like@2x.png?x-oss-process=image/quality,q_80"
        private const val CLOSE_ICON_URL = "https://m.cytavel.com/resource/helloyun/16215/8MVwR-bavb.png?x-oss-process=image/format,webp"
        private const val AUDIO_OFF_ICON_URL = "https://m.cytavel.com/resource/helloyun/16215/OnN6C_Group%201312322195.png?x-oss-process=image/format,webp"
        private const val AUDIO_ON_ICON_URL = "https://m.cytavel.com/resource/helloyun/16215/85S5U_Group%201312322196.png?x-oss-process=image/format,webp"
    }
}
