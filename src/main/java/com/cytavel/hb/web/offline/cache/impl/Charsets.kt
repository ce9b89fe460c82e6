/*
 * Holds the charset name attached to every cached resource response.
 */
package com.cytavel.hb.web.offline.cache.impl

internal object Charsets {
    const val CHARSET_NAME: String = "UTF-8"
}
