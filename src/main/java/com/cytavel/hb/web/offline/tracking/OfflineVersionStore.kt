/*
 * Keeps an in-memory map from biz name to HbBizVersion and writes the whole map as one JSON string
 * under biz_versions after every change. setPrefs must come first, because before it runs, changes
 * stay in memory only.
 */
package com.cytavel.hb.web.offline.tracking

import com.cytavel.hb.web.offline.entity.HbBizVersion
import com.cytavel.hb.web.util.WebContainerPrefs
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The installed version of each offline package, kept in the container's preferences so the next start installs it
 * again. A blank version removes the package.
 */
object OfflineVersionStore {
    private const val KEY = "biz_versions"

    private var prefs: WebContainerPrefs? = null
    private val versions = ConcurrentHashMap<String, HbBizVersion>()

    fun setPrefs(prefs: WebContainerPrefs) {
        this.prefs = prefs
        // Clearing first makes setPrefs a full reload, so the stored JSON replaces whatever was
        // held before.
        versions.clear()
        val json = prefs.getString(KEY) ?: return
        try {
            val obj = JSONObject(json)
            for (biz in obj.keys()) {
                val item = obj.getJSONObject(biz)
                // An empty env or deployVersion is saved as "" and read back as null, matching
                // what save writes.
                versions[biz] = HbBizVersion(
                    biz,
                    item.getString("version"),
                    item.optString("path"),
                    item.optString("env").ifEmpty { null },
                    item.optString("deployVersion").ifEmpty { null }
                )
            }
        } catch (e: Exception) {
            // Malformed JSON stops the reload, and entries parsed before the error stay in the
            // map.
            e.printStackTrace()
        }
    }

    /**
     * Returns a snapshot copy, so callers may change the list without touching the store.
     */
    fun versions(): MutableList<HbBizVersion> = ArrayList(versions.values)

    fun bizVersions(): List<HbBizVersion>? = versions()

    fun getVersion(bizName: String): HbBizVersion? = versions[bizName]

    fun update(bizName: String, version: String, path: String, env: String, deployVersion: String) {
        if (version.isEmpty()) {
            versions.remove(bizName)
        } else {
            versions[bizName] = HbBizVersion(bizName, version, path, env.ifEmpty { null }, deployVersion.ifEmpty { null })
        }
        save()
    }

    fun clear() {
        versions.clear()
        save()
    }

    private fun save() {
        val obj = JSONObject()
        // Every save rewrites all entries, so a removed biz simply disappears from the stored
        // JSON.
        for ((biz, item) in versions) {
            obj.put(biz, JSONObject().apply {
                put("version", item.version)
                put("path", item.path)
                put("env", item.env ?: "")
                put("deployVersion", item.deployVersion ?: "")
            })
        }
        prefs?.editPrefs { it.putString(KEY, obj.toString()) }
    }
}
