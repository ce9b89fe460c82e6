package com.cytavel.magiccube.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.loader.DialogParams
import com.cytavel.magiccube.loader.LoaderFactory
import com.cytavel.magiccube.loader.insert.InsertController
import com.cytavel.magiccube.loader.insert.InsertLoadListener
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.click.ParamsListener
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.config.CubeEnvironment
import com.cytavel.magiccube.v2.config.CubeManager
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MagicBoxLayoutTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // an installed app always has a native library directory; the test host's package has none
        activity.application.applicationInfo.nativeLibraryDir = activity.application.cacheDir.path
        CubeManager.init(CubeEnvironment.Builder().build(activity))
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
}
