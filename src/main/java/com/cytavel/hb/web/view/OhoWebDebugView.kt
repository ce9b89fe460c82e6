/*
 * Provides a floating debug overlay for a web container: a draggable round icon that, when tapped,
 * expands into a panel listing diagnostic rows about the hosting web view, its context and the
 * offline package cache. The `expanded` flag gates expand and collapse so each transition runs
 * only from the opposite state, and every expand rebuilds the rows through showDebugInfo, which
 * reaches the current web view through the parent OhoWebView's parentLayout. A long press on the
 * icon enters drag mode, in which this layout intercepts touches so onTouchEvent can move the icon
 * by its margins and hide the overlay on release over the delete strip. Both lists are filled by
 * InfoAdapter from pairs of a title and a nullable value.
 */
package com.cytavel.hb.web.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.PkgNameResolver
import com.cytavel.hb.web.R
import com.cytavel.hb.web.offline.loader.BizLoaderHolder
import com.cytavel.hb.web.util.DebugRealmConfig
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Must be added directly to an OhoWebView for the info and performance lists to fill; with any
 * other parent both builders return without touching the lists.
 */
internal class OhoWebDebugView(context: Context) : FrameLayout(context) {

    /**
     * Kept as passed in; it may be a MutableContextWrapper, which showDebugInfo unwraps to find
     * the hosting activity.
     */
    private val hostContext = context

    private val icon: CircleIcon

    /**
     * compareAndSet on this flag makes a repeated expand or collapse a no-op when the overlay is
     * already in that state.
     */
    private val expanded = AtomicBoolean(false)

    /**
     * Set by a long press on the icon and cleared on ACTION_UP; while true, every touch reaching
     * this layout is intercepted instead of going to children.
     */
    private var dragMode = false

    private var infoRoot: View? = null

    private var listView: ListView? = null

    private var performanceList: ListView? = null

    private var deleteView: View? = null

    init {
        // The panel is inflated before the icon is added, so the icon is the last child and draws
        // on top of it.
        LayoutInflater.from(context).inflate(R.layout.oho_web_debug_info, this)
        icon = CircleIcon(context)
        val widthPixels = icon.context.resources.displayMetrics.widthPixels

        // Place the floating icon near the top right corner
        icon.layoutParams =
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Worked example: on a 1080px-wide screen at density 3, the left margin is
                    // 1080 - (102 + 0.5).toInt() = 978 and the top margin is (240 + 0.5).toInt() =
                    // 240.
                    setMargins(
                        widthPixels - (34 * icon.context.resources.displayMetrics.density + 0.5F).toInt(),
                        (80 * icon.context.resources.displayMetrics.density + 0.5F).toInt(), 0, 0
                    )
                }
        addView(icon)
        infoRoot = findViewById(R.id.info_root)
        listView = infoRoot?.findViewById(R.id.listView)
        performanceList = infoRoot?.findViewById(R.id.list_offline_performance)
        deleteView = findViewById(R.id.tvDelete)
        // The close button collapses on tap and opens the gateway chooser on a long press;
        // returning true stops the long press from also counting as a click.
        infoRoot?.findViewById<View>(R.id.img_info_close)?.apply {
            setOnClickListener {
                collapse()
            }
            setOnLongClickListener {
                showEnvDialog()
                return@setOnLongClickListener true
            }
        }
        icon.setOnClickListener {
            expand()
        }
        // Arms drag mode and shows the delete strip; returning true keeps the same gesture from
        // also triggering expand.
        icon.setOnLongClickListener {
            dragMode = true
            deleteView?.visibility = VISIBLE
            return@setOnLongClickListener true
        }
        infoRoot?.findViewById<View>(R.id.btnOfflinePerformance)?.setOnClickListener {
            showPerformance()
        }
        infoRoot?.findViewById<View>(R.id.btnOfflineClean)?.setOnClickListener {
            // Refreshes the offline cache when one exists; the toast asks for a manual restart of
            // the app.
            HbWebFacade.getOfflineCache()?.refresh()
            Toast.makeText(it.context, "离线包清空，请手动重启app", Toast.LENGTH_LONG).show()
        }
        infoRoot?.findViewById<View>(R.id.btnLog)?.setOnClickListener {
            // The log screen is looked up by class name at runtime, so Class.forName throws
            // ClassNotFoundException if that class is absent from the build.
            context.startActivity(Intent(context, Class.forName("com.cytavel.hb.web.log.RealmLogActivity")))
        }
    }

    /**
     * Builds one full-width button per entry, in the map's insertion order, inside a vertical
     * layout used as the dialog body; a button click does not dismiss the dialog.
     */
    private fun showEnvDialog() {
        val layout =
            LinearLayout(hostContext).apply {
                orientation = LinearLayout.VERTICAL
            }
        val urlMap = mapOf(
            "Main uat" to "https://uat-main.gateway.example/api",
            "Main pro" to "https://main.gateway.example/api",
            "BOS uat" to "https://uat-bos.gateway.example/maintApi",
            "BOS pro" to "https://bos.gateway.example/maintApi",
            "Anole uat" to "https://uat-partner-sg.gateway.example/api",
            "Anole pro" to "https://partner-sg.gateway.example/api"
        )
        urlMap.forEach { (title, debugUrl) ->
            val button =
                Button(hostContext).apply {
                    text = title
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setOnClickListener {
                        switchGateway(debugUrl)
                    }
                }
            layout.addView(button)
        }
        AlertDialog.Builder(hostContext)
            .setTitle("设置灵境的服务网关")
            .setView(layout)
            .create()
            .show()
    }

    /**
     * Persists the chosen URL through DebugRealmConfig and only reports it in a toast that asks
     * for a manual restart; nothing here reloads the page.
     */
    private fun switchGateway(debugUrl: String) {
        DebugRealmConfig.setDebugUrl(this.hostContext, debugUrl)
        Toast.makeText(hostContext, "灵境网关切换到: $debugUrl, 请手动重启app", Toast.LENGTH_SHORT).show()
    }


    /**
     * Shows the panel, hides the icon and rebuilds all rows on each expand, so values reflect the
     * web view's state at that moment.
     */
    private fun expand() {
        if (expanded.compareAndSet(false, true)) {
            infoRoot?.visibility = View.VISIBLE
            icon.visibility = View.GONE
            showDebugInfo()
        }
    }

    fun isExpanded(): Boolean {
        return expanded.get()
    }

    /**
     * Also hides the performance list (INVISIBLE keeps its space), so the next expand shows it
     * only after the performance button is pressed again.
     */
    fun collapse() {
        if (expanded.compareAndSet(true, false)) {
            infoRoot?.visibility = View.GONE
            icon.visibility = View.VISIBLE
            performanceList?.visibility = View.INVISIBLE
        }
    }

    private fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
        Runtime.getRuntime().exit(0)
    }


    /**
     * Returns silently unless the parent is an OhoWebView whose current web view is itself an
     * OhoWebView with a tracker; null snapshot entries are dropped, and an entry with message
     * "load" and duration 120 becomes the row "load >> 120ms" with its url as the value.
     */
    private fun showPerformance() {
        val webView = ((parent as? OhoWebView)?.parentLayout?.getWebView()) ?: return
        val tracker = ((webView as? OhoWebView)?.webPerformance) ?: return
        val performanceData = tracker.snapshot()
        val data = mutableListOf<Pair<String, String?>>()
        performanceData.values.forEach {
            if (it != null) {
                data.add("${it.message} >> ${it.getDuration()}ms" to it.url)
            }
        }
        performanceList?.visibility = View.VISIBLE
        performanceList?.adapter = InfoAdapter(data)
    }

    /**
     * In drag mode all touches are taken from children, so moves over the panel or icon still
     * reach onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (dragMode) {
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * ACTION_UP always ends drag mode and hides the delete strip, even when no drag was armed;
     * ACTION_MOVE repositions the icon by rewriting its margins.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            // Releasing over the delete area hides the whole debug view
            if (event.y > height - (deleteView?.height ?: 0)) {
                visibility = GONE
            }
            dragMode = false
            deleteView?.visibility = GONE
            return true
        } else if (event?.action == MotionEvent.ACTION_MOVE) {
            // Centres the icon on the finger, clamped to this view; e.g. width 1080, icon width
            // 90, touch x 1070 gives 1070 - 45 = 1025, capped at 1080 - 90 = 990.
            val x = Math.min(Math.max(event.x.toInt() - icon.width / 2, 0), width - icon.width)
            val y = Math.min(Math.max(event.y.toInt() - icon.height / 2, 0), height - icon.height)
            val layoutParams = icon.layoutParams as LayoutParams
            layoutParams.setMargins(x, y, 0, 0)
            icon.layoutParams = layoutParams
        }
        return super.onTouchEvent(event)
    }

    /**
     * Yields the "url" extra only for activities whose class name contains "Flutter"; otherwise
     * the empty result tells showDebugInfo to skip the flutterUrl row.
     */
    private fun getPageUrl(activity: Activity?): String {
        if (activity == null) {
            return ""
        }
        var pageUrl = ""
        val canonicalName = activity.javaClass.canonicalName
        if (canonicalName?.contains("Flutter") == true &&
            activity.intent.hasExtra("url")
        ) {
            pageUrl = activity.intent.getStringExtra("url") ?: ""
        }
        return pageUrl
    }

    /**
     * Rows are added in a fixed order: sdk version, web view class, optional flutter url, context
     * class, url, user agent, hybrid views, offline cache data, then per-view loader, match and
     * performance info.
     */
    private fun showDebugInfo() {
        val parentLayout = (parent as? OhoWebView)?.parentLayout ?: return
        val webTarget = parentLayout.getWebView() ?: return
        val webView = (webTarget as? OhoWebView)
        val webUrl = webTarget.url
        val offLinePkgName = PkgNameResolver.resolve(webUrl)
        val bizManager = HbWebFacade.getOfflineCache()
        // Offline rows are shown only when the cache exists and reports ready; otherwise a single
        // "offline enable" row of "false" is added.
        val offlineEnable = if (bizManager != null && bizManager.isReady()) {
            true
        } else {
            false
        }
        val hostEnv = this.hostContext as? MutableContextWrapper
        // Unwraps a MutableContextWrapper to its base context so the activity cast and the context
        // class row reflect the real host.
        val hostContext = if (hostEnv != null) hostEnv.baseContext else this.hostContext
        val hostActivity = hostContext as? Activity
        val pageUrl = getPageUrl(hostActivity)
        val debugData = mutableListOf<Pair<String, String?>>(
            "container sdk version" to HbWebFacade.getVersion(),
            "webView class" to webTarget.javaClass.canonicalName
        )
        if (pageUrl.isNotEmpty()) {
            debugData.add("flutterUrl" to pageUrl)
        }
        debugData.add("context class" to hostContext.javaClass.canonicalName)
        debugData.add("web url" to webUrl)
        debugData.add("userAgent" to webTarget.settings.userAgentString)
        // Maps each hybrid view key to the view type of the first element of its pair; the row is
        // omitted when there are none.
        val nativePairs = parentLayout.nativeMaps
        val nativeMap = HashMap<String, String>()
        nativePairs.entries.forEach {
            nativeMap[it.key] = it.value.first.getViewType()
        }
        if (nativeMap.isNotEmpty()) {
            debugData.add("hybrid view info" to nativeMap.toString())
        }
        if (offlineEnable) {
            // Integer division truncates, so 5120 becomes 5 and anything below 1024 shows as 0.
            val size = (HbWebFacade.getOfflineCache()?.getBizCount() ?: 0)/1024
            val installedSize = (HbWebFacade.getOfflineCache()?.getInstalledCount() ?: 0)/1024
            val bizInfoBuilder = StringBuilder()
            val bizInfoMap = HbWebFacade.getOfflineCache()?.getBizInfoMap()
            bizInfoMap?.forEach {
                // One line per package in the form "key【first】>> second (third)"; the leading
                // space added below separates it from the title.
                bizInfoBuilder.append("${it.key}【${it.value.first}】>> ${it.value.second} (${it.value.third})\n")
            }
            // Shows the literal "null" when the web view is not an OhoWebView or reports no mode.
            val offlineMode = webView?.getOfflineMode() ?: "null"
            val pkgInfo = "$offLinePkgName 【$offlineMode】"
            debugData.addAll(
                listOf(
                    "current pkg name" to pkgInfo,
                    "money cache size" to "${size}KB / ${installedSize}KB",
                    "runtime pkgs" to (" " + bizInfoBuilder)
                )
            )
        } else {
            debugData.add("offline enable" to "false")
        }
        if (webView != null) {
            val bizLoader = (webView.loader as? BizLoaderHolder)
            bizLoader?.snapshot()?.let {
                val bizInfoBuilder = StringBuilder()
                it.forEach {
                    bizInfoBuilder.append("${it.key}【${it.value.first}】>> ${it.value.second} (${it.value.third})\n")
                }
                debugData.add("oho runtime pkgs" to "$bizInfoBuilder")
            }
            // Each counter missing from the map shows as 0; the ConcurrentHashMap is copied into a
            // HashMap so all eight lines are read from one copy.
            webView.withMatchInfo {
                fun formatOfflineStats(it: ConcurrentHashMap<String, Long>) {
                    val sb = StringBuilder()
                    val map = HashMap(it)
                    sb.append("html离线成功数: ${map["html"] ?: 0L}\n")
                    sb.append("js离线成功数: ${map["js"] ?: 0L}\n")
                    sb.append("css离线成功数: ${map["css"] ?: 0L}\n")
                    sb.append("其他资源离线成功数: ${map["otherRes"] ?: 0L}\n")
                    sb.append("-----------------------\n")
                    sb.append("html离线失败数: ${map["noHithtml"] ?: 0L}\n")
                    sb.append("js离线失败数: ${map["noHitjs"] ?: 0L}\n")
                    sb.append("css离线失败数: ${map["noHitcss"] ?: 0L}\n")
                    sb.append("其他资源离线失败数: ${map["noHitotherRes"] ?: 0L}\n")
                    debugData.add("offline matchInfo" to "$sb")
                }
                formatOfflineStats(it)
            }
            webView.tianqiPerformance?.let {
                debugData.add("performance" to it)
            }
        }
        listView?.adapter = InfoAdapter(debugData)
    }

    /**
     * Row ids equal positions; a ViewHolder stored in each row's tag lets recycled rows skip the
     * findViewById lookups.
     */
    inner class InfoAdapter(private val items: List<Pair<String, String?>>) : BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            if (convertView == null) {
                val view = LayoutInflater.from(parent?.context).inflate(R.layout.oho_web_list_item, parent, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val item = items[position]
            holder.titleView.text = item.first
            holder.valueView.text = item.second
            return holder.rootView
        }

        inner class ViewHolder(itemView: View) {

            val rootView: View = itemView

            val titleView: TextView = itemView.findViewById(R.id.item_title)

            val valueView: TextView = itemView.findViewById(R.id.item_value)
        }
    }

    /**
     * Forwards straight to the icon so its indicator can reflect the offline mode while the panel
     * is collapsed.
     */
    fun setOfflineModeStatue(enable: Boolean) {
        icon.setOfflineModeStatue(enable)
    }

    /**
     * Forwards the frame rate to the icon for display.
     */
    fun setFps(fps: Int) {
        icon.setFps(fps)
    }
}
