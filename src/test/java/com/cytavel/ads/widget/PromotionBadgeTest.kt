/*
 * loadPromotion fetches slot promo_main through HBMultiAdViewModel, as a page would, and hands the
 * resulting sources to a new HBPromotionView through a PromotionAdSlot. It then waits for onLoaded
 * and, when a badge is wanted, for the badge image to receive a drawable. The server answers POST
 * requests with the slot JSON, which carries the head image and the optional pendant in the slot's
 * ext. It answers every other request with the bytes of a drawable from the module's resources,
 * typed as PNG. The tests check which URLs reached the loaded model, and whether the view's second
 * child, the badge holder, is shown.
 */
package com.cytavel.ads.widget

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.Tactics
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.idleUntil
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.promotion.HBPromotionView
import com.cytavel.ads.widget.promotion.PromotionAdSlot
import com.cytavel.ads.widget.promotion.asset.PromotionModel
import com.cytavel.ads.widget.promotion.callback.PromotionCallback
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.UbtTestSetup
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * A page's promotion (HBPromotionView) shows the slot that the ad server (a local server) returns: the slot's head
 * image, creative and corner badge (the slot's pendant) are downloaded first, then the ad shows with the badge above it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PromotionBadgeTest {
    private val server = MockWebServer()
    /**
     * The relative path resolves against the working directory, which for Gradle unit tests is the
     * module folder. Real PNG bytes let the badge ImageView end up with a non-null drawable.
     */
    private val png = File("src/main/res/drawable/hmui_share_view_wechat.png").readBytes()
    /**
     * Set by onLoaded; stays null until the view reports its model.
     */
    private var loaded: PromotionModel? = null

    @After
    fun stop() = server.shutdown()

    /** The page fetches its promotion slot through the SDK, then hands the ad server's answer to its promotion view. */
    private fun loadPromotion(withBadge: Boolean): HBPromotionView {
        // Started before the reply is built, because server.url supplies the image URLs embedded
        // in it.
        server.start()
        // Spliced into the slot's ext right after headBackgroundImage, hence the leading comma.
        // With withBadge false it is empty, leaving headBackgroundImage as ext's only field.
        val badge = if (withBadge) ""","pendant":{"url":"${server.url("/badge.png")}","width":120,"height":60}""" else ""
        server.dispatcher = object : Dispatcher() {
            // Slot requests are the only POSTs; every other request gets the same PNG body with a
            // PNG content type.
            override fun dispatch(request: RecordedRequest) = if (request.method == "POST") MockResponse().setBody(
                """{"code":0,"msg":"","data":{"adm":[{"impid":"promo_main","traceId":"t1",""" +
                    """"ext":{"headBackgroundImage":"${server.url("/head.png")}"$badge},"creative":[{"id":"c1",""" +
                    """"templateId":"temp_img","segment":{"image":{"url":"${server.url("/c1.png")}"}}}]}]}}""")
            else MockResponse().addHeader("Content-Type", "image/png").setBody(Buffer().write(png))
        }
        val app = RuntimeEnvironment.getApplication()
        ConfigCenterManager.initialize(app)
        UbtTestSetup.ensureInit(app)
        AdsManager.init(app, RetrofitAdConfig(Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()))
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The view model is obtained with the activity as its scope, the way a page would obtain
        // it.
        val slots = ViewModelProvider(activity).get(HBMultiAdViewModel::class.java)
        var sources: List<HBAdSourcesBean>? = null
        // The activity is resumed, so the observer is active and receives the value the load
        // posts.
        slots.adSourcesLiveData.observe(activity) { sources = it }
        slots.loadAds(listOf("promo_main"), Tactics.ReadNet, null)
        // Waits until the observer has stored a non-null list.
        idleUntil { sources != null }

        val promotion = HBPromotionView(activity)
        activity.setContentView(promotion, ViewGroup.LayoutParams(600, 400))
        val slot = PromotionAdSlot.Builder().adUnitId("promo_main").adSource(HBAdContent(sources)).build(activity)
        promotion.loadAd(slot, object : PromotionCallback {
            // Any error throws at once with its code and message, rather than leaving the wait
            // below to time out.
            override fun onError(code: Int, msg: String) = throw AssertionError("$code $msg")
            override fun onLoaded(model: PromotionModel) { loaded = model }
        })
        // Without a badge, only onLoaded is awaited. With one, the badge must also hold a
        // drawable, so the wait does not assume the image is set by the time onLoaded runs.
        idleUntil { loaded != null && (!withBadge || badgeOf(promotion)?.drawable != null) }
        return promotion
    }

    /**
     * The badge is the first child of the view's second child. The result is null when that holder
     * has no children; the cast throws if the second child is missing or not a ViewGroup.
     */
    private fun badgeOf(promotion: HBPromotionView): ImageView? =
        (promotion.getChildAt(1) as ViewGroup).getChildAt(0) as ImageView?

    @Test
    fun thePromotionShowsTheSlotWithItsBadge() {
        val promotion = loadPromotion(withBadge = true)

        // The earliest recorded request is the slot POST, which must name promo_main as its only
        // impId.
        assertTrue(server.takeRequest().body.readUtf8().contains("\"impIds\":[\"promo_main\"]"))
        // The model's primary state title carries the head image URL from the slot's ext, and the
        // secondary state title carries the pendant URL.
        assertEquals(server.url("/head.png").toString(), loaded!!.primaryState?.title)
        assertEquals(server.url("/badge.png").toString(), loaded!!.secondaryState?.title)
        // The first child wraps the container ad as its own first child.
        assertTrue((promotion.getChildAt(0) as ViewGroup).getChildAt(0) is HBContainerAdView)
        assertEquals(View.VISIBLE, promotion.getChildAt(1).visibility)
        assertNotNull(badgeOf(promotion)!!.drawable)
    }

    @Test
    fun aSlotWithoutPendantShowsNoBadge() {
        val promotion = loadPromotion(withBadge = false)

        // Without a pendant the model has no secondary state, and the badge holder is GONE and
        // empty.
        assertNull(loaded!!.secondaryState)
        assertTrue((promotion.getChildAt(0) as ViewGroup).getChildAt(0) is HBContainerAdView)
        assertEquals(View.GONE, promotion.getChildAt(1).visibility)
        assertNull(badgeOf(promotion))
    }
}
