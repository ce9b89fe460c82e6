package com.cytavel.logger.upload

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.cytavel.hiubt.UbtTestSetup
import com.cytavel.logger.config.LogRetrieveContent
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.CommonInfoProvider
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.NetworkingFacade
import com.cytavel.networking.http.core.ServiceFactory
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A push asks for the logs of some hours: the receiver zips them and asks the config gateway (on
 * 127.0.0.1) for the object-store credentials of the upload. The object-store put itself cannot be
 * pointed at this machine: the OSS SDK needs an OSS host name (an IP endpoint wants a Host header
 * that the uploader does not configure).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogUploadTest {

    private val gateway = MockWebServer()

    @After
    fun tearDown() {
        gateway.shutdown()
    }

    /** Retrofit hands its results to the main looper, so it runs while the test waits. */
    private fun awaitRequest(server: MockWebServer): RecordedRequest? {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            server.takeRequest(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    @Test
    fun pushedRequestZipsLogsAndAsksForUploadCredentials() {
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        // as at the app start (LocationManager), utilcode first reads the application on the main thread
        com.blankj.utilcode.util.Utils.getApp()
        val zipped = java.util.concurrent.CopyOnWriteArrayList<String>()
        val listed = java.util.concurrent.CountDownLatch(1)
        gateway.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // the zip made for this request, listed before the gateway answers
                val file = File(app.getExternalFilesDir("HelloLogRetrieve"), "20261214-8-10-cytavel-sub-task-0001.zip")
                try {
                    java.util.zip.ZipFile(file).use { zip -> zip.entries().toList().forEach { zipped.add(it.name) } }
                } catch (e: Exception) {
                    zipped.add("$e " + file.parentFile?.list()?.toList())
                }
                listed.countDown()
                return MockResponse().setBody("""{"code":200,"msg":"ok","data":{"accessKeyId":"id","accessKeySecret":"secret",
                    "token":"sts","bucketName":"logs","endPoint":"http://oss.invalid","filePath":"/f.zip",
                    "expiration":"2099-01-01T00:00:00Z","fileId":"file-1"}}""")
            }
        }
        gateway.start()
        ServiceFactory.init(app, NetworkConfig().apply {
            baseUrl = gateway.url("/api").toString()
            platformId = "P-7"
            signEnabled = false
            infoProvider = object : CommonInfoProvider {
                override fun getName() = "client-1"
                override fun getVersion() = "ticket-1"
                override fun getChannel() = "token-1"
            }
        }, "pro")
        UploadApiClient.getInstance().retrofit = NetworkingFacade.create(object : BaseUrlSelector() {
            override fun url() = gateway.url("/api/").toString()
            override fun onTestFailed() {}
        })

        // the log writer's layout: <log dir>/<day>/<hour>/<n>.log
        val hourDir = File(app.getExternalFilesDir("HelloLogRetrieve"), "20261214/9").apply { mkdirs() }
        File(hourDir, "1.log").writeText("2026-12-14 09:00:01 -> order page opened\n")

        app.sendBroadcast(Intent("cytavel.message.received").putExtra("content_message_content",
            """{"taskId":"task-1","subTaskId":"sub-task-0001","userNewId":"user-9","clientId":"c-1",
               "dayDesc":"20261214","beginHour":"8","endHour":"10"}"""))
        shadowOf(Looper.getMainLooper()).idle()

        val config = awaitRequest(gateway)
        assertNotNull(config)
        val body = config!!.body.readUtf8()
        assertTrue(body.contains("sub-task-0001") && body.contains("task-1") && body.contains("user-9"))
        // MockWebServer hands the request to takeRequest before its dispatcher has run
        assertTrue(listed.await(10, TimeUnit.SECONDS))
        assertEquals(listOf("9/1.log"), zipped.toList())
    }

    @Test
    fun randomNameModeGivesEachUploadItsOwnKey() {
        LogUploader.updateRetrieveInfo(LogRetrieveContent(subTaskId = "sub-task-0001", dayDesc = "20261214",
            beginHour = "8", endHour = "10"))
        // the push receiver's mode
        LogUploader.updateFileNameMode(LogUploader.NAME_MODE_RANDOM)
        val buildFileName = LogUploader::class.java.getDeclaredMethod("buildFileName").apply { isAccessible = true }

        val name = buildFileName.invoke(LogUploader) as String

        assertTrue(name, Regex("sync-logs/20261214-8-10-EasyBike-Android-sub-task-00-\\d{5}\\.zip").matches(name))
    }

    @Test
    fun configWithoutDataEndsInAFailureCallback() {
        val app = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(app)
        gateway.enqueue(MockResponse().setBody("""{"code":200,"msg":"ok","data":null}"""))
        gateway.start()
        ServiceFactory.init(app, NetworkConfig().apply { signEnabled = false }, "pro")
        UploadApiClient.getInstance().retrofit = NetworkingFacade.create(object : BaseUrlSelector() {
            override fun url() = gateway.url("/api/").toString()
            override fun onTestFailed() {}
        })
        LogUploader.updateRetrieveInfo(LogRetrieveContent(subTaskId = "sub-task-0001"))
        val code = java.util.concurrent.atomic.AtomicInteger()

        GlobalScope.launch(Dispatchers.IO) { LogUploader.uploadLogs("logs.zip", 1L) { c, _, _ -> code.set(c) } }
        val deadline = System.currentTimeMillis() + 10_000
        while (code.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(-2, code.get())
    }
}
