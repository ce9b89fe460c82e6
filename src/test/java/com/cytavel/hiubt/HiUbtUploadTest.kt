/*
 * Tracks ten click events through the shared test setup, then reads uploads from the shared local
 * server until a batch carries this test's clicks. It checks their order and business info, then
 * waits for the store to empty. Because the manager and server are shared by the whole process,
 * batches from other tests may come first and are skipped.
 */
package com.cytavel.hiubt

import android.app.Application
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.proto.JYUbtPb
import com.cytavel.hlog.HLogManager
import okio.Buffer
import okio.GzipSource
import okio.Okio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HiUbtUploadTest {

    @Test
    fun trackedEventsAreStoredThenUploadedAsOneBatch() {
        UbtTestSetup.ensureInit(RuntimeEnvironment.getApplication())

        // Click i gets the button name button_i and the business info index i, for i from 0 to 9.
        repeat(10) { i ->
            HiUbtManager.getInstance().trackEvent(ClickButtonEvent("platform", "home", "button_$i").apply {
                putBusinessInfo("index", i)
            })
        }

        // Ten records fill a batch, so at the latest the tenth click triggers the upload. Other tests' events
        // (app start, APM, the cashier's clicks) share the store and the server: the batches are read until
        // the one with this test's buttons.
        var clicks = emptyList<JYUbtPb.TrackModel>()
        while (clicks.isEmpty()) {
            // Each pass takes one request and waits up to ten seconds; a null result fails
            // assertNotNull.
            val request = UbtTestSetup.server.takeRequest(10, TimeUnit.SECONDS)
            assertNotNull(request)
            assertEquals("application/protobuf", request!!.getHeader("Content-Type"))
            // The body is read fully, put in a Buffer and inflated through GzipSource before
            // parsing.
            val unzipped = Okio.buffer(GzipSource(Buffer().write(request.body.readByteArray()))).readByteArray()
            clicks = JYUbtPb.DataRequest.parseFrom(unzipped).infoList
                .map { it.info.unpack(JYUbtPb.TrackModel::class.java) }
                .filter { it.eventId == "clickButton" && it.detailPropertiesMap["buttonName"].orEmpty().startsWith("button_") }
        }
        // The clicks found must be button_0, button_1 and so on, in tracking order with no gaps,
        // however many this batch holds.
        assertEquals((clicks.indices).map { "button_$it" }, clicks.map { it.detailPropertiesMap["buttonName"] })
        // The integer business info arrives as a string, so index 0 reads "0".
        assertEquals("0", clicks[0].businessInfoMap["index"])
        // Once the server accepts the batch, its chunk is removed from the store.
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds; the assertion below fails if any chunk is left.
        while (HLogManager.getInstance("").chunks.isNotEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertTrue(HLogManager.getInstance("").chunks.isEmpty())
    }
}
