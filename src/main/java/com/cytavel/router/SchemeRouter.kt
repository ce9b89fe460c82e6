/*
 * Keeps two process-wide, mutable scheme sets, default and custom, that decide which URL schemes
 * are accepted, which are opened in an external activity, and which URLs are rewritten to https.
 * Lookups in the custom set lowercase the scheme, while default schemes must match exactly. The
 * add, remove and clear methods can change either set at any time.
 */
package com.cytavel.router

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import java.util.Locale

object SchemeRouter {

    private val CUSTOM_SCHEME = HashSet<String>()
    
    private val DEFAULT_SCHEME = HashSet<String>()

    init {
        DEFAULT_SCHEME.add("http")
        DEFAULT_SCHEME.add("https")
        DEFAULT_SCHEME.add("cytavel")
        DEFAULT_SCHEME.add("wm_router")
        DEFAULT_SCHEME.add("alipays")
        DEFAULT_SCHEME.add("androidamap")
        DEFAULT_SCHEME.add("weixin")
        DEFAULT_SCHEME.add("tel")
        CUSTOM_SCHEME.add("tbopen")
    }

    fun openUrl(context: Context, url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            if (isCustomScheme(scheme)) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                // Asks for activities that can handle a VIEW intent for this URI, so the app
                // starts one only when it exists and avoids ActivityNotFoundException.
                val canOpen = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0
                if (canOpen) {
                    // NEW_TASK lets the start succeed when the context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
                return canOpen
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached for non-custom schemes or when parsing or launching throws, so false covers both
        // unhandled and failed URLs.
        return false
    }

    fun isCustomScheme(scheme: String?): Boolean {
        return if (TextUtils.isEmpty(scheme)) false else CUSTOM_SCHEME.contains(scheme?.lowercase(Locale.getDefault()))
    }

    fun isSupportedScheme(scheme: String?): Boolean {
        for (defaultScheme in DEFAULT_SCHEME) {
            if (TextUtils.equals(defaultScheme, scheme)) return true
        }
        // Defaults are compared exactly as given, so "HTTP" matches no default entry, and only the
        // lowercasing custom check remains.
        return isCustomScheme(scheme)
    }

    /**
     * Replaces the scheme with https unless it is a default scheme.
     */
    fun forceHttps(url: String): String {
        return if (TextUtils.isEmpty(url)) {
            url
        } else {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            for (defaultScheme in DEFAULT_SCHEME) {
                if (TextUtils.equals(scheme, defaultScheme)) return url
            }
            uri.buildUpon().scheme("https").build().toString()
        }
    }

    /**
     * add custom scheme
     */
    fun addCustomScheme(scheme: String) {
        CUSTOM_SCHEME.add(scheme)
    }

    /**
     * clear custom schemes
     */
    fun clearCustomSchemes() {
        CUSTOM_SCHEME.clear()
    }

    /**
     * add default scheme
     */
    fun addDefaultScheme(scheme: String) {
        DEFAULT_SCHEME.add(scheme)
    }

    /**
     * clear default schemes
     */
    fun clearDefaultSchemes() {
        DEFAULT_SCHEME.clear()
    }
    
    fun removeCustomScheme(scheme: String) {
        CUSTOM_SCHEME.remove(scheme)
    }
    
    fun removeDefaultScheme(scheme: String) {
        DEFAULT_SCHEME.remove(scheme)
    }
}
