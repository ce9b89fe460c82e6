/*
 * Holds one started local server that answers every request with code 200, and initialises the
 * manager against it the first time any test calls ensureInit.
 */
package com.cytavel.hiubt

import android.content.Context
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * HiUbtManager can be initialised once per process, so the tests that track events share one
 * initialisation against one local metrics server that accepts every batch.
 */
object UbtTestSetup {

    /**
     * Started when the object is first used, so every test sees the same port.
     */
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"code":200}""")
        }
        start()
    }

    /**
     * Synchronized so two callers cannot both find the manager missing and both initialise it.
     */
    @Synchronized
    fun ensureInit(context: Context) {
        try {
            // getInstance throws a RuntimeException before init, and that exception is what
            // triggers initialisation here.
            HiUbtManager.getInstance()
        } catch (notYet: RuntimeException) {
            HiUbtManager.init(object : UbtConfigBase() {
                // The server's /metrics URL is returned from getAppId.
                override fun getAppId() = server.url("/metrics").toString()
                override fun getContext(): Context = context.applicationContext
            })
        }
    }
}
