package com.cytavel.bundlelibrary.business

import android.graphics.Bitmap
import android.os.Looper
import com.cytavel.bundlelibrary.business.command.ApiCallback
import com.cytavel.bundlelibrary.business.ordercheck.view.OrderCheckPresenter
import com.cytavel.bundlelibrary.business.ordercheck.view.OrderCheckView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView
import com.cytavel.bundlelibrary.business.request.CallbackRequest
import com.cytavel.bundlelibrary.business.request.RequestCommand
import com.cytavel.bundlelibrary.business.request.execute
import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadApi
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult
import com.cytavel.dbbundle.storage.LoginInfo
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.net.contract.Task
import com.hb.saas.smartev.SaaSEVAppStartTest
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** Must-login requests of the business base: the ride check before a ride, and an image upload. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class MustLoginRequestsTest {

    private val server = MockWebServer().apply { start() }
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        server.shutdown()
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun login() = LoginInfo().apply { userId = "u1"; token = "tok" }.save()

    private fun waitFor(done: () -> Boolean) {
        var waited = 0
        while (!done() && waited++ < 500) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun rideCheckReportsTheOpenBikeOrder() {
        login()
        server.enqueue(MockResponse().setBody("""{"code":0,"data":{"ride":{"order":{"bikeType":"2","orderGuid":"g1","bikeNo":"b1"}}}}"""))
        val found = mutableListOf<String>()
        val callback = object : OrderCheckView.OrderCheckCallback {
            override fun onNoOrder() { found.add("none") }
            override fun onOrderOnly(order: String) { found.add("order") }
            override fun onReserveFound(reserve: String, bikeNo: String) { found.add("reserve") }
            override fun onBikeOrder(order: String, orderGuid: String, bikeNo: String) { found.add("bike $orderGuid $bikeNo") }
            override fun onBikeOrderWithStatus(locked: Boolean, order: String, orderGuid: String, bikeNo: String) { found.add("status") }
        }
        val errors = object : ErrorView {
            override fun showError(errorMessage: String?) {}
            override fun showMessage(msg: String?) {}
        }
        OrderCheckPresenter(app, errors, callback).checkOrder(server.url("/api").toString())
        waitFor { found.isNotEmpty() }

        assertEquals(listOf("bike \"g1\" \"b1\""), found)
        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(posted, posted.contains("\"action\":\"client.init.checkRide\"") && posted.contains("\"token\":\"tok\""))
    }

    @Test
    fun imageIsCompressedAndUploadedWithTheUsersToken() {
        login()
        val image = File(app.cacheDir, "photo.png")
        FileOutputStream(image).use { Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.enqueue(MockResponse().setBody("""{"code":0,"data":{}}"""))
        val results = mutableListOf<Any?>()
        val callback = object : ApiCallback<FileUploadResult> {
            override fun onResult(t: FileUploadResult?) { results.add(t) }
            override fun onError(errCode: Int, errMessage: String?) { results.add("error $errCode") }
            override fun complete() {}
            override fun isReady() = false
            override fun execute() { results.add("not logged in") }
        }
        FileUploadApi(server.url("/api").toString()).setFilePath(image.path).setImage(FileUploadApi.IMAGE_TYPE_2)
            .execute(app, callback).start()
        waitFor { results.isNotEmpty() }

        assertTrue(results.toString(), results.single() is FileUploadResult)
        val posted = server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(posted.take(200), posted.contains("\"action\":\"user.account.upload\"") && posted.contains("\"token\":\"tok\"") &&
            Regex("\"file\":\"[A-Za-z0-9+/=]{100,}\"").containsMatchIn(posted))
    }

    @Test
    fun requestCommandExecuteStartsTheTaskAndCancelCancelsIt() {
        val calls = mutableListOf<String>()
        val command = RequestCommand(object : Task {
            override fun start() { calls.add("start") }
            override fun cancel() { calls.add("cancel") }
            override fun run() {}
        })
        command.execute()
        command.cancel()
        assertEquals(listOf("start", "cancel"), calls)
    }

    class PingRequest(url: String) : CallbackRequest<String>("client.ping", url) {
        override fun getDataType() = String::class.java
    }

    @Test
    fun callbackRequestRunsItsStartHandlerOnce() {
        var starts = 0
        execute(app, PingRequest(server.url("/api").toString())) { onStart { starts++ } }
        assertEquals(1, starts)
    }
}
