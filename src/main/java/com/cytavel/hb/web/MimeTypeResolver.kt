/*
 * Maps a URL to a MIME type, pinning the common web types before it asks the platform table.
 */
package com.cytavel.hb.web

import android.webkit.MimeTypeMap

/**
 * MIME type of a resource URL, by its file extension.
 */
object MimeTypeResolver {
    fun getMimeType(url: String?): String? {
        if (url.isNullOrEmpty()) {
            return null
        }
        // The extension is lowercased first, so an uppercase .JS still matches js; every other
        // extension, including an empty one, is left to the platform table.
        val extension = MimeTypeMap.getFileExtensionFromUrl(url).lowercase()
        return when (extension) {
            "html", "htm" -> "text/html"
            "js" -> "application/javascript"
            "css" -> "text/css"
            "json" -> "application/json"
            "svg" -> "image/svg+xml"
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
    }
}
