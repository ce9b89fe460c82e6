/*
 * Two tests drive ImageLoader against a local server with a 30 by 30 image view. One loads a
 * bundled PNG with a circle crop and checks the drawable's size, the success callback and the
 * requested path. The other asks for a cache-only load and expects the failure callback, the error
 * drawable and no request at all. Both poll while idling the main looper, where the result is
 * delivered, and shut the server down in finally.
 */
package com.cytavel.imageloader

import android.app.Application
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.cytavel.imageloader.constant.Config.SCALE
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** An image URL loads into a view through ImageLoader (the Glide 4 calls, run by Glide 3) with its transformations. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImageLoaderTest {

    @Test
    fun urlLoadsIntoTheViewWithTheRequestedCrop() {
        val server = MockWebServer()
        // The path is relative to the module directory, which Gradle uses as the working directory
        // of unit tests.
        val png = File("src/main/res/drawable/hmui_share_view_wechat.png").readBytes()
        server.enqueue(MockResponse().addHeader("Content-Type", "image/png").setBody(Buffer().write(png)))
        server.start()
        try {
            val view = ImageView(RuntimeEnvironment.getApplication())
            // These layout params give the load a 30 by 30 target, which the size assertions below
            // rely on.
            view.layoutParams = ViewGroup.LayoutParams(30, 30)
            var loaded = false
            val request = LoadOptions.Builder().withScale(SCALE.CIRCLE_CORP).buildRequest(server.url("/icon.png").toString())

            // The failure callback is null and the success lambda sets loaded.
            ImageLoader.loadStrategyWithCallbacks(request, view, null) { loaded = true }

            val deadline = System.currentTimeMillis() + 20_000
            // Polls for up to twenty seconds, idling the main looper each round so the result can
            // reach the view.
            while (view.drawable == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val drawable: Drawable? = view.drawable
            assertNotNull(drawable)
            assertTrue(loaded)
            // The circle crop makes a square of the view's smaller side.
            assertEquals(30, drawable!!.intrinsicWidth)
            assertEquals(30, drawable.intrinsicHeight)
            // The request was already made, so takeRequest returns at once.
            assertEquals("/icon.png", server.takeRequest().path)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun cacheOnlyRequestFetchesNothingAndShowsTheErrorImage() {
        val server = MockWebServer()
        server.start()
        try {
            val view = ImageView(RuntimeEnvironment.getApplication())
            view.layoutParams = ViewGroup.LayoutParams(30, 30)
            var failed = false
            // Nothing is cached for this URL, so a cache-only load can only fail and show the
            // error drawable.
            val request = LoadOptions.Builder().withCacheOnly(true).withErrorRes(com.cytavel.ui.R.drawable.hmui_check_max)
                .buildRequest(server.url("/never.png").toString())

            // Here the failure lambda is set and the success callback is null.
            ImageLoader.loadStrategyWithCallbacks(request, view, { failed = true }, null)

            val deadline = System.currentTimeMillis() + 20_000
            while (!failed && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(failed)
            assertNotNull(view.drawable)
            // No request at all shows that the cache-only option kept the loader off the network.
            assertEquals(0, server.requestCount)
        } finally {
            server.shutdown()
        }
    }
}
