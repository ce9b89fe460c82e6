/*
 * get and save go straight to the shared template cache under a tag. load hands AppContextHolder a
 * listener. A fetched template gets a script engine built from it before onSuccess runs, and a
 * fetch error or a failed engine build ends in onError instead.
 */
package com.cytavel.magiccube.v2

import com.alibaba.fastjson.JSON
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.CubeResource
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.v2.js.JsBridgeBuilder
import com.cytavel.magiccube.v2.js.JsEngine
import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker

/**
 * Loads a card's template by URL (or key) through the template store, then builds its script engine from the
 * template's "script" entry; hands on the template, the engine and the data the script starts with.
 */
class StyleLoader(private val context: CardContext?) {

    fun get(tag: String): StyleModel? = AppContextHolder.getCachedStyle(tag)

    fun save(tag: String, style: StyleModel) {
        AppContextHolder.putStyle(tag, style)
    }

    fun load(
        url: String,
        session: PageLoadTracker?,
        builder: JsBridgeBuilder,
        onSuccess: (StyleModel, JsEngine, HashMap<String, Any?>?) -> Unit,
        onError: (String, Int, String) -> Unit
    ) {
        AppContextHolder.fetchStyle(object : AppContextHolder.CacheListener {
            // The fetched resource names the URL and carries the page-load tracker in its config.
            override fun getCache(): CubeResource = CubeResource(url).also { it.config = session }

            override fun onCacheSuccess(url: String, style: StyleModel) {
                val engine = try {
                    builder.withLogic(scriptOf(style)).build(false)
                } catch (t: Throwable) {
                    // Any throw while building the engine becomes onError with the parse-failed
                    // code and the throwable's text, and onSuccess is skipped.
                    onError(url, ErrorCodes.parseFailed(), t.toString())
                    return
                }
                // engine.params is passed on as the script's starting data and may be null.
                onSuccess(style, engine, engine.params)
            }

            override fun onCacheError(url: String, errorCode: Int, errorMessage: String) {
                onError(url, errorCode, errorMessage)
            }
        })
    }

    /**
     * A template with no styleString, JSON that does not parse, or no "script" key gives null
     * instead of an exception.
     */
    private fun scriptOf(style: StyleModel): String? =
        style.styleString?.let { runCatching { JSON.parseObject(it).getString("script") }.getOrNull() }
}
