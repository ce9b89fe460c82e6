/*
 * Resolves string and image resource keys; either lookup may return null.
 */
package com.cytavel.magiccube.v2.data

interface ResourceResolver {
    fun resolveString(key: String): String?
    fun resolveImage(key: String): String?
}
