package com.cytavel.ads.widget

import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.ads.R
import com.cytavel.ads.base.view.HBAverageGridAdLayout
import com.cytavel.ads.base.view.slidead.AdsRecyclerView
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.findView
import com.cytavel.ads.idleUntil
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.configcenterclient.ConfigCenterManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** A container ad loads its slot from the ad server (a local server) and shows the creative through its template. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContainerAdTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun aTextCreativeOfTheSlotIsRenderedInTheContainer() {
        val title = """[{\"text\":\"Charge for less\",\"color\":\"#333333\"}]"""
        server.enqueue(MockResponse().setBody(
            """{"code":0,"msg":"","data":{"adm":[{"impid":"slot_c","traceId":"t1","creative":[""" +
                """{"id":"c1","advertiser":"hello","templateId":"temp_text","segment":{"main_title":"$title"}}]}]}}"""))
        server.start()
        val retrofit = Retrofit.Builder().baseUrl(server.url("/ads/"))
            .addConverterFactory(GsonConverterFactory.create()).build()
        AdsManager.init(RuntimeEnvironment.getApplication(), RetrofitAdConfig(retrofit))
        // The app starts the config centre first (its exposure settings are read once a creative shows).
        ConfigCenterManager.initialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = HBContainerAdView(activity)
        activity.setContentView(container, ViewGroup.LayoutParams(600, 200))
        val loaded = mutableListOf<Boolean>()
        container.setAdListener(object : HBContainerAdView.ContainerAdListener() {
            override fun onAdLoadSuccess() {
                loaded.add(true)
            }

            override fun onAdLoadFailed(adError: Int, message: String?) {
                loaded.add(false)
            }
        })

        container.withAdUnitId("slot_c")
        container.loadAd()
        idleUntil { findView(container) { it.id == R.id.adTvTitle } != null }

        assertEquals(listOf(true), loaded)
        assertTrue(server.takeRequest().body.readUtf8().contains("\"impIds\":[\"slot_c\"]"))
        assertEquals("Charge for less", (findView(container) { it.id == R.id.adTvTitle } as TextView?)?.text.toString())
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun aReceivedCreativeLeavesTheSlideListEvenWhenItsListIsReadOnly() {
        val list = AdsRecyclerView(RuntimeEnvironment.getApplication())
        list.withHolderCreator(object : HolderCreator {
            override fun createTemplate(context: Context, type: Int) = null
            override fun createTemplateWithBean(context: Context, type: Int, any: Any,
                presenter: FeedbackPresenter?, display: CreativeDisplay?) = null
            override fun bindTemplate(context: Context, template: ITemplate,
                data: HBAdCreativeBean, type: Int, presenter: FeedbackPresenter?, display: CreativeDisplay?) = Unit
        })
        val c1 = HBAdCreativeBean(id = "c1")
        val c2 = HBAdCreativeBean(id = "c2")
        list.setData(listOf(c1, c2))

        assertTrue(list.isFeedbackEnabled(c1))
        assertEquals(1, list.adapter!!.itemCount)
        assertFalse(list.isFeedbackEnabled(c2))
    }

    @Test
    fun theLastCreativeLeavesTheAverageGridEvenWhenTheSlotsListIsReadOnly() {
        val grid = HBAverageGridAdLayout(RuntimeEnvironment.getApplication())
        val c1 = HBAdCreativeBean(id = "c1")
        grid.setAdSourceBean(HBAdSourcesBean(creative = listOf(c1)))
        grid.setData(listOf(c1))

        assertFalse(grid.isFeedbackEnabled(c1))
    }
}
