/*
 * A null, empty or unparsable URL, or a URL with no path, gives null; for the path /a/b/c the
 * result is a.
 */
package com.cytavel.hb.web

import android.net.Uri

/**
 * Offline package name of a page or resource URL: its first path segment (…/bizName/env/latest/…).
 */
object PkgNameResolver {
    fun resolve(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        return try {
            Uri.parse(url).pathSegments.firstOrNull()
        } catch (e: Exception) {
            null
        }
    }
}
