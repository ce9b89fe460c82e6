/*
 * Tracks which activity is in front and writes a JSON route log for each page visit, with its
 * timing and the API requests captured during it. init attaches on the main thread. After that,
 * each activity resume closes the previous page's record and opens a new PageBean, and going to
 * the background closes the current page and stops request capture. newRequest adds entries to the
 * shared requests list, and fillAndWrite drains that list into whichever page is being logged. The
 * flush methods write on the caller's thread, while lifecycle-driven logs are posted to the
 * HelloLogCore handler.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.fastjson.JSON
import com.cytavel.logger.storage.core.HelloLogCore
import com.cytavel.logger.storage.core.LogFacade
import com.cytavel.logger.storage.entity.ApiRequest
import com.cytavel.logger.storage.entity.PageBean
import java.util.Date

object LogLifecycle {

    private const val ENTER_FOREGROUND = "enter_foreground"
    private const val ENTER_BACKGROUND = "enter_background"

    private const val WEB_ACTIVITY_CLASS = "com.cytavel.bundlelibrary.web.WebActivity"
    private const val FLUTTER_HOST_ACTIVITY_CLASS = "com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity"

    private const val MAX_CACHED_REQUESTS = 20

    /**
     * Stays empty until attachApplication runs, and flushCurrentPage does nothing while it is
     * empty.
     */
    private var routeName = ""
    private var currentPage: PageBean? = null
    /**
     * startTime marks when the current page was resumed. Just before a log, it is copied into
     * prevTime so that fillAndWrite measures the visit from that point.
     */
    private var startTime: Long = 0
    private var prevTime: Long = 0
    var requests: ArrayList<ApiRequest> = arrayListOf<ApiRequest>()
    /**
     * Set to false while the app is in the background, so newRequest returns null and no requests
     * are collected then.
     */
    var enabled = true

    internal fun init(context: Context) {
        // Calls from any other thread are posted to the main looper, so registration always
        // happens on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            attachApplication(context)
        } else {
            Handler(Looper.getMainLooper()).post {
                attachApplication(context)
            }
        }
    }

    private fun attachApplication(application: Context) {
        // A Context that is not an Application is ignored, and nothing gets registered.
        if (application !is Application) return

        routeName = buildRouteName()
        startTime = System.currentTimeMillis()
        prevTime = startTime

        ProcessLifecycleOwner.get().getLifecycle().addObserver(object : AppLifecycleCallback() {

            override fun onEnterForeground() {
                LogLifecycle.enabled = true
            }

            override fun onEnterBackground() {
                // The page is logged through the handler before currentPage is cleared, so the
                // next foreground resume starts with no page to close.
                prevTime = startTime
                saveRouteLog(currentPage, false)
                currentPage = null
                LogLifecycle.enabled = false
            }

        })

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Closes the previous page. For example, if it was resumed at 1000 ms and
                // fillAndWrite runs at 5000 ms, its dur is 4000.
                prevTime = startTime
                currentPage?.let {
                    saveRouteLog(it, false)
                }
                var url: String? = null
                val name = activity.javaClass.simpleName
                // Only this exact class supplies a url extra. Flutter hosts are matched by walking
                // up the superclasses.
                val type = if (activity.javaClass.name == WEB_ACTIVITY_CLASS) {
                    url = activity.intent?.getStringExtra("url")
                    "webview"
                } else if (isFlutterHostActivity(activity.javaClass)) {
                    "flutter"
                } else {
                    "Android"
                }

                currentPage = PageBean().apply {
                    act = name
                    this.url = url
                    this.type = type
                }
                startTime = System.currentTimeMillis()
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}

        })
    }

    /**
     * Returns null while the app is in the background, so callers must handle a missing request.
     */
    @Synchronized fun newRequest(): ApiRequest? {
        if (!enabled) return null
        val request = ApiRequest()
        requests.add(request)
        return request
    }

    @Synchronized
    fun clearRequests() {
        requests.clear()
    }

    @Synchronized
    fun copyRequestsTo(toList: ArrayList<ApiRequest>) {
        toList.addAll(requests)
    }

    /**
     * The suffix is the last four digits of the current millisecond time; a time ending in 5678
     * gives suffix 5678.
     */
    private fun buildRouteName() = "com.cytavel.userroute_${(System.currentTimeMillis().toString().takeLast(4))}"

    private fun isFlutterHostActivity(c: Class<*>): Boolean {
        if (c.name == FLUTTER_HOST_ACTIVITY_CLASS) return true
        // The recursion stops at the first superclass that is not an Activity.
        if (c.getSuperclass() != null && Activity::class.java.isAssignableFrom(c.getSuperclass())) {
            return isFlutterHostActivity(c.getSuperclass())
        }
        return false
    }

    fun flushIfFull() {
        // A write happens once 20 or more requests are cached.
        if (requests.size >= MAX_CACHED_REQUESTS) {
            flushCurrentPage()
        }
    }

    fun flushCurrentPage() {
        if (routeName.isEmpty()) return

        // When no page is current, either before the first resume or after going to the
        // background, the requests are logged under a page named startUp.
        if (currentPage != null) {
            prevTime = startTime
            saveRouteLog(currentPage, true)
        } else {
            saveRouteLog(PageBean().apply {
                act = "startUp"
            }, true)
        }
    }

    private fun saveRouteLog(page: PageBean?, current: Boolean = false) {
        page ?: return
        Log.d("HelloLogExtension", "saveRouteLog, count = ${requests.size}")
        val task = Runnable {
            fillAndWrite(page)
        }
        // When current is true, the log is written on the caller's thread. Otherwise the task is
        // posted, and nothing is posted if the handler is null.
        if (current) {
            task.run()
        } else {
            HelloLogCore.instance.handler?.post(task)
        }
    }

    private fun fillAndWrite(page: PageBean) {
        val currentTime = System.currentTimeMillis()
        page.day = HelloLogCore.emptyFormat.format(Date(prevTime))
        page.enter = HelloLogCore.emptyFormat2.format(Date(prevTime))
        page.go = HelloLogCore.emptyFormat2.format(Date())
        page.dur = currentTime - prevTime
        // The requests are copied and then cleared, so each request is counted in only one page.
        // For example, three requests with one failed give req 3 and reqerr 1.
        page.zreq.clear()
        copyRequestsTo(page.zreq)
        clearRequests()
        page.req = page.zreq.size
        page.reqerr = 0
        page.zreq.forEach {
            if (it.state == "failed") {
                page.reqerr++
            }
        }
        try {
            LogFacade.write(routeName, JSON.toJSONString(page))
        } catch (e: Throwable) {
            // Write failures are ignored
        }
    }

}
