package com.cytavel.ads.template

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.ImageBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.manager.HBAdTemplateManager
import com.cytavel.ads.template.manager.HBClickEyeViewManager
import com.cytavel.ads.widget.splash.listener.SplashAdEventListener
import com.cytavel.ads.widget.splash.session.SplashSession
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** A creative is rendered through the template its templateId names, and the load result reaches the listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TemplateRenderTest {

    private class Recorder : ITemplate.IOnTemplateLoadListener {
        val loaded = mutableListOf<ITemplate>()
        val errors = mutableListOf<Int>()
        override fun onTemplateLoaded(template: ITemplate) {
            loaded.add(template)
        }

        override fun onTemplateError(code: Int, msg: String?, extendMap: HashMap<String, String>?) {
            errors.add(code)
        }

        override fun onCreativeExtend(creative: HBAdCreativeBean, config: ReportPayload?) = Unit
    }

    private fun render(image: String?): Pair<ITemplate?, Recorder> {
        val recorder = Recorder()
        val creative = HBAdCreativeBean().apply {
            templateId = "temp_img"
            modeSegment = TemplateBean(image = ImageBean(image, 30, 30))
        }
        val template = HBAdTemplateManager().createTemplate(RuntimeEnvironment.getApplication(), creative.templateId)
        (template as? BaseTemplate)?.setOnTemplateLoadListener(recorder)
        // Laid out as a container would, so the image request knows its size.
        template?.view?.apply {
            val spec = View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY)
            measure(spec, spec)
            layout(0, 0, 30, 30)
        }
        template?.bindingData(creative.modeSegment)
        return template to recorder
    }

    @Test
    fun imageCreativeShowsItsImageAndReportsLoaded() {
        val server = MockWebServer()
        val png = File("src/main/res/drawable/hmui_share_view_wechat.png").readBytes()
        server.enqueue(MockResponse().addHeader("Content-Type", "image/png").setBody(Buffer().write(png)))
        server.start()
        try {
            val (template, recorder) = render(server.url("/creative.png").toString())

            val deadline = System.currentTimeMillis() + 20_000
            while (recorder.loaded.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(template is HBAdImageTemplate)
            assertEquals(listOf(template), recorder.loaded)
            val image = (template as HBAdImageTemplate).getChildAt(0) as ImageView
            assertNotNull(image.drawable)
            assertEquals("/creative.png", server.takeRequest().path)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun creativeWithoutImageFailsWithTheTemplateCode() {
        val (template, recorder) = render(null)
        assertTrue(template is HBAdImageTemplate)
        assertTrue(recorder.loaded.isEmpty())
        assertEquals(listOf(11), recorder.errors)
        assertNull(HBAdTemplateManager().createTemplate(RuntimeEnvironment.getApplication(), "temp_unknown"))
    }

    @Test
    fun feedbackBoundAgainShowsOneViewWithTheNewText() {
        val template = HBAdTemplateManager().createTemplate(RuntimeEnvironment.getApplication(), "temp_img") as BaseTemplate
        for (text in listOf("first", "second")) {
            template.processFeedbackView(BaseTemplate.INSERT_FEEDBACK, listOf(HBAdSourcesBean.AdFeedbackBean(1, text)))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, (0 until template.childCount).count { template.getChildAt(it).id == R.id.feedback_ll })
        assertEquals("second", template.findViewById<TextView>(R.id.feedback_tv).text.toString())
    }

    @Test
    fun feedbackButtonBoundAgainIsNotStacked() {
        val template = HBAdTemplateManager().createTemplate(RuntimeEnvironment.getApplication(), "temp_img") as BaseTemplate
        repeat(2) {
            template.processFeedbackView(BaseTemplate.NORMAL_FEEDBACK, listOf(HBAdSourcesBean.AdFeedbackBean(1, "no")))
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, (0 until template.childCount).count { template.getChildAt(it).id == R.id.feedback_ll })
    }

    @Test
    fun clickEyeTapReachesTheListenerAsDismiss() {
        val creative = HBAdCreativeBean().apply {
            ext = HBAdCreativeBean.AdCreativeExtBean(openScreenShapeType = "clickEye", attachedTemplateId = "temp_img")
            _attachedModelSegment = TemplateBean(image = ImageBean("https://ad.example/eye.png", 30, 30))
        }
        val source = HBAdSourcesBean(ext = HBAdSourcesBean.AdSourcesExtBean(clickEyeWidth = 100f, clickEyeHeight = 100f))
        val manager = HBClickEyeViewManager(RuntimeEnvironment.getApplication(), source, creative, SplashSession(creative))
        val events = mutableListOf<String>()
        manager.setClickEyeListener(object : SplashAdEventListener {
            override fun onAdDismiss() { events.add("dismiss") }
            override fun onAdLoad() { events.add("load") }
        })
        val root = manager.getView(RuntimeEnvironment.getApplication()) as android.view.ViewGroup
        root.getChildAt(1).performClick()
        assertEquals(listOf("dismiss"), events)
    }
}
