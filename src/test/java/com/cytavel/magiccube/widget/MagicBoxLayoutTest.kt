package com.cytavel.magiccube.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.loader.LoaderFactory
import com.cytavel.magiccube.loader.insert.InsertController
import com.cytavel.magiccube.loader.insert.InsertLoadListener
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.model.contractmodel.AttributeModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.anim.AnimationSpec
import com.cytavel.magiccube.v2.binding2.ModelBinder
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.config.CubeConfig
import com.hb.saas.smartev.SaaSEVAppStartTest
import com.hb.saas.smartev.init.PermissionLifecycleCallbacks
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Cards in the started app, whose ads SDK started the card engine (MobileAds.init). */
@RunWith(RobolectricTestRunner::class)
// The same configuration as SaaSEVAppStartTest, so both run in one sandbox in which SaaSEVApp starts.
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class MagicBoxLayoutTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun endProcess() {
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PermissionLifecycleCallbacks.permissionRequested = false
    }

    private fun load(box: MagicBoxLayout, template: String, data: Map<String, Any?>, config: CubeConfig? = null): Boolean {
        var loaded = false
        box.loadWithListenerAlt(template, HashMap(data), config, object : LoadCallback {
            override fun onSuccess() {
                loaded = true
            }

            override fun onFailure(code: Int, msg: String?) {
                throw AssertionError("load failed: $code $msg")
            }
        }, null)
        shadowOf(Looper.getMainLooper()).idle()
        return loaded
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun templateRendersIntoViewsWithItsData() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        val template = """{"type":"view","children":[
            {"type":"text","node-id":"title","text":[{"content":"@{title}"},{"content":" card"}]},
            {"type":"image","src":"@{icon}"}]}"""

        assertTrue(load(box, template, mapOf("title" to "Ride", "icon" to "")))
        assertEquals(listOf("Ride card"), texts(box))
    }

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun listAndProgressNodesRenderTheirItemsAndValues() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        val template = """{"type":"view","children":[
            {"type":"progress","progress":"@{done}","max-progress":"10"},
            {"type":"list","list-data":"@{rides}","scope-prefix-name":"ride","orientation":"column",
             "layout":{"width":"300px","height":"200px"},
             "children":[{"type":"view","children":[{"type":"text","text":[{"content":"@{ride.name}"}]}]}]}]}"""

        assertTrue(load(box, template, mapOf("done" to 4, "rides" to listOf(mapOf("name" to "Ride A"), mapOf("name" to "Ride B")))))
        val progress = views(box).filterIsInstance<BorderProgressView>().single()
        assertEquals(10, progress.max)
        assertEquals(4, progress.progress)
        val list = views(box).filterIsInstance<BorderRecyclerView>().single()
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 400)
        assertEquals(listOf("Ride A", "Ride B"), texts(list))
    }

    @Test
    fun templateScriptCallsNativeThroughItsBridge() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        var received: Map<String, Any?>? = null
        val config = CubeConfig.Builder().withDataListener(object : ParamsListener.ParamsListenerAdapter() {
            override fun onParams(params: Map<String, Any?>) {
                received = params
            }
        }).build()
        val template = """{"type":"view","js-lifecycle":"true",
            "script":"({ data: { count: 2 }, onStart: function () { Wukong.callNative({ type: 'open', count: this.data.count + 1 }) } })",
            "children":[{"type":"text","text":[{"content":"go"}]}]}"""

        assertTrue(load(box, template, emptyMap(), config))
        assertEquals(mapOf("type" to "open", "count" to 3), received)
    }

    @Test
    fun sameTemplateLoadedAgainKeepsItsParsedStyle() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        val template = """{"type":"view","children":[{"type":"text","text":[{"content":"@{name}"}]}]}"""

        assertTrue(load(box, template, mapOf("name" to "Ride")))
        val parsed = AppContextHolder.getCachedStyle(TextTools.toKey(template))
        assertTrue(load(box, template, mapOf("name" to "Ride")))
        assertTrue(parsed === AppContextHolder.getCachedStyle(TextTools.toKey(template)))
    }

    @Test
    fun countdownTextCountsDownWithTheClockAndStopsAtZero() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        val template = """{"type":"view","children":[{"type":"counting","deadline":"@{endAt}","counting-type":"time","interval":"1000",
            "children":[{"type":"text","text":[
            {"content":"@{MC_TIMER.hour}"},{"content":":"},{"content":"@{MC_TIMER.minute}"},{"content":":"},{"content":"@{MC_TIMER.second}"}]}]}]}"""

        assertTrue(load(box, template, mapOf("endAt" to System.currentTimeMillis() + 90_950)))
        // the deadline is on the wall clock, which the load itself advances
        val start = texts(box).single()
        assertTrue(start, start == "00:01:30" || start == "00:01:29")
        // it ticks each second (plus the few ms that each redraw takes on the test clock)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertEquals(listOf("00:01:" + (start.takeLast(2).toInt() - 5)), texts(box))
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES)
        assertEquals(listOf("00:00:00"), texts(box))
    }

    @Test
    fun scriptSetStateRendersTheCardWithItsChangedData() {
        val box = MagicBoxLayout(activity)
        activity.setContentView(box)
        val template = """{"type":"view","js-lifecycle":"true",
            "script":"({ data: { soc: 40 }, onStart: function () { this.data.soc = this.data.soc + 25; Wukong.setState({ datasetChanged: true }) } })",
            "children":[{"type":"text","text":[{"content":"@{soc}"},{"content":"%"}]}]}"""

        assertTrue(load(box, template, mapOf("soc" to 40)))
        assertEquals(listOf("65%"), texts(box))
    }

    @Test
    fun insertCardLoadsItsTemplateAndShowsAsDialog() {
        val url = "https://cards.example/insert.json"
        AppContextHolder.putStyle(url, StyleModel().apply {
            styleString = """{"type":"view","children":[{"type":"text","text":[{"content":"@{tip}"}]}]}"""
            styleUrl = url
            layoutModel = parseViewModel()
        })
        var insert: InsertController? = null
        LoaderFactory.createInsert(activity, object : InsertLoadListener.Adapter() {
            override fun onLoaded(wkInsert: InsertController) {
                insert = wkInsert
            }
        }).load(DialogParams.Builder().withTag(url).withExtras(hashMapOf("tip" to "New ride pass")).build())
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(insert)
        insert!!.show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("New ride pass"), texts(insert!!.getView()))
    }

    @Test
    fun insertCardDownloadsItsTemplateFromItsUrl() {
        val template = """{"type":"view","children":[{"type":"text","text":[{"content":"@{tip}"}]}]}"""
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(template))
        server.start()
        try {
            // the md5 and the lowest app version the template needs travel in the url
            val url = server.url("/insert.json?md5=${TextTools.md5(template.toByteArray())}&supportVersion=1.0").toString()
            var insert: InsertController? = null
            LoaderFactory.createInsert(activity, object : InsertLoadListener.Adapter() {
                override fun onLoaded(wkInsert: InsertController) {
                    insert = wkInsert
                }
            }).load(DialogParams.Builder().withTag(url).withExtras(hashMapOf("tip" to "Night fare")).build())
            val deadline = System.currentTimeMillis() + 10_000
            while (insert == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            assertNotNull(insert)
            assertEquals(listOf("Night fare"), texts(insert!!.getView()))
            assertEquals(1, server.requestCount)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun containerLoadsItsBackgroundImageInALiveActivity() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("not a picture"))
        server.start()
        try {
            val box = MagicBoxLayout(activity)
            activity.setContentView(box)
            val template = """{"type":"view","background-image":"${server.url("/card-bg.png")}",
                "children":[{"type":"text","text":[{"content":"Ride"}]}]}"""

            assertTrue(load(box, template, emptyMap()))
            assertEquals("/card-bg.png", server.takeRequest(10, TimeUnit.SECONDS)?.path)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun styleTransitionKeepsASpecForEachOfItsKeys() {
        val widget = object : BaseWidgetView<View>(activity) {
            override fun createView() = View(activity)
        }
        // keys, duration and delays of the node's transition
        val model = BaseViewModel().apply { style = AttributeModel().apply { fontFamily = "opacity,transform"; fontStyle = "300"; fontSize = "0,100" } }
        BaseWidgetView::class.java.getDeclaredMethod("applyAnimationStyle", BaseViewModel::class.java, ModelBinder::class.java)
            .apply { isAccessible = true }.invoke(widget, model, ModelBinder(model))

        val find = BaseWidgetView::class.java.getDeclaredMethod("findAnimationSpec", String::class.java).apply { isAccessible = true }
        assertEquals(listOf(0f, 100f), listOf("opacity", "transform").map { (find.invoke(widget, it) as AnimationSpec?)?.delay })
    }
}
