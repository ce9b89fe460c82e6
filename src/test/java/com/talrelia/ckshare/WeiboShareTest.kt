package com.talrelia.ckshare

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.os.Looper
import com.cytavel.bundlelibrary.share.shareView.channel.CkShareChannel
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.talrelia.ckshare.sina.SinaShareWindow
import com.talrelia.ckshare.view.ShareView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The share sheet's Weibo button (channel 5): ckshare's Weibo window hands the text to the Weibo client. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WeiboShareTest {

    @Test
    fun weiboChannelSendsTheTextToTheWeiboClientAndHearsItsAnswer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        installWeiboClient(activity)
        ShareConfig.defaultSinaAppId = "wb_app"
        val results = mutableListOf<Pair<Int, Boolean>>()
        val channel = CkShareChannel(activity)
        channel.setResultListener { type, ok -> results.add(type to ok) }
        channel.setShareInfo(ShareInfo().apply { content = "Ride with me"; shareType = 1 })

        channel.share(5)
        val windowIntent = shadowOf(activity).nextStartedActivity
        assertEquals(SinaShareWindow::class.java.name, windowIntent.component?.className)
        val controller = Robolectric.buildActivity(SinaShareWindow::class.java, windowIntent).create()

        val sent = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals("com.sina.weibo", sent.intent.`package`)
        assertEquals(765, sent.requestCode)
        val message = WeiboMultiMessage().apply { readFromBundle(sent.intent.extras) }
        assertEquals("Ride with me", message.textObject.text)

        // Weibo answers "shared": the window reports success and closes.
        controller.newIntent(Intent().putExtra("_weibo_resp_errcode", 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(3 to true), results)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun shareSheetBuiltInCodeShowsItsFiveButtons() {
        // As ShareHandler2 builds the sheet: in code, without XML attributes.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sheet = ShareView(activity)
        assertEquals(5, sheet.childCount)
    }

    @Test
    fun anOversizedBitmapEntityIsDroppedAndASmallShareImageKept() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        val info = ShareInfo().apply {
            shareImageBtmp = small
            bitmapEntity = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        }

        val shrunk = ShareImageLoader.shrinkOversizedImages(activity, info)
        assertNull(shrunk.bitmapEntity)
        assertSame(small, shrunk.shareImageBtmp)
    }

    private fun installWeiboClient(activity: Activity) {
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.sina.weibo"
            applicationInfo = ApplicationInfo().apply { packageName = "com.sina.weibo" }
        })
    }
}
